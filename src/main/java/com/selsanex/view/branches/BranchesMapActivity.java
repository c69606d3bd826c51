/*
 * Shows branches as markers on a map, centred on the bounding box of the branches that have
 * non-zero coordinates. The branch list comes from the shared object when it is a non-empty list
 * with a non-null first element, and from the application manager otherwise. The buttons pan to
 * the user's location, jump to the nearest branch and open its popup, or open either the branch
 * list or, in single-library mode, the first branch's details. The location is read once in
 * onCreate, and every button uses that reading.
 */
package com.selsanex.view.branches;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.selsanex.BuildConfig;
import com.selsanex.R;
import com.selsanex.api.BCBranchInfo;
import com.selsanex.view.MapMenuActivity;
import com.selsanex.view.widget.BranchesItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.List;

public class BranchesMapActivity extends MapMenuActivity implements View.OnClickListener {
	/**
	 * Box centre in E6 units: centerx holds the latitude midpoint and centery the longitude
	 * midpoint, both set by loadBranches.
	 */
	int centerx, centery;
	private BranchesItemizedOverlay itemizedOverlay;
	private MapController mapController;
	private List<BCBranchInfo> branches;
	private MapView mapView;
	private Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branches_map);

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		Drawable marker = getResources().getDrawable(R.drawable.marker);
		itemizedOverlay = new BranchesItemizedOverlay(marker, mapView);

		ImageButton imgButton = (ImageButton) findViewById(R.id.branches_target);
		imgButton.setOnClickListener(this);

		Button button = (Button) findViewById(R.id.branches_nearest);
		button.setOnClickListener(this);
		// In single-library mode the nearest button is hidden and the alphabet button is
		// relabelled to open location info.
		if (getResources().getBoolean(R.bool.single_library)) {
			button.setVisibility(View.GONE);
		}

		button = (Button) findViewById(R.id.bracnhes_alphabet);
		button.setOnClickListener(this);
		if (getResources().getBoolean(R.bool.single_library)) {
			button.setText(R.string.location_info);
		}

		Object sharedObject = navigationManager.getSharedObject();
		// Only the size and the first element are checked, not the element types, before the
		// unchecked cast.
		if (sharedObject instanceof List<?>) {
			List<?> list = (List<?>) sharedObject;
			
			if (list.size() != 0 && list.get(0) != null)
				branches = (List<BCBranchInfo>) sharedObject;
		}

		if (branches == null)
			branches = applicationManager.getBranches();

		// Read once here, so the target and nearest buttons work from this reading until the
		// activity is created again.
		location = myLocationManager.getLocation();

		updateBranches();

		// Runs after updateBranches, so these flavour zooms override the zoom set in displayMap;
		// other flavours keep displayMap's zoom, and these apply even when no markers were added.
		if (BuildConfig.FLAVOR.equals("chinook"))
			mapView.getController().setZoom(8);
		else if (BuildConfig.FLAVOR.equals("brooklynpl"))
			mapView.getController().setZoom(12);
		else if (BuildConfig.FLAVOR.equals("pima"))
			mapView.getController().setZoom(10);
		else if (BuildConfig.FLAVOR.equals("nbpl"))
			mapView.getController().setZoom(8);
		else if (BuildConfig.FLAVOR.equals("mysapl"))
			mapView.getController().setZoom(13);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View view) {

		GeoPoint point;

		switch (view.getId()) {
		case R.id.branches_target:
			// GeoPoint takes integer microdegrees, hence the toE6 conversion of the location's
			// degrees.
			if (location != null) {
				point = new GeoPoint(BCBranchInfo.toE6(location.getLatitude()),
						BCBranchInfo.toE6(location.getLongitude()));
				mapController.animateTo(point);
			} else {
				showMessage(R.string.cannot_find_target);
			}
			break;

		case R.id.branches_nearest:
			if (branches != null) {
				if (location != null) {
					BCBranchInfo nearestBranch = null;
					// Starting at Float.MAX_VALUE lets the first finite distance win; ties keep
					// the earlier branch, and an empty list leaves nearestBranch null so nothing
					// happens.
					float nearestDistance = Float.MAX_VALUE;
					for (BCBranchInfo branch : branches) {
						float distance = branch.getDistanceTo(location);
						if (distance < nearestDistance) {
							nearestDistance = distance;
							nearestBranch = branch;
						}
					}
	
					if (nearestBranch != null) {
						point = new GeoPoint(nearestBranch.getLatitudeE6(), nearestBranch.getLongitudeE6());
						mapController.animateTo(point);
						itemizedOverlay.showPopupAt(point, nearestBranch);
					}

				} else {
					showMessage(R.string.cannot_find_nearest);	
				}
			}
			break;

		case R.id.bracnhes_alphabet:
			if (branches != null) {
				if (getResources().getBoolean(R.bool.single_library)) {
					// Opens the details of the first branch, which assumes the list holds at least
					// one branch.
					navigationManager.startActivity(this, BranchDetailsActivity.class, branches.get(0));
				} else {
					// Passes the application manager's full list, not the possibly narrower list
					// shown on this map.
					navigationManager.startActivity(this, BranchesListActivity.class, applicationManager
							.getBranches());
				}
			}
			break;
		}
	}

	private void loadBranches() {

		// The extremes ensure the first branch that qualifies sets all four bounds.
		int left = Integer.MAX_VALUE;
		int top = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE;
		int bottom = Integer.MIN_VALUE;

		for (BCBranchInfo branch : branches) {
			GeoPoint point = new GeoPoint(branch.getLatitudeE6(), branch.getLongitudeE6());
			BranchesItemizedOverlay.BranchOverlayItem overlayitem = new BranchesItemizedOverlay.BranchOverlayItem(
					point, branch);
			itemizedOverlay.addOverlay(overlayitem);

			// Branches with a zero latitude or longitude still get a marker but are left out of
			// the box; e.g. latitudes 40,000,000 and 41,000,000 give centerx 40,500,000. If none
			// qualify, MAX plus MIN is -1, and -1/2 truncates to 0, so the centre becomes (0, 0).
			if (branch.getLatitudeE6() != 0 && branch.getLongitudeE6() != 0) {
				left = Math.min(left, branch.getLatitudeE6());
				right = Math.max(right, branch.getLatitudeE6());
				top = Math.min(top, branch.getLongitudeE6());
				bottom = Math.max(bottom, branch.getLongitudeE6());
			}
		}

		// calculating the box center
		centerx = (left + right) / 2;
		centery = (top + bottom) / 2;
	}

	private void updateBranches() {
		// Clearing first keeps a reload from adding each branch's marker twice.
		itemizedOverlay.clear();

		loadBranches();

		displayMap();

	}

	private void displayMap() {
		// With no markers the overlay is not attached and the centre and zoom are left as they
		// are.
		if (itemizedOverlay.size() == 0)
			return;

		mapView.getOverlays().add(itemizedOverlay);

		// For this flavour the centre is shifted by +10 latitude and -200 longitude micro-units
		// and the map is zoomed out to 6.
		if (BuildConfig.FLAVOR.equals("virl")) {
			mapController.setCenter(new GeoPoint(centerx + 10, centery - 200));
			mapController.setZoom(6);
		} else {
			mapController.setCenter(new GeoPoint(centerx, centery));
			mapController.setZoom(11);
		}
	}
}
