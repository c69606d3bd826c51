/*
 * Starts the app from Splash into Discover and checks the lists Discover opens, against the server
 * the tests run against. discover waits until the cover gallery's progress view is gone; open
 * finds a Discover button by its caption, follows the activity it starts and waits through loaded
 * for rows. rows lays each list out in a 480 by 20000 box so every row gets a view, and titles
 * reads each row's title from those views. Other tests cover the pull-to-refresh, paging, the
 * Refine button, the hold mark in a row's action dialog and the web pages of the other flavors.
 */
package com.selsanex.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanex.AppTestBase;
import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.view.SplashActivity;
import com.selsanex.view.discover.BestsellersActivity;
import com.selsanex.view.discover.BibMainActivity;
import com.selsanex.view.discover.DigitalMediaActivity;
import com.selsanex.view.discover.JustOrderedActivity;
import com.selsanex.view.discover.MainMenuActivity;
import com.selsanex.view.discover.OnlineArticlesActivity;
import com.selsanex.view.discover.ProgramsActivity;
import com.selsanex.view.discover.RecentArrivalsActivity;
import com.selsanex.view.discover.RecentReviewsActivity;
import com.selsanex.view.discover.RefineActivity;
import com.selsanex.view.search.EbooksAndAudiobooksActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start (Splash → Discover) and the lists Discover opens, against the stand-in server. */
public class DiscoverTest extends AppTestBase {

	/**
	 * The titles Recent Reviews must list, in this order.
	 */
	private static final List<String> REVIEWED = Arrays.asList("Alice's Adventures in Wonderland", "Pride and Prejudice",
			"The Wonderful Wizard of Oz", "Moby-Dick", "Dracula");

	private static MainMenuActivity discover() {
		// setup runs the splash through create, start and resume; follow then takes the
		// MainMenuActivity the splash starts.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		MainMenuActivity discover = follow(splash, MainMenuActivity.class);
		// The gallery's progress view is hidden once the covers have loaded.
		waitFor(() -> discover.findViewById(R.id.gallery_progress).getVisibility() == View.GONE);
		return discover;
	}

