/*
 * Shows a list of branches received as the navigation manager's shared object, sorted by name at
 * first and sorted again by distance or name whenever the sort bar reports a click. Tapping a row
 * opens the branch details screen with that branch. When the locations URL string resource is
 * non-empty, an extra one-row menu is shown whose row opens that URL through a view intent. The
 * findViewById calls in onCreate rely on the layout from setView already being set once
 * super.onCreate returns.
 */
package com.selsanex.view.branches;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selsanex.R;
import com.selsanex.adapter.BranchesListAdapter;
import com.selsanex.adapter.MoreMenuListAdapter;
import com.selsanex.api.BCBranchInfo;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.widget.BranchSortBar;
import com.selsanex.view.widget.TextHeader;

import java.util.Collections;
import java.util.List;

public class BranchesListActivity extends DefaultMenuActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Sorted in place, so it is the same list object passed in as the shared object; row positions
	 * index straight into it.
	 */
	private List<BCBranchInfo> branches;
	private BranchesListAdapter branchesAdapter;
	private BranchSortBar sortBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new TextHeader(this).setCaption(R.string.branches);

		sortBar = new BranchSortBar(this, myLocationManager);
		sortBar.setOnSortClickListener(this);

		// Unchecked cast: the caller must have stored a List of BCBranchInfo, otherwise the cast
		// or the sort below fails.
		branches = (List<BCBranchInfo>) navigationManager.getSharedObject();
		Collections.sort(branches, new BCBranchInfo.NameComparator());

		branchesAdapter = new BranchesListAdapter(this, myLocationManager);
		branchesAdapter.setBranches(branches);

		// An empty URL string leaves the activities/events list untouched, so it gets no adapter
		// or listener.
		if (!"".equals(getString(R.string.locations_az_url))) {
			ListView actEventsButton = (ListView) findViewById(R.id.activities_events);
			actEventsButton.setVisibility(View.VISIBLE);
			actEventsButton.setAdapter(getMenuAdapter(R.string.activities_events));
			actEventsButton.setOnItemClickListener(new ActivitiesEventsListener());
		}

		ListView branchesList = (ListView) findViewById(R.id.branches_list);
		branchesList.setOnItemClickListener(this);
		branchesList.setAdapter(branchesAdapter);
	}

	@Override
	protected void setView() {
		setContentView(R.layout.branches_list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position maps straight into branches because the adapter holds this same list and is
		// refreshed after every sort.
		BCBranchInfo branch = branches.get(position);
		navigationManager.startActivity(this, BranchDetailsActivity.class, branch);
	}

	@Override
	public void onClick(View v) {
		// A sort mode matching neither case keeps the current order but still refreshes the
		// adapter below.
		switch (sortBar.getSortMode()) {
		case BranchSortBar.SORT_DISTANCE:
			Location location = myLocationManager.getLocation();
			Collections.sort(branches, new BCBranchInfo.DistanceComparator(location));
			break;

		case BranchSortBar.SORT_NAME:
			Collections.sort(branches, new BCBranchInfo.NameComparator());
			break;
		}

		// The list object is unchanged, so notifyDataSetChanged is what makes the rows redraw in
		// the new order.
		branchesAdapter.setBranches(branches);
		branchesAdapter.notifyDataSetChanged();
	}

	@Override
	public String getPageName() {
		return "/Locations";
	}

	/**
	 * The menu has a single row, so every click opens the URL whatever the position.
	 */
	private class ActivitiesEventsListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getString(R.string.locations_az_url)));
			startActivity(intent);
		}
	}

	/**
	 * Wraps the single string id in a one-element array, giving a one-row menu.
	 */
	private ListAdapter getMenuAdapter(int menuStringId) {
		MoreMenuListAdapter menuAdapter = new MoreMenuListAdapter(this);
		int[] menuTexts = new int[] { menuStringId };
		menuAdapter.setMenuTexts(menuTexts);
		return menuAdapter;
	}
}
