/*
 * Holds the branch map markers and opens a BranchesPopup when one is tapped. Items live in a list
 * that ItemizedOverlay reads through size and createItem. The popup's bottom padding is the marker
 * height, so it sits above the marker.
 */
package com.selsanex.view.widget;

import android.graphics.drawable.Drawable;

import com.selsanex.api.BCBranchInfo;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Branches overlay.
 */
public class BranchesItemizedOverlay extends ItemizedOverlay<OverlayItem> {	

	private List<BranchOverlayItem> overlays = new ArrayList<BranchOverlayItem>();
	private BranchesPopup branchesPopup;

	public BranchesItemizedOverlay(Drawable defaultMarker, MapView map) {
		// boundCenterBottom sets the marker bounds so the marker's bottom center is on the point,
		// which is why the next line can read its height.
		super(boundCenterBottom(defaultMarker));
		branchesPopup = new BranchesPopup(map, defaultMarker.getBounds().height());
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}

	public void addOverlay(BranchOverlayItem item) {
		overlays.add(item);	
		// populate makes ItemizedOverlay re-read the items, so each added marker shows up.
		populate();
	}

	public void clear() {
		overlays.clear();
	}

	@Override
	protected boolean onTap(int index) {
		BranchOverlayItem item = (BranchOverlayItem) getItem(index);
		// Items without a branch take the tap but open no popup; returning true consumes the tap
		// either way.
		if (item.getBranch() != null) {
			branchesPopup.showAt(item);			
		}
		return true;
	}

	public void showPopupAt(GeoPoint point, BCBranchInfo branch) {
		if (branch != null) {
			BranchOverlayItem item = new BranchOverlayItem(point, branch);
			branchesPopup.showAt(item);
		}
	}

	public static class BranchOverlayItem extends OverlayItem {

		private BCBranchInfo branch;

		public BranchOverlayItem(GeoPoint point, BCBranchInfo branch) {
			// The marker title is the branch short name, or an empty string when branch is null.
			super(point, branch != null ? branch.getShortName() : "", "");
			this.branch = branch;
		}

		public BCBranchInfo getBranch() {
			return branch;
		}
	}
}
