/*
 * Shows one reusable bubble on a MapView for a chosen branch, with the branch title and a
 * directions button. showAt removes any bubble already on the map, then pins the same view to the
 * item's geo point and stores the branch for clicks. Clicking directions asks another app for
 * turn-by-turn navigation to the branch coordinates. A click elsewhere on the bubble opens the
 * branch details screen through the navigation manager.
 */
package com.selsanex.view.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.BCBranchInfo;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.NavigationManager;
import com.selsanex.view.branches.BranchDetailsActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.text.MessageFormat;

/**
 * Popup info for branch in map view.
 */
public class BranchesPopup implements android.view.View.OnClickListener {

	private static final String NAVIGATION_URI = "google.navigation:q={0},{1}";

	private MapView map;

	private FrameLayout popup;
	private TextView branchTitle;
	private Button branchDirections;

	private BCBranchInfo branch;

	private boolean visible;

	public BranchesPopup(MapView map, int bottomOffset) {
		Context context = ApplicationManager.getInstance().getContext();

		popup = new FrameLayout(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		);
		lp.gravity = 0;
		// The bottom padding equals the marker height, which lifts the bubble above the marker
		// instead of over it.
		popup.setPadding(12,0,0, bottomOffset);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.branch_popup, null);
		assert popupView != null;

		popup.addView(popupView, lp);

		branchTitle = (TextView) popup.findViewById(R.id.branch_balloon_title);
		branchDirections = (Button) popup.findViewById(R.id.branch_balloon_directions);

		this.map = map;
	}

	public void showAt(BranchesItemizedOverlay.BranchOverlayItem item) {
		GeoPoint point = item.getPoint();
		MapView.LayoutParams mapLp = new MapView.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			point,
			Gravity.CENTER | Gravity.BOTTOM
		);
		// MODE_MAP with CENTER|BOTTOM puts the bubble's bottom center on the geo point, so it
		// follows the map when it pans.
		mapLp.mode = MapView.LayoutParams.MODE_MAP;

		// Removes the shared view first, because it cannot be added to the map twice.
		hide();

		branchTitle.setText(item.getTitle());
		map.addView(popup, mapLp);

		visible = true;
		branch = item.getBranch();
		popup.setOnClickListener(this);
		branchDirections.setOnClickListener(this);
	}

	public void hide() {
		// The visible flag keeps removeView from running on a view that is not attached.
		if (visible) {
			visible = false;
			map.removeView(popup);
		}
	}

	@Override
	public void onClick(View view) {
		if (branch != null) {
			if (view.getId() == R.id.branch_balloon_directions) {
				// The coordinates are passed as strings because MessageFormat would apply locale
				// number formatting, such as grouping or a comma decimal separator, to raw
				// doubles.
				String query = 
					MessageFormat.format(NAVIGATION_URI, String.valueOf(branch.getLatitude()), String.valueOf(branch.getLongitude()));

				Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(query));

				// If no installed app handles the navigation URI, the exception is swallowed and
				// the click has no effect.
				try {
					map.getContext().startActivity(intent);
				} catch (ActivityNotFoundException ex) {
				}
			}
			else {
				NavigationManager navigationManager = 
					ApplicationManager.getInstance().getNavigationManager();

				navigationManager.startActivity(
					map.getContext(),				    			
					BranchDetailsActivity.class,
					branch
				);
			}
		}
	}
}
