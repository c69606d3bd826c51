/*
 * Drives the My borrowing screens as a patron does. Each test starts at the splash screen, follows
 * it to Discover, opens My borrowing from the menu and logs in through the login dialog, then taps
 * rows and action buttons and reads the texts the screens show. The helpers at the end find views
 * by id and join their texts with single spaces, so most assertions compare one string, such as a
 * list's counts or a row's fields. Expected dates come from day(), relative to today, so they
 * follow the clock. The menu field keeps the last My borrowing screen, so a test that acts on a
 * deeper screen can refresh it and check the new counts.
 */
package com.selsanex.borrowing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanex.AppTestBase;
import com.selsanex.R;
import com.selsanex.adapter.BorrowingMenuListAdapter;
import com.selsanex.api.Bib;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.view.SplashActivity;
import com.selsanex.view.WebActivity;
import com.selsanex.view.borrowing.*;
import com.selsanex.view.dialog.ActionDialog;
import com.selsanex.view.discover.BibMainActivity;
import com.selsanex.view.discover.MainMenuActivity;
import com.selsanex.view.widget.BCSwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** My borrowing, reached from the app's start: Splash → Discover → action bar's My borrowing → its login dialog. */
public class BorrowingTest extends AppTestBase {

	/**
	 * Card whose data the read-only tests check; tests that renew, cancel, suspend or activate use
	 * cards of their own.
	 */
	private static final String ALEX = "21234000000001";

	/** The My borrowing screen the test went through last. */
	private BorrowingMenuActivity menu;

