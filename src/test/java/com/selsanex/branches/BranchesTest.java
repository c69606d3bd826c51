/*
 * Robolectric tests that drive the branch screens the way a patron would: the branches map, the
 * list sorted by name or distance, a branch's details, its holiday closures, and the
 * preferred-branch setting that a hold later preselects. Most tests reach a screen by walking the
 * real navigation from the splash screen, then check the views, the started intents or the latest
 * dialog. The helpers share the ApplicationManager singleton's loaded branches, so branch lookups
 * and marker taps work only after the splash has loaded them. Location and network are set on the
 * shadowed system services before the screen under test reads them.
 */
package com.selsanex.branches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.selsanex.AppTestBase;
import com.selsanex.R;
import com.selsanex.api.BCBranchInfo;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.view.SplashActivity;
import com.selsanex.view.branches.BranchDetailsActivity;
import com.selsanex.view.branches.BranchHolidayClosuresActivity;
import com.selsanex.view.branches.BranchesListActivity;
import com.selsanex.view.branches.BranchesMapActivity;
import com.selsanex.view.dialog.ActionDialog;
import com.selsanex.view.discover.BestsellersActivity;
import com.selsanex.view.discover.MainMenuActivity;
import com.selsanex.view.more.MoreBranchSettingsActivity;
import com.selsanex.view.more.MoreMenuActivity;
import com.selsanex.view.more.MoreSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BranchesTest extends AppTestBase {

	/** The patron stands near West Park: by distance West Park, Main, East; by name East, Main, West Park. */
	static void standNearWestPark() {
		// Latitude 41.45 and longitude -81.79 become 41450000 and -81790000 in microdegrees, the
		// center the target button is expected to produce.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(41.45);
		here.setLongitude(-81.79);
		here.setTime(System.currentTimeMillis());
		// GPS is enabled and this fix is stored as its last known location, so any later read of
		// that provider returns this point.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Splash, Discover, then the action bar's Branches. */
	static BranchesMapActivity openMap() {
		// setup() takes the splash through create, start and resume.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		MainMenuActivity discover = follow(splash, MainMenuActivity.class);
		shadowOf(discover).clickMenuItem(R.id.default_menu_branches);
		return follow(discover, BranchesMapActivity.class);
	}

	/**
	 * Searches the branches held by the ApplicationManager singleton, so it works only once they
	 * are loaded; an unknown name fails the test with that name as its message.
	 */
	static BCBranchInfo branch(String shortName) {
		for (BCBranchInfo b : ApplicationManager.getInstance().getBranches()) {
			if (shortName.equals(b.getShortName())) {
				return b;
			}
		}
		throw new AssertionError(shortName);
	}

	/**
	 * Taps the first overlay at the branch's microdegree point. The balloon is taken to be the
	 * MapView's last child, which holds only if the tap appended it.
	 */
	static View tapMarker(MapView mv, BCBranchInfo b) {
		mv.getOverlays().get(0).onTap(new GeoPoint(b.getLatitudeE6(), b.getLongitudeE6()), mv);
		return mv.getChildAt(mv.getChildCount() - 1);
	}

	/**
	 * Fails with a ClassCastException if the id is not a TextView, or a NullPointerException if it
	 * is absent.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void mapShowsTheBranchesAndTheNearest() {
		// The location is seeded before the map opens, so the nearest and target buttons have a
		// fix to use.
		standNearWestPark();
		BranchesMapActivity map = openMap();
		MapView mv = map.findViewById(R.id.mapview);
		// One marker for each of the three branches.
		assertEquals(3, ((ItemizedOverlay<?>) mv.getOverlays().get(0)).size());
		BCBranchInfo east = branch("East"), west = branch("West Park");
		// The expected center is the midpoint of East and West Park, from summed microdegrees
		// halved with integer division.
		assertEquals(new GeoPoint((west.getLatitudeE6() + east.getLatitudeE6()) / 2,
				(west.getLongitudeE6() + east.getLongitudeE6()) / 2), mv.getMapCenter());

		View popup = tapMarker(mv, branch("Main"));
		assertEquals("Main", text(popup, R.id.branch_balloon_title));
		popup.findViewById(R.id.branch_balloon_directions).performClick();
		// Main's directions intent carries its coordinates as a navigation query.
		assertEquals("google.navigation:q=41.5016,-81.6878", shadowOf(map).getNextStartedActivity().getDataString());
		shadowOf(map.getApplication()).checkActivities(true); // a device with no navigation app: the tap does nothing
		popup.findViewById(R.id.branch_balloon_directions).performClick();
		// Activity checking is turned back off so the balloon tap below can start the details
		// screen.
		shadowOf(map.getApplication()).checkActivities(false);
		popup.performClick();
		assertEquals("Main", text(follow(map, BranchDetailsActivity.class).getWindow().getDecorView(), R.id.text_header));

		// From the seeded fix, nearest picks West Park, opens its balloon and centers on it.
		map.findViewById(R.id.branches_nearest).performClick();
		assertEquals("West Park", text(mv.getChildAt(mv.getChildCount() - 1), R.id.branch_balloon_title));
		assertEquals(new GeoPoint(west.getLatitudeE6(), west.getLongitudeE6()), mv.getMapCenter());
		map.findViewById(R.id.branches_target).performClick();
		assertEquals(new GeoPoint(41450000, -81790000), mv.getMapCenter());
	}

	@Test
	public void mapWithoutNetworkOrLocationSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat the phone as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Started directly with no location seeded, so the target and nearest buttons each report
		// their own failure.
		BranchesMapActivity map = start(BranchesMapActivity.class, null);
		assertEquals(map.getString(R.string.phone_offline), message());
		map.findViewById(R.id.branches_target).performClick();
		assertEquals(map.getString(R.string.cannot_find_target), message());
		map.findViewById(R.id.branches_nearest).performClick();
		assertEquals(map.getString(R.string.cannot_find_nearest), message());
	}

	@Test
	public void listSortsByNameOrDistanceAndOpensABranch() {
		BranchesMapActivity map = openMap();
		map.findViewById(R.id.bracnhes_alphabet).performClick();
		BranchesListActivity list = follow(map, BranchesListActivity.class);
		ListView rows = list.findViewById(R.id.branches_list);
		list.findViewById(R.id.branch_sort_distance).performClick(); // no location yet
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Sorting by distance without a fix only shows the name-sort message, so the order below
		// stays by name.
		assertEquals(list.getString(R.string.browse_by_name_message), ((TextView) shadowOf(d).getView()).getText().toString());
		assertEquals("[East, Main, West Park]", column(rows, R.id.branch_name));
		standNearWestPark();
		list.findViewById(R.id.branch_sort_distance).performClick();
		assertEquals("[West Park, Main, East]", column(rows, R.id.branch_name));
		// Distances use one decimal and drop the leading zero of values under one mile.
		assertEquals("[.4 mi, 6.4 mi, 10.1 mi]", column(rows, R.id.branch_distance));
		// Position 1 in distance order is Main.
		rows.performItemClick(null, 1, 1);
		assertEquals("Main", text(follow(list, BranchDetailsActivity.class).getWindow().getDecorView(), R.id.text_header));
	}

	@Test
	public void detailsShowTheBranchAndItsActions() {
		// Telephony is declared before the details screen is built, since the phone action's
		// intent is checked below.
		FeatureInfo telephony = new FeatureInfo();
		telephony.name = PackageManager.FEATURE_TELEPHONY;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(telephony);
		BranchDetailsActivity details = openDetails("Main");
		View root = details.getWindow().getDecorView();
		ImageView image = details.findViewById(R.id.branch_image);
		// The picture arrives asynchronously, so the test waits until the view turns visible.
		waitFor(() -> image.getVisibility() == View.VISIBLE);
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth()); // the branch's picture
		assertEquals("Parking in the garage on Rockwell Ave.", text(root, R.id.branch_additionalInfo));
		LinearLayout hours = details.findViewById(R.id.branch_hours_list);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Saturday gives 6, the last row.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1; // the data lists Sunday first
		for (int i = 0; i < 7; i++) {
			// Only today's row has a background.
			assertEquals(i == today, hours.getChildAt(i).getBackground() != null);
		}
		assertEquals("Sat:", text(hours.getChildAt(6), R.id.branch_hour_day));
		// Saturday's hour list holds more than one entry; this checks the second.
		assertEquals("1:00 PM - 5:00 PM", ((TextView) ((LinearLayout) hours.getChildAt(6).findViewById(R.id.hour_list)).getChildAt(1)).getText());

		ListView actions = details.findViewById(R.id.branch_action_list);
		// The address row puts the postal code on its own line.
		assertEquals("325 Superior Ave E, Cleveland, OH\n44114", text(actions.getAdapter().getView(0, null, actions), R.id.action_text));
		// The address action opens the map showing this one branch.
		actions.performItemClick(null, 0, 0);
		MapView mv = follow(details, BranchesMapActivity.class).findViewById(R.id.mapview);
		assertEquals(1, ((ItemizedOverlay<?>) mv.getOverlays().get(0)).size());
		actions.performItemClick(null, 1, 1);
		assertEquals("tel:2165550100", shadowOf(details).getNextStartedActivity().getDataString());
		actions.performItemClick(null, 2, 2);
		Intent mail = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("main@library.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void mapHandedAnEmptyListShowsAllBranches() {
		// Walking to Discover loads the branches; only then is an empty list shared for the map to
		// receive.
		follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainMenuActivity.class); // loads the branches
		ApplicationManager.getInstance().getNavigationManager().setSharedObject(new ArrayList<BCBranchInfo>());
		MapView mv = start(BranchesMapActivity.class, null).findViewById(R.id.mapview);
		// With nothing in the shared list, the map falls back to all three branches.
		assertEquals(3, ((ItemizedOverlay<?>) mv.getOverlays().get(0)).size());
	}

	@Test
	public void hoursWithOnlyAClosingTimeShow() {
		BranchesMapActivity map = openMap();
		// The change is made on the branch object held by ApplicationManager, and the details
		// screen opened afterwards shows the row with an empty opening part.
		branch("East").getHours().get(2).getOpenTimeList().clear(); // Saturday, 10:00 AM-5:00 PM
		tapMarker(map.findViewById(R.id.mapview), branch("East")).performClick();
		LinearLayout hours = follow(map, BranchDetailsActivity.class).findViewById(R.id.branch_hours_list);
		assertEquals(" - 5:00 PM", ((TextView) ((LinearLayout) hours.getChildAt(2).findViewById(R.id.hour_list)).getChildAt(0)).getText());
	}

	@Test
	public void holidayClosuresShowTheirDates() {
		BranchDetailsActivity details = openDetails("Main");
		details.findViewById(R.id.branch_holiday_closures).performClick();
		ListView rows = follow(details, BranchHolidayClosuresActivity.class).findViewById(R.id.branches_hclosures_list);
		assertEquals("[Staff Day, Winter Holiday]", column(rows, R.id.holiday_name));
		// Each date is today plus the given day count; a multi-day closure shows its first and
		// last day joined by a dash.
		assertEquals("[" + day(12) + ", " + day(40) + " - " + day(41) + "]", column(rows, R.id.holiday_date));
	}

	@Test
	public void preferredBranchIsStoredAndCheckedForHolds() throws Exception {
		// Walks Discover, More and Settings to reach the preferred-branch list.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		MainMenuActivity discover = follow(splash, MainMenuActivity.class);
		shadowOf(discover).clickMenuItem(R.id.default_menu_more);
		MoreMenuActivity more = follow(discover, MoreMenuActivity.class);
		button(more.getWindow().getDecorView(), "Settings").performClick();
		MoreSettingsActivity settings = follow(more, MoreSettingsActivity.class);
		((ListView) settings.findViewById(R.id.branch_menu_list)).performItemClick(null, 0, 0);
		ListView rows = follow(settings, MoreBranchSettingsActivity.class).findViewById(R.id.branch_menu_list);
		// East is the preferred branch until the patron picks another.
		assertEquals("East Branch", checked(rows));
		rows.performItemClick(null, 2, 2);
		assertEquals("West Park Branch", checked(rows));

		// The preference is checked again when a hold is started from Bestsellers.
		button(discover.getWindow().getDecorView(), "Bestsellers").performClick();
		BestsellersActivity list = follow(discover, BestsellersActivity.class);
		ListView bibs = list.findViewById(R.id.bib_list);
		// The rows load asynchronously; the test waits until there is more than one.
		waitFor(() -> bibs.getAdapter().getCount() > 1);
		bibs.getAdapter().getView(0, null, bibs).findViewById(R.id.bib_item_action).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.action_hold).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The hold's branch picker preselects position 2, the West Park choice stored above.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}

	/**
	 * Builds each row through the adapter and returns the text of the first checked one, or null
	 * if none is checked.
	 */
	private static String checked(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			CheckedTextView row = (CheckedTextView) list.getAdapter().getView(i, null, list);
			if (row.isChecked()) {
				return row.getText().toString();
			}
		}
		return null;
	}

	/**
	 * Depth-first search for a Button whose text equals the given string exactly; contentEquals
	 * compares it with the view's CharSequence. Returns null when no match exists.
	 */
	private static View button(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Opens the map, taps the branch's marker and then its balloon.
	 */
	private static BranchDetailsActivity openDetails(String shortName) {
		BranchesMapActivity map = openMap();
		tapMarker(map.findViewById(R.id.mapview), branch(shortName)).performClick();
		return follow(map, BranchDetailsActivity.class);
	}

	private static String day(int fromToday) {
		// The long literal keeps the product from overflowing int: 40 days is 3,456,000,000 ms,
		// above the int maximum of 2,147,483,647. The pattern gives the full month name and a
		// two-digit day in the default locale.
		return new SimpleDateFormat("MMMM dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
	}

	/**
	 * Returns the texts in List.toString form, such as "[East, Main, West Park]", so one
	 * assertEquals checks order and content together.
	 */
	static String column(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return texts.toString();
	}

	/**
	 * Fails if the latest alert is not showing, so a stale dialog cannot satisfy a test.
	 */
	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return shadowOf(d).getMessage().toString();
	}
}
