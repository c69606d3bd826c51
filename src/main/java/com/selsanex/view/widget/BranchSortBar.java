/*
 * Drives a two-button segment bar that picks name or distance sort order for the branch list. A
 * click sets the mode and swaps the button backgrounds, then passes the click on to the listener.
 * Distance is picked only when the location manager has a location. The mode starts as SORT_NAME.
 */
package com.selsanex.view.widget;

import android.location.Location;
import android.view.View;
import android.widget.Button;

import com.selsanex.R;
import com.selsanex.manager.MyLocationManager;
import com.selsanex.view.DefaultMenuActivity;

/**
 * Sorting branches segment bar.
 */
public class BranchSortBar implements View.OnClickListener {

	public static final int SORT_DISTANCE = 1;
	public static final int SORT_NAME = 2;

	private DefaultMenuActivity activity;
	private MyLocationManager locationManager;

	private View.OnClickListener sortClickListener;

	private View branchesSortBar;

	private Button branchSortName;
	private Button branchSortDistance;

	private int sortMode = SORT_NAME;

	public BranchSortBar(DefaultMenuActivity activity, MyLocationManager locationManager) {
		this.activity = activity;
		this.locationManager = locationManager;

		branchesSortBar = activity.findViewById(R.id.branches_sort_bar);

		branchSortDistance = (Button) activity.findViewById(R.id.branch_sort_distance);
		branchSortName = (Button) activity.findViewById(R.id.branch_sort_name);

		branchSortDistance.setOnClickListener(this);
		branchSortName.setOnClickListener(this);
		// Makes the initial backgrounds match the default SORT_NAME mode.
		updateSortView();
	}

	public int getSortMode() {
		return sortMode;
	}

	public void setOnSortClickListener(View.OnClickListener l) {
		sortClickListener = l;
	}

	@Override
	public void onClick(View view) {
		// Any view other than the distance button counts as a name click.
		int newSortMode = (view.getId() == R.id.branch_sort_distance) ? SORT_DISTANCE : SORT_NAME;

		// Clicking the segment that is already active does nothing and does not reach the
		// listener.
		if (sortMode != newSortMode) {
			if (newSortMode == SORT_DISTANCE) {
				Location location = locationManager.getLocation();
				// With no known location a dialog is shown and the mode stays unchanged.
				if (location == null) {
					activity.showOkDialog(R.string.browse_by_name_message);
					return;
				}
			}
			// The mode is updated before the listener runs, so the listener can read the new value
			// from getSortMode.
			sortMode = newSortMode;
			updateSortView();
			if (sortClickListener != null) {
				sortClickListener.onClick(view);
			}
		}
	}

	public void setVisibility(int visibility) {
		branchesSortBar.setVisibility(visibility);
	}

	private void updateSortView() {
		int branchSortDistanceRsId = (sortMode == SORT_DISTANCE) ? R.drawable.img_segment_left_active : R.drawable.img_segment_left_inactive;
		int branchSortNameRsId = (sortMode == SORT_NAME) ? R.drawable.img_segment_right_active : R.drawable.img_segment_right_inactive;

		branchSortDistance.setBackgroundResource(branchSortDistanceRsId);
		branchSortName.setBackgroundResource(branchSortNameRsId);
	}
}