	@Test
	public void overviewShowsCountsRefreshesAndOpensARow() {
		BorrowingMenuActivity menu = open(ALEX, "1234", false);
		// The checked-out rows are overdue, next due and total items, in that order; the string is
		// their quantity texts joined by spaces.
		assertEquals("1 1 6", quantities(menu, R.id.checked_out_menu_list));
		// The next due row shows the nearest due date, here tomorrow, with the full month name.
		assertEquals("on " + day(1, "MMMM dd"), text(row(menu, R.id.checked_out_menu_list, 1), R.id.borrowing_menu_item_info));
		assertEquals(View.VISIBLE, row(menu, R.id.checked_out_menu_list, 1).findViewById(R.id.borrowing_menu_item_info).getVisibility());
		assertEquals("1 3 1", quantities(menu, R.id.holds_menu_list));
		// The recent returns row has an empty quantity, so the joined text starts with the space
		// in front of the fines amount.
		assertEquals(" $3.75", quantities(menu, R.id.other_menu_list));

		// Right after the pull the quantities are blank, three empty texts joined by two spaces,
		// and waitFor idles until the reload fills them again.
		BCSwipeRefreshLayout swipe = pull(menu);
		assertEquals("  ", quantities(menu, R.id.checked_out_menu_list));
		waitFor(() -> quantities(menu, R.id.checked_out_menu_list).equals("1 1 6"));

		// Row 1 of the holds list opens the active holds, three of them for this card.
		row(menu, R.id.holds_menu_list, 1).performClick();
		ListView holds = list(follow(menu, BorrowingActiveHoldsActivity.class));
		assertEquals(3, holds.getAdapter().getCount());

		// Clearing the active network info leaves the device without a connection for the next
		// pull.
		shadowOf((ConnectivityManager) menu.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(menu); // offline: the screen says so and the indicator it started stops
		assertEquals(menu.getString(R.string.phone_offline), ShadowToast.getTextOfLatestToast());
		// Idling one second lets the indicator's timeout run before the check that it has stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void menuRowsGivenAnotherRowsViewShowTheirOwnShapeAndCounter() throws Exception {
		BorrowingMenuActivity menu = open(ALEX, "1234", false);
		// The adapter is private, so reflection reaches it; getView can then be handed a view
		// taken from another list.
		Field field = BorrowingMenuActivity.class.getDeclaredField("checkedOutAdapter");
		field.setAccessible(true);
		BorrowingMenuListAdapter adapter = (BorrowingMenuListAdapter) field.get(menu);
		ViewGroup list = menu.findViewById(R.id.checked_out_menu_list);
		// A row view inflated fresh gives the colour and size a plain counter has, for the
		// comparison below.
		TextView plain = adapter.getView(2, null, list).findViewById(R.id.borrowing_menu_item_quantity);
		// Next due in the recent returns row's view (top shape, no counter)
		View next = adapter.getView(1, row(menu, R.id.other_menu_list, 0), list);
		// getCreatedFromResId tells which drawable the background came from; the reused view must
		// get menu_button and show its counter again.
		assertEquals(R.drawable.menu_button, shadowOf(next.getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, next.findViewById(R.id.borrowing_menu_item_quantity).getVisibility());
		// Total items in the fines row's view (red bold amount)
		TextView total = adapter.getView(2, row(menu, R.id.other_menu_list, 1), list).findViewById(R.id.borrowing_menu_item_quantity);
		assertEquals("6", total.getText().toString());
		// Colour and size must equal the plain counter's, so none of the fines row's styling stays
		// on the reused view.
		assertEquals(plain.getCurrentTextColor(), total.getCurrentTextColor());
		assertEquals(plain.getTextSize(), total.getTextSize(), 0.01f);
	}

	@Test
	public void emptyRowsGiveTheirMessageAndRecentReturnsOffGivesItsDialog() {
		// This card has nothing overdue, no hold ready and no fines, so tapping those rows shows a
		// toast and opens no screen.
		BorrowingMenuActivity menu = open("21234000000002", "5678", false);
		// Each entry is a list id, a row position and the string id of the expected toast.
		int[][] rows = {{R.id.checked_out_menu_list, 0, R.string.empty_overdue_items},
				{R.id.holds_menu_list, 0, R.string.empty_available_now_holds}, {R.id.other_menu_list, 1, R.string.empty_fines}};
		for (int[] r : rows) {
			row(menu, r[0], r[1]).performClick();
			assertEquals(menu.getString(r[2]), ShadowToast.getTextOfLatestToast());
		}
		// For this card the recent returns row opens a dialog and starts no screen.
		row(menu, R.id.other_menu_list, 0).performClick();
		assertEquals(menu.getString(R.string.recent_returns_dialog), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertTrue(shadowOf(menu).peekNextStartedActivity() == null);
	}

	@Test
	public void checkedOutListsShowDueDateTimesRenewedAndBarcode() {
		BorrowingMenuActivity menu = open(ALEX, "1234", false);
		row(menu, R.id.checked_out_menu_list, 0).performClick();
		// item joins title, due date, times renewed and barcode; the overdue loan was due two days
		// ago and has not been renewed.
		assertEquals("Moby-Dick " + day(-2, null) + " 0 31234000100301", item(follow(menu, BorrowingOverDueActivity.class), 0));
		row(menu, R.id.checked_out_menu_list, 1).performClick();
		ListView nextDue = list(follow(menu, BorrowingNextDueActivity.class));
		// Two loans come due next, so the next due screen lists both.
		assertEquals(2, nextDue.getAdapter().getCount());
		row(menu, R.id.checked_out_menu_list, 2).performClick();
		BorrowingTotalItemsActivity total = follow(menu, BorrowingTotalItemsActivity.class);
		assertEquals(6, list(total).getAdapter().getCount());
		// Total items lists all six loans; the one at position 2 is due in two days and was
		// renewed once.
		assertEquals("The Adventures of Sherlock Holmes " + day(2, null) + " 1 31234000100501", item(total, 2));
	}

	@Test
	public void renewOneMovesItsDueDate() {
		// Renewing changes the loan on the server, so this test uses a card that no other test
		// reads.
		BorrowingTotalItemsActivity total = totalItems("21234000090001", "9001");
		action(total, 0, R.id.action_renew);
		// The list reloads after the renewal; waitFor idles until row 0 shows one renewal, and its
		// due date is then 21 days from today.
		waitFor(() -> item(total, 0).endsWith(" 1 31234000102401"));
		assertEquals("Home Repair Basics " + day(21, null) + " 1 31234000102401", item(total, 0));
		assertEquals("\"Home Repair Basics\" has been renewed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renewAllReportsTheItemPastItsLimitByTitle() {
		BorrowingTotalItemsActivity total = totalItems("21234000090002", "9002");
		// Renew all renews every loan: one goes through and one is past its renewal limit.
		total.findViewById(R.id.renew_button).performClick();
		// After the reload the renewed loan sits at position 1, due in 21 days with two renewals.
		waitFor(() -> item(total, 1).startsWith("Beginning Spanish " + day(21, null) + " 2"));
		String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		// The dialog gives the service's reason with the refused title only.
		assertTrue(message, message.contains("Maximum number of renewals has been exceeded.") && message.contains("The Joy of Bread."));
		assertFalse(message.contains("Beginning Spanish"));
		// The refused loan keeps its due date four days ahead and its three renewals, and now
		// comes first.
		assertEquals("The Joy of Bread " + day(4, null) + " 3 31234000101401", item(total, 0));
	}

	@Test
	public void holdListsShowPickupByQueuePlacedExpiresAndBranch() {
		BorrowingMenuActivity menu = open(ALEX, "1234", false);
		row(menu, R.id.holds_menu_list, 0).performClick();
		View ready = itemView(follow(menu, BorrowingAvailableNowActivity.class), 0);
		// A ready hold shows its pick up by date five days ahead and its pickup branch, and hides
		// the queue row.
		assertEquals("Pride and Prejudice " + day(5, null) + " Main Library", texts(ready, R.id.bib_item_title, R.id.pickup_by, R.id.pickup_at));
		assertEquals(View.GONE, ready.findViewById(R.id.queue_row).getVisibility());
		row(menu, R.id.holds_menu_list, 1).performClick();
		BorrowingActiveHoldsActivity activeHolds = follow(menu, BorrowingActiveHoldsActivity.class);
		View active = itemView(activeHolds, 2);
		// The active hold at position 2 is fourth in the queue, placed two days ago and expiring
		// 363 days from today.
		assertEquals("The Time Machine 4 " + day(-2, null) + " " + day(363, null) + " East Branch",
				texts(active, R.id.bib_item_title, R.id.queue_position, R.id.hold_placed, R.id.hold_expires, R.id.pickup_at));
		row(menu, R.id.holds_menu_list, 2).performClick();
		View suspended = itemView(follow(menu, BorrowingSuspendedHoldsActivity.class), 0);
		assertEquals("Great Lakes Birds 2", texts(suspended, R.id.bib_item_title, R.id.queue_position));
		assertEquals(View.VISIBLE, suspended.findViewById(R.id.suspension_row).getVisibility());
		assertEquals(View.GONE, suspended.findViewById(R.id.status_row).getVisibility());
		ListView list = list(activeHolds);
		// The active hold's row is given the suspended hold's view, so the adapter must hide the
		// suspension row and show the status row again.
		View recycled = list.getAdapter().getView(2, suspended, list); // the active hold in the suspended one's view
		assertEquals(View.GONE, recycled.findViewById(R.id.suspension_row).getVisibility());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.status_row).getVisibility());
	}

	@Test
	public void cancelHoldAsksYesNoAndDropsIt() {
		BorrowingActiveHoldsActivity active = holds("21234000090003", "9003", 1, BorrowingActiveHoldsActivity.class);
		action(active, 0, R.id.action_cancel_hold);
		// Cancelling asks first; only the yes button sends the request.
		Dialog yesNo = ShadowDialog.getLatestDialog();
		yesNo.findViewById(R.id.button_yes).performClick();
		waitFor(() -> active.getString(R.string.hold_cancelled).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> count(active) == 0);
		// menu still holds the My borrowing screen under this one; refreshing it shows the hold
		// gone from all three counts.
		menu.onRefresh();
		waitFor(() -> quantities(menu, R.id.holds_menu_list).equals("0 0 0"));
	}

	@Test
	public void suspendHoldTakesStartAndEndDatesAndMovesIt() {
		BorrowingActiveHoldsActivity active = holds("21234000090004", "9004", 1, BorrowingActiveHoldsActivity.class);
		// Suspending opens two date pickers in turn, start then end; the start picker's button
		// reads Next.
		action(active, 0, R.id.action_suspend);
		DatePickerDialog start = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(active.getString(R.string.next), start.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted, so the end picker is open before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// With the start date accepted as shown, the end picker proposes tomorrow.
		assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), end.getDatePicker().getDayOfMonth());
		end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> active.getString(R.string.hold_suspended).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> count(active) == 0);
		menu.onRefresh();
		// The hold left the active list for the suspended one, so the counts read 0 0 1.
		waitFor(() -> quantities(menu, R.id.holds_menu_list).equals("0 0 1"));
	}

