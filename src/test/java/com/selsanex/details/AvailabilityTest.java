/*
 * Drives a title's availability screens under Robolectric the way a reader would. Each test opens
 * a title through the DetailsTestBase helpers, taps a control, follows the screen that control
 * starts and reads that screen's list through its adapter. Before the distance sort, a GPS fix is
 * pushed into the shadow LocationManager so the details screen has a position to measure from. The
 * last test loads the copies with the network down, taps the sort, then refreshes with the network
 * up.
 */
package com.selsanex.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.maps.MapView;
import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.view.borrowing.BorrowingAvailabilityDetailsActivity;
import com.selsanex.view.branches.BranchesMapActivity;
import com.selsanex.view.discover.AvailableAtActivity;
import com.selsanex.view.discover.BibMainActivity;
import com.selsanex.view.widget.BranchesItemizedOverlay;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class AvailabilityTest extends DetailsTestBase {

	@Test
	public void availableAtListsAndMapsTheBranchesWithCopies() throws Exception {
		// open shares the Bib whose id matches among the keyword's results, then waits for the
		// cover, so the details screen is loaded before any button is tapped.
		BibMainActivity title = open("1014", "bread");
		title.findViewById(R.id.button_list).performClick();
		// The list button starts AvailableAtActivity, and its list has no header, so rows are read
		// from index 0: one row per branch holding a copy.
		ListView branches = follow(title, AvailableAtActivity.class).findViewById(R.id.branches_list);
		assertEquals("[East, West Park]", rows(branches, 0, R.id.branch_name).toString());
		title.findViewById(R.id.button_location).performClick();
		MapView map = follow(title, BranchesMapActivity.class).findViewById(R.id.mapview);
		// The map's first overlay holds one marker per branch, so its two items match the two
		// branches listed above.
		assertEquals(2, ((BranchesItemizedOverlay) map.getOverlays().get(0)).size());
	}

	@Test
	public void noAvailableCopySaysSo() throws Exception {
		BibMainActivity title = open("1007", "Frankenstein");
		title.findViewById(R.id.button_list).performClick();
		// With no copy on the shelf, the list button answers with a message dialog instead of a
		// screen; message skips the progress dialog shown during the load.
		assertEquals("\"Frankenstein\" is not currently available at any branch.", message());
	}

	@Test
	public void availabilityDetailsSortByNameOrDistance() throws Exception {
		BibMainActivity title = open("1001", "Pride");
		action(title, R.id.action_check_availability);
		BorrowingAvailabilityDetailsActivity details = follow(title, BorrowingAvailabilityDetailsActivity.class);
		ListView copies = details.findViewById(R.id.availability_details_list);
		// The copies load in the background; the four rows are the header and three copies.
		waitFor(() -> copies.getAdapter().getCount() == 4);
		// Row 0 is the header: 3 copies in all, 1 of them available.
		View header = copies.getAdapter().getView(0, null, copies);
		assertEquals("3 1", text(header, R.id.total_copies_count) + " " + text(header, R.id.available_count));
		// Starting at row 1 skips the header; without a location the copies come in branch-name
		// order: East, Main, West Park.
		assertEquals("[East Adult Fiction FIC AUSTEN Available, Main Adult Fiction FIC AUSTEN On hold, "
				+ "West Park Adult Fiction FIC AUSTEN Checked out]", rows(copies, 1, R.id.library_item_branch, R.id.library_item_collection,
				R.id.library_item_call_number, R.id.library_item_status).toString());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(41.4558); // at West Park
		here.setLongitude(-81.787);
		// Enabling the GPS provider and simulating a fix gives the screen a current position for
		// the distance sort.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);
		details.findViewById(R.id.branch_sort_distance).performClick();
		// From a point at West Park, the nearest copy comes first: West Park, then Main, then
		// East.
		assertEquals("[West Park, Main, East]", rows(copies, 1, R.id.library_item_branch).toString());
	}

	@Test
	public void sortTappedAfterTheCopiesFailedToLoadKeepsTheScreen() throws Exception {
		// The details screen is started directly, with only the title's id string as the shared
		// object rather than a Bib.
		ApplicationManager.getInstance().getNavigationManager().setSharedObject("1001");
		// With the network down the load fails; awaitTasks and idling the main looper let that
		// failure reach the screen before the sort is tapped.
		networkDown(true);
		BorrowingAvailabilityDetailsActivity details = start(BorrowingAvailabilityDetailsActivity.class, new Intent());
		awaitTasks();
		shadowOf(Looper.getMainLooper()).idle();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A Location with no coordinates set has latitude and longitude 0, which is enough to let
		// the sort run against an empty list.
		shadowOf(locations).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		details.findViewById(R.id.branch_sort_distance).performClick();
		networkDown(false);
		// The four rows appearing after the refresh show the screen survived the earlier sort on
		// no data.
		details.onRefresh();
		ListView copies = details.findViewById(R.id.availability_details_list);
		waitFor(() -> copies.getAdapter().getCount() == 4);
	}

	/** The texts of the rows from the first one on, those of a row's views joined by spaces. */
	private static List<String> rows(ListView list, int first, int... ids) {
		List<String> rows = new ArrayList<>();
		for (int i = first; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh view for every row, so no two
			// rows share a recycled view.
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder texts = new StringBuilder();
			for (int id : ids) {
				// A space goes in only once the builder holds text: ids for "East" and "Available"
				// give "East Available"; an empty first text gets no separator after it.
				texts.append(texts.length() == 0 ? "" : " ").append(text(row, id));
			}
			rows.add(texts.toString());
		}
		return rows;
	}
}