	/** Taps the Discover button with this caption and waits for the list it opens. */
	private static <T extends Activity> T open(MainMenuActivity discover, String caption, Class<T> type) {
		ArrayList<View> found = new ArrayList<>();
		// The first view found with the caption is clicked; if none is found, get(0) throws.
		discover.getWindow().getDecorView().findViewsWithText(found, caption, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// loaded waits until the list's adapter holds at least one row.
		return loaded(follow(discover, type));
	}

	private static <T extends Activity> T loaded(T activity) {
		waitFor(() -> list(activity).getAdapter().getCount() > 0);
		return activity;
	}

	private static ListView list(Activity activity) {
		return activity.findViewById(R.id.bib_list);
	}

	/** The list's rows as the screen draws them (on a tall screen, so that all rows are made). */
	private static List<View> rows(ListView list) {
		// An exactly sized tall box makes the ListView create a child for every row, so the child
		// count equals the adapter's count and no row is left unmade.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	private static String text(View view, int id) {
		TextView text = view.findViewById(id);
		// null when a row lacks the view, such as the load-more row, which then shows up as null
		// in titles.
		return text == null ? null : text.getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static List<String> titles(Activity activity) {
		List<String> titles = new ArrayList<>();
		for (View row : rows(list(activity))) {
			titles.add(text(row, R.id.bib_item_title));
		}
		return titles;
	}

	private static void assertRefineOpens(Activity list) {
		list.findViewById(R.id.refine_button).performClick();
		// Refine starts RefineActivity and finishes the list, so it replaces the list rather than
		// stacking on it.
		assertEquals(RefineActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void startUpLoadsSettingsThenOpensDiscover() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		follow(splash, MainMenuActivity.class);
		// The splash finishes after starting Discover, so Back does not return to it.
		assertTrue(splash.isFinishing());
		// the stand-in forces upgrade only for listed old versions, not for this one (3.7): no update dialog
		assertFalse(ApplicationManager.getInstance().getUpdateManager().getClientInfo().isForceUpgrade());
		// No dialog of any kind was shown during start-up.
		assertNull(ShadowDialog.getLatestDialog());
		// The analytics tokens and the three branches are read back from ApplicationManager after
		// start-up.
		assertEquals("STANDINFLURRYKEY", ApplicationManager.getInstance().getAnalyticsInfo().getFlurryAnalyticsToken());
		assertEquals("UA-0000000-1", ApplicationManager.getInstance().getAnalyticsInfo().getGoogleAnalyticsToken());
		assertEquals(3, ApplicationManager.getInstance().getBranches().size());
	}

	@Test
	public void discoverShowsCoversThatOpenTheirTitleAndPullRefreshes() {
		MainMenuActivity discover = discover();
		Gallery gallery = discover.findViewById(R.id.main_menu_gallery);
		// Five covers, with Pride and Prejudice second.
		assertEquals(5, gallery.getCount());
		assertEquals("Pride and Prejudice", discover.movies.get(1).getTitle());
		assertEquals("Bestsellers", text(discover, R.id.bestsellers_button));

		Adapter before = gallery.getAdapter();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the refreshing mark stays 500 ms after a load
		View pull = discover.findViewById(R.id.swipe_refresh_layout);
		// A touch down at y 150, a move to 400 and an up drag the layout 250 pixels; the adapter
		// check below shows this started a refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 150, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 400, 0));
		// A refresh sets a new adapter on the gallery, so the old one must no longer be there.
		assertNotSame(before, gallery.getAdapter());
		waitFor(() -> discover.findViewById(R.id.gallery_progress).getVisibility() == View.GONE);
		assertEquals(5, gallery.getCount());

		// Gallery position 1 matches movies index 1.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		// assertSame shows the tapped cover's own Bib object is handed on through the
		// NavigationManager.
		assertSame(discover.movies.get(1), ApplicationManager.getInstance().getNavigationManager().getSharedObject());
		follow(discover, BibMainActivity.class);
	}

	@Test
	public void refreshingAgainWhileLoadingShowsEachCoverOnce() throws Exception {
		MainMenuActivity discover = discover();
		// Two refreshes back to back: the count of 5 below, not 10, shows the second load does not
		// add the first load's covers again.
		discover.onRefresh();
		discover.onRefresh(); // the first load still runs
		assertTrue(awaitTasks());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, ((Gallery) discover.findViewById(R.id.main_menu_gallery)).getCount());
		assertEquals(5, discover.movies.size());
	}

	@Test
	public void recentArrivalsLoadsNextPageFromLastRowAndRefines() {
		RecentArrivalsActivity arrivals = open(discover(), "Recent Arrivals", RecentArrivalsActivity.class);
		assertEquals("22 items found", text(arrivals, R.id.items_found));
		List<String> titles = titles(arrivals);
		assertEquals(Arrays.asList("Ohio Gardener", "Great Lakes Birds"), titles.subList(0, 2));
		assertEquals(11, titles.size()); // ten titles and the row that loads more

		// Row 10 is the load-more row; tapping it fetches the next ten, giving 20 titles and the
		// load-more row, 21 rows.
		list(arrivals).performItemClick(null, 10, 10);
		waitFor(() -> list(arrivals).getAdapter().getCount() == 21);
		assertRefineOpens(arrivals);
	}

	@Test
	public void justOrderedListsTitlesOnOrderAndRefines() {
		JustOrderedActivity ordered = open(discover(), "Just Ordered", JustOrderedActivity.class);
		assertEquals(Arrays.asList("The Time Machine", "Cleveland"), titles(ordered));
		assertEquals("2 items found", text(ordered, R.id.items_found));
		assertRefineOpens(ordered);
	}

	@Test
	public void bestsellersListsTheCountrysBestsellers() {
		BestsellersActivity best = open(discover(), "Bestsellers", BestsellersActivity.class);
		assertEquals("Bestsellers", text(best, R.id.text_header));
		assertEquals(Arrays.asList("Moby-Dick", "Pride and Prejudice", "The Wonderful Wizard of Oz", "Treasure Island",
				"The Adventures of Sherlock Holmes", "Little Women"), titles(best));
	}

	@Test
	public void ebooksAndAudiobooksFirstPageIsTheEbookSearch() {
		// The caption uses an ampersand, and findViewsWithText matches it against the button's
		// text.
		EbooksAndAudiobooksActivity ebooks = open(discover(), "eBooks & eAudio", EbooksAndAudiobooksActivity.class);
		assertEquals(Arrays.asList("Pride and Prejudice", "Moby-Dick", "Sherlock Holmes", "The War of the Worlds"), titles(ebooks));
		assertEquals("4 items found", text(ebooks, R.id.items_found));
		// On this page the search bar is hidden.
		assertEquals(View.GONE, ebooks.findViewById(R.id.search_bar).getVisibility());
	}

	@Test
	public void recentReviewsListsReviewedTitles() {
		// Recent Reviews is started directly with an explicit intent rather than through a
		// Discover button.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecentReviewsActivity.class);
		RecentReviewsActivity reviews = loaded(start(RecentReviewsActivity.class, intent));
		assertEquals("Recent Reviews", text(reviews, R.id.text_header));
		assertEquals(REVIEWED, titles(reviews));
	}

	@Test
	public void listRowShowsTitleCoverStatusHoldMarkAndOpensDetails() {
		MainMenuActivity discover = discover();
		// Logging in first lets the rows mark the titles the patron already holds.
		login(discover, "21234000000001", "1234");
		BestsellersActivity best = open(discover, "Bestsellers", BestsellersActivity.class);
		List<View> rows = rows(list(best));
		View row = rows.get(1);
		// Covers load in the background; both the first and second row must show theirs, since
		// both rows' action dialogs are opened below.
		waitFor(() -> row.findViewById(R.id.bib_item_image).getVisibility() == View.VISIBLE
				&& rows.get(0).findViewById(R.id.bib_item_image).getVisibility() == View.VISIBLE);
		// A row's progress bar is hidden once its cover shows.
		assertEquals(View.GONE, row.findViewById(R.id.bib_item_progress_bar).getVisibility());
		assertEquals("Pride and Prejudice", text(row, R.id.bib_item_title));
		assertEquals("by Austen, Jane\n(Book - 2003)", text(row, R.id.bib_item_details));
		assertEquals("Available in some locations", text(row, R.id.bib_item_status));

		// the patron's hold on Pride and Prejudice (not on Moby-Dick): its action dialog offers no hold
		assertEquals(View.GONE, actionDialog(best, rows.get(1)).findViewById(R.id.action_hold).getVisibility());
		// Moby-Dick has no hold by this patron, so its action dialog still offers one.
		assertEquals(View.VISIBLE, actionDialog(best, rows.get(0)).findViewById(R.id.action_hold).getVisibility());

		// Tapping the row shares its Bib and starts the details screen.
		list(best).performItemClick(row, 1, 1);
		assertEquals("Pride and Prejudice", ((com.selsanex.api.Bib) ApplicationManager.getInstance().getNavigationManager()
				.getSharedObject()).getTitle());
		follow(best, BibMainActivity.class);
	}

	private static Dialog actionDialog(Activity list, View row) {
		// The latest dialog before the click is kept so the wait can tell a newly shown dialog
		// from it, and the action_hold check makes sure it is the action dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		row.findViewById(R.id.bib_item_action).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.action_hold) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is dismissed so the next call sees a new latest dialog; its views can still
		// be looked up after dismissal.
		dialog.dismiss();
		return dialog;
	}

	@Test
	public void otherFlavorsPagesOpenTheirPage() {
		// types and urls run in parallel: types[i] must load urls[i].
		Class<?>[] types = {OnlineArticlesActivity.class, ProgramsActivity.class, DigitalMediaActivity.class};
		String[] urls = {"online-articles", "programs", "digital-media"};
		for (int i = 0; i < types.length; i++) {
			// Each page is started directly; the cast to Class<Activity> is unchecked.
			Activity page = start((Class<Activity>) types[i], new Intent(RuntimeEnvironment.getApplication(), types[i]));
			WebView web = page.findViewById(R.id.html_view);
			// The WebView's last loaded URL is the library's site with the page's path appended.
			assertEquals("https://library.example/" + urls[i], shadowOf(web).getLastLoadedUrl());
		}
	}
}