	@Test
	public void activateSuspendedHoldMovesItToActive() {
		BorrowingSuspendedHoldsActivity suspended = holds("21234000090005", "9005", 2, BorrowingSuspendedHoldsActivity.class);
		action(suspended, 0, R.id.action_activate);
		waitFor(() -> suspended.getString(R.string.hold_activated).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> count(suspended) == 0);
		menu.onRefresh();
		// Activation moves the hold from suspended to active, so the counts read 0 1 0.
		waitFor(() -> quantities(menu, R.id.holds_menu_list).equals("0 1 0"));
	}

	@Test
	public void finesShowTitleOrMessageDateAndAmountAndOpenTheTitled() {
		BorrowingMenuActivity menu = open(ALEX, "1234", false);
		row(menu, R.id.other_menu_list, 1).performClick();
		BorrowingFinesActivity fines = follow(menu, BorrowingFinesActivity.class);
		ListView list = (ListView) fines.findViewById(R.id.fines_list);
		// The fines load after the screen opens, so the test waits for all three.
		waitFor(() -> list.getAdapter().getCount() == 3);
		View fine = list.getAdapter().getView(2, null, list);
		// Fine 2 has no title, so its message shows instead, with a date forty days back in the
		// full format.
		assertEquals("Replacement card " + day(-40, "MMMM dd, yyyy") + " $2.00",
				texts(fine, R.id.fines_item_title, R.id.fines_item_date, R.id.fines_item_amount));
		// Tapping the untitled fine opens nothing, while fine 0, which has a title, opens that
		// title's screen.
		list.performItemClick(fine, 2, 2);
		assertTrue(shadowOf(fines).peekNextStartedActivity() == null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		follow(fines, BibMainActivity.class);
	}

	@Test
	public void recentReturnsShowTheirReturnDate() {
		BorrowingMenuActivity menu = open(ALEX, "1234", false);
		row(menu, R.id.other_menu_list, 0).performClick();
		BorrowingRecentReturnsActivity returns = follow(menu, BorrowingRecentReturnsActivity.class);
		assertEquals(3, list(returns).getAdapter().getCount());
		String details = text(itemView(returns, 0), R.id.bib_item_details);
		// The details text ends with the returned label and the date three days back.
		assertTrue(details, details.endsWith(menu.getString(R.string.date_returned_label) + " " + day(-3, null)));
	}

	@Test
	public void readNowOpensTheReadingPageLoggedInWhenRemembered() {
		// true ticks Remember me in the login dialog before logging in.
		BorrowingMenuActivity menu = open(ALEX, "1234", true);
		row(menu, R.id.checked_out_menu_list, 2).performClick();
		BorrowingTotalItemsActivity total = follow(menu, BorrowingTotalItemsActivity.class);
		list(total);
		// Read now is offered for the loan at position 3 of the total items.
		action(total, 3, R.id.action_read_now);
		Intent intent = shadowOf(total).getNextStartedActivity();
		// the app's web page, which logs in with the card and PIN in a POST body, not in the URL
		assertEquals(WebActivity.class.getName() + " https://library.example/read",
				intent.getComponent().getClassName() + " " + intent.getStringExtra("url"));
		// Only create runs, so the page's loading is driven by the test.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).create().get();
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		List<String> loads = new ArrayList<>();
		// The callbacks of the first load run before the recording client is set, so loads only
		// gets the loads that come after.
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		page.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loads.add(url + " " + CookieManager.getInstance().getCookie(url));
			}
		});
		waitFor(() -> !loads.isEmpty()); // the page loads (again) once the login's cookie is set
		// The recorded load must carry the session cookie for the page's URL.
		assertTrue(loads.get(0), loads.get(0).startsWith("https://library.example/read session_id="));
	}

	@Test
	public void finesRefreshKeepsTheShownFinesUntilTheNewOnesCame() throws Exception {
		BorrowingMenuActivity menu = open(ALEX, "1234", false);
		row(menu, R.id.other_menu_list, 1).performClick();
		BorrowingFinesActivity fines = follow(menu, BorrowingFinesActivity.class);
		ListView list = (ListView) fines.findViewById(R.id.fines_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// asked tells that the refresh's request has begun; answered lets it go on.
		CountDownLatch asked = new CountDownLatch(1), answered = new CountDownLatch(1);
		CookieHandler.setDefault(new CookieHandler() { // a slow network: the refresh's request waits
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
				asked.countDown();
				try {
					answered.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				return Collections.emptyMap();
			}

			@Override
			public void put(URI uri, Map<String, List<String>> headers) {
			}
		});
		fines.onRefresh();
		// Waits until the refresh is held mid-request, so the tap below happens while the old
		// fines are shown.
		asked.await(30, TimeUnit.SECONDS);
		try {
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the first fine shown, while the refresh waits
		} finally {
			answered.countDown();
		}
		// The tap on the first fine shown must still open its title.
		follow(fines, BibMainActivity.class);
	}

	@Test
	public void rowTappedWhileTheListReloadsOpensTheTitleItShows() throws Exception {
		BorrowingTotalItemsActivity total = totalItems("21234000090006", "9006");
		action(total, 0, R.id.action_renew); // Home Repair Basics, due first, is due last once renewed
		waitFor(() -> "\"Home Repair Basics\" has been renewed.".equals(ShadowToast.getTextOfLatestToast()));
		awaitTasks(); // the list's reload has its answer, not yet shown
		((ListView) total.findViewById(R.id.bib_list)).performItemClick(null, 0, 0);
		// The tap gives a null view at position 0; the title handed to the next screen must be the
		// one row 0 still shows, not the reloaded list's first.
		assertEquals("Home Repair Basics", ((Bib) ApplicationManager.getInstance().getNavigationManager().getSharedObject()).getTitle());
	}

	@Test
	public void elevenLoansAllCountAndTheirNextPageLoadsAfterAFailedTry() {
		BorrowingMenuActivity menu = open("21234000090007", "9007", false);
		assertEquals("10 1 11", quantities(menu, R.id.checked_out_menu_list)); // the one coming due is the eleventh
		row(menu, R.id.checked_out_menu_list, 2).performClick();
		BorrowingTotalItemsActivity total = follow(menu, BorrowingTotalItemsActivity.class);
		ListView list = list(total);
		// The same tap twice, first with the network down and then up: the first try fails, the
		// second loads the next page.
		for (boolean down : new boolean[] {true, false}) {
			networkDown(down);
			// Position 10 is the row after the first ten loans, the one that loads more.
			list.performItemClick(null, 10, 10); // the row loading more
			// A try has ended, failed or not, once the latest dialog is no longer showing.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// After the second try, position 10 holds the eleventh loan, due in two days.
		assertEquals("Beginning Spanish " + day(2, null) + " 0 31234000901101", item(total, 10));
	}

	// ---- the app's screens, as a patron goes through them ----

	/** Splash → Discover → My borrowing; logs in through the screen's login dialog and waits for the counts. */
	private BorrowingMenuActivity open(String card, String pin, boolean remember) {
		// Each call builds a new splash screen, so every test goes through the start-up from its
		// first step.
		MainMenuActivity discover = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainMenuActivity.class);
		shadowOf(discover).clickMenuItem(R.id.default_menu_my_borrowing);
		// Also kept in the field, for tests that refresh it after acting on a deeper screen.
		BorrowingMenuActivity menu = this.menu = follow(discover, BorrowingMenuActivity.class);
		// The latest dialog is the login dialog that My borrowing shows on opening.
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.username_barcode)).setText(card);
		((EditText) login.findViewById(R.id.pin)).setText(pin);
		if (remember) {
			login.findViewById(R.id.remember_me).performClick();
		}
		login.findViewById(R.id.login).performClick();
		// The counts stay blank until the login and the overview's load have finished.
		waitFor(() -> !quantities(menu, R.id.checked_out_menu_list).trim().isEmpty());
		return menu;
	}

	/** Pulls the screen's content down, as a patron does to refresh it. */
	private static BCSwipeRefreshLayout pull(Activity menu) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the refresh indicator stops after its timeout
		BCSwipeRefreshLayout swipe = menu.findViewById(R.id.swipe_refresh_layout);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 200 and 600, up at 600, all at x 100: a drag of 590 pixels that
		// the layout takes as a pull to refresh.
		for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 600},
				{MotionEvent.ACTION_UP, 600}}) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 100, move[1], 0));
		}
		return swipe;
	}

	private BorrowingTotalItemsActivity totalItems(String card, String pin) {
		BorrowingMenuActivity menu = open(card, pin, false);
		row(menu, R.id.checked_out_menu_list, 2).performClick();
		BorrowingTotalItemsActivity total = follow(menu, BorrowingTotalItemsActivity.class);
		// list waits for rows, so the caller gets a screen that has loaded.
		list(total);
		return total;
	}

	private <T extends Activity> T holds(String card, String pin, int row, Class<T> type) {
		BorrowingMenuActivity menu = open(card, pin, false);
		row(menu, R.id.holds_menu_list, row).performClick();
		T screen = follow(menu, type);
		// list waits here as well, so the returned screen already shows its holds.
		list(screen);
		return screen;
	}

	/** Taps a list row's action button and, in the action dialog that opens, the given action. */
	private static void action(Activity screen, int position, int actionId) {
		itemView(screen, position).findViewById(R.id.bib_item_action).performClick();
		// The action dialog may open through posted work, so the looper is idled until it shows.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog && ShadowDialog.getLatestDialog().isShowing());
		View button = ShadowDialog.getLatestDialog().findViewById(actionId);
		// Checks that the action is offered for this row before clicking it.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
	}

	private static View row(Activity menu, int list, int position) {
		// The menu lists' rows are direct children of the list view, so position is a child index.
		return ((ViewGroup) menu.findViewById(list)).getChildAt(position);
	}

	private static String quantities(Activity menu, int list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) menu.findViewById(list)).getChildCount(); i++) {
			// Every row after the first adds a space even when its quantity is empty, which the
			// blank and leading-space checks rely on.
			s.append(i > 0 ? " " : "").append(text(row(menu, list, i), R.id.borrowing_menu_item_quantity));
		}
		return s.toString();
	}

	private static int count(Activity screen) {
		return ((ListView) screen.findViewById(R.id.bib_list)).getAdapter().getCount();
	}

	/** The screen's list, once loaded. */
	private static ListView list(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.bib_list);
		// An adapter with no rows means the list has not loaded yet.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static View itemView(Activity screen, int position) {
		ListView list = list(screen);
		// getView with no view to reuse builds a fresh row, so its texts can be read whether or
		// not the row is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** A checked-out row: title, due date, times renewed, barcode. */
	private static String item(Activity screen, int position) {
		return texts(itemView(screen, position), R.id.bib_item_title, R.id.due_date, R.id.times_renewed, R.id.barcode);
	}

	private static String texts(View view, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// Texts are joined by single spaces; an empty text still adds its space when it
			// follows another.
			s.append(s.length() > 0 ? " " : "").append(text(view, id));
		}
		return s.toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The date offset days from today in the pattern, or MMM dd, yyyy when null, in the default
	 * locale and time zone; day(-2, null) gives the date two days ago.
	 */
	private static String day(int offset, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat(pattern == null ? "MMM dd, yyyy" : pattern).format(c.getTime());
	}
}
