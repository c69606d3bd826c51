/*
 * Holds the current refine state, a list of filters and a search string, tied to the activity that
 * last registered itself; registering an activity of a different class clears both.
 */
package com.selsanex.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class RefineManager {

	public static class RefineFilter {
		public String fieldId;
		public String filterValue;
		public String screenName = "";
	}

	private List<RefineFilter> refineFilters;
	private String refineSearch;
	private Activity refineActivity;

	public RefineManager() {
		refineFilters = new ArrayList<>();
	}

	public Activity getRefineActivity() {
		return refineActivity;
	}

	public void setRefineActivity(Activity refineActivity) {
		// The first registration has nothing to compare with, so no reset; a new instance of the
		// same class keeps the filters.
		if (this.refineActivity != null) {
			if (!this.refineActivity.getClass().equals(refineActivity.getClass())) {
				resetRefine();
			}
		}

		this.refineActivity = refineActivity;
	}

	public void addRefineFilter(RefineFilter refineFilter) {
		refineFilters.add(refineFilter);
	}

	public List<RefineFilter> getRefineFilters() {
		return refineFilters;
	}

	public String getRefineSearch() {
		return refineSearch;
	}

	public void setRefineSearch(String refineSearch) {
		this.refineSearch = refineSearch;
	}

	public void resetRefine() {
		refineFilters.clear();
		refineSearch = null;
	}
}
