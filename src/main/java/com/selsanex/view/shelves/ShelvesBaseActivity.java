/*
 * Base for the shelf list screens. Each subclass picks one user content status through
 * getCurrentContentStatus, and this class loads that status ten items per page with the current
 * refine filters. onResume reads the filters and reloads when their number has grown. getBCList
 * fetches a page, keeps the returned fields for the refine screen and posts the total count back
 * to the UI thread for the refine bar. Removals lower that count locally, and any finished action
 * starts a full update.
 */
package com.selsanex.view.shelves;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCField;
import com.selsanex.api.BCList;
import com.selsanex.api.BCShelfItem;
import com.selsanex.api.UserContentStatus;
import com.selsanex.manager.RefineManager;
import com.selsanex.utils.LogUtils;
import com.selsanex.view.BibListMenuActivity;
import com.selsanex.view.discover.RefineActivity;
import com.selsanex.view.widget.RefineBar;
import com.selsanex.view.widget.TextHeader;

import java.util.List;

public abstract class ShelvesBaseActivity extends BibListMenuActivity<BCShelfItem> implements View.OnClickListener {
	private List<RefineManager.RefineFilter> filters;
	private BCList<BCShelfItem> items;
	private List<BCField> fields;
	private Handler handler = new Handler();
	private RefineBar refineBar;
	/**
	 * Starts at -1, so the first onResume starts an update when online, even with zero filters,
	 * because 0 > -1.
	 */
	private int prevFiltersSize = -1;
	private int itemsCount = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextHeader textHeader = new TextHeader(this);
		textHeader.setCaption(getPageTitle());
		refineBar = new RefineBar(this);
		refineBar.setOnRefineListener(this);
		refineBar.setVisibility(View.GONE);
	};
	@Override
	protected void onStop() {
		super.onStop();
		filters.clear();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		filters = refineManager.getRefineFilters();
		// Only a larger filter count starts an update; coming back with the same or fewer filters
		// keeps the current list. The size is stored even when offline.
		if (filters.size() > prevFiltersSize && networkManager.isInternetAvailable()) {
			startUpdate(false);
		}
		prevFiltersSize = filters.size();
	}

	@Override
	public void onDialogAction(int action) {
		super.onDialogAction(action);
		switch (action) {
			case R.id.action_remove:
				itemsCount--;
				refineBar.setItemsFound(itemsCount);
				break;
		}
	};
	@Override
	public void removeActionBib() {
		super.removeActionBib();
		// Keeps the bar in step without a reload: with 1 item left the count drops to 0 and the
		// bar is hidden.
		itemsCount--;
		if(itemsCount > 0){
			refineBar.setVisibility(View.VISIBLE);
			refineBar.setItemsFound(itemsCount);
		} else {
			refineBar.setVisibility(View.GONE);
		}
	}

	@Override
	public BCList<BCShelfItem> getBCList(int page) throws Exception {
		BCApi api = new BCApi();
		api.cacheIfPossible = true;
		items = api.getShelfItems(sessionManager.getSessionId(), getCurrentContentStatus(), page, 10, filters);
		fields = items.getFields();
		// update results count on the UI thread
		handler.post(new Runnable() {
			@Override
			public void run() {
				int totalCount = items.getTotalCount();
				itemsCount = totalCount;
				if (totalCount > 0) {
					refineBar.setVisibility(View.VISIBLE);
					refineBar.setItemsFound(totalCount);
				} else {
					refineBar.setVisibility(View.GONE);
				}
			}
		});

		return items;
	}

	@Override
	public int getActionDialogTemplate() {
		return R.layout.action_dialog6;
	}
	
	@Override
	protected void setView() {
		setContentView(R.layout.shelves_completed);
	}
	
	@Override
	public void onClick(View v) {
		if (fields != null) {
			// The fields kept from the last page load are passed to the refine screen, and this
			// screen closes either way.
			this.navigationManager.startActivity(this, RefineActivity.class, fields);
		} else {
			LogUtils.d("Refine content is null");
		}
		finish();
	}

	@Override
	public void executeAfterAction(boolean removeAction) {
		startUpdate(true);
	}
	
	public abstract UserContentStatus[] getAvailableContentStatuses();

	public abstract UserContentStatus getCurrentContentStatus();
	
	public abstract int getPageTitle();

}
