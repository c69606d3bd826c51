/*
 * Covers My shelves: its three counts, pull-to-refresh, opening shelves, paging and refining a
 * shelf, per-title move, remove and make private, and adding a title from its page. openShelves
 * goes from splash through Discover, logs a patron in and waits for the counts. counts joins the
 * quantity text of the first three rows, and waitForCounts polls until the first count is neither
 * blank nor negative. act, actionDialog and chooseShelf drive the per-title dialog and the shelf
 * picker, with act counting adapter changes to know when the list has been read again.
 */
package com.selsanex.shelves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsanex.AppTestBase;
import com.selsanex.R;
import com.selsanex.view.SplashActivity;
import com.selsanex.view.dialog.ActionDialog;
import com.selsanex.view.discover.BibMainActivity;
import com.selsanex.view.discover.MainMenuActivity;
import com.selsanex.view.discover.RefineActivity;
import com.selsanex.view.search.SearchActivity;
import com.selsanex.view.shelves.ShelvesForLaterActivity;
import com.selsanex.view.shelves.ShelvesInProgressActivity;
import com.selsanex.view.shelves.ShelvesMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My shelves, from the action bar of Discover, against the stand-in's patrons (see standin-data.xml). */
public class ShelvesTest extends AppTestBase {

	@Test
	public void overviewCountsRefreshAndOpen() {
		ShelvesMenuActivity shelves = openShelves("21234000000001", "1234");
		// The three numbers follow row order, and the In Progress row sits at index 1.
		assertEquals("2 1 2", counts(shelves));
		ViewGroup swipe = shelves.findViewById(R.id.swipe_refresh_layout);
		// A drag from y 10 down to y 2000 is fed to the swipe layout as raw touch events. The
		// counts then read -1 while the reload runs and come back once it finishes.
		swipe.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		swipe.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 10, 2000, 0));
		assertEquals("-1 -1 -1", counts(shelves));
		waitFor(() -> counts(shelves).equals("2 1 2"));
		row(shelves, 1).performClick();
		ShelvesInProgressActivity list = follow(shelves, ShelvesInProgressActivity.class);
		assertEquals("Moby-Dick", titles(list));
	}

	@Test
	public void shelfListPagesAndRefines() {
		ShelvesMenuActivity shelves = openShelves("21234000100001", "1001");
		// Only the third shelf has items, and its 12 titles show as 10 plus the "(more)" row, as
		// the endsWith check shows.
		assertEquals("0 0 12", counts(shelves));
		row(shelves, 2).performClick();
		ShelvesForLaterActivity list = follow(shelves, ShelvesForLaterActivity.class);
		assertTrue(titles(list).endsWith("; Dracula; The Wonderful Wizard of Oz; Alice's Adventures in Wonderland; (more)"));
		assertEquals("12 items found", ((TextView) list.findViewById(R.id.items_found)).getText().toString());
		ListView view = list.findViewById(R.id.bib_list);
		// Clicking position 10, the "(more)" row, loads the last two titles, giving 12 rows and no
		// "(more)".
		view.performItemClick(null, 10, 10);
		waitFor(() -> view.getAdapter().getCount() == 12);
		assertTrue(titles(list).endsWith("; Alice's Adventures in Wonderland; Beginning Spanish; Little Women"));
		list.findViewById(R.id.refine_button).performClick();
		RefineActivity refine = follow(list, RefineActivity.class);
		Spinner formats = refine.findViewById(R.id.format_spinner);
		assertEquals("Book (6)", formats.getItemAtPosition(1));
		// The listener is called once directly, as in RefineTest's pick, so refine re-runs the
		// list once. "Book (6)" leaves the six titles checked next.
		formats.getOnItemSelectedListener().onItemSelected(formats, null, 1, 1);
		ShelvesForLaterActivity refined = follow(refine, ShelvesForLaterActivity.class);
		assertEquals("Pride and Prejudice; Moby-Dick; The Adventures of Sherlock Holmes; The Wonderful Wizard of Oz; "
				+ "Alice's Adventures in Wonderland; Little Women", titles(refined));
		assertEquals("6 items found", ((TextView) refined.findViewById(R.id.items_found)).getText().toString());
	}

	@Test
	public void shelfActionsMoveRemoveAndMakePrivate() {
		ShelvesMenuActivity shelves = openShelves("21234000100002", "1002");
		assertEquals("0 1 3", counts(shelves));
		row(shelves, 2).performClick();
		ShelvesForLaterActivity list = follow(shelves, ShelvesForLaterActivity.class);
		assertEquals("The Wonderful Wizard of Oz; Little Women; Treasure Island", titles(list));
		// Choice 0 in the shelf picker is the In Progress shelf, as the toast confirms.
		act(list, 0, R.id.action_move_to, 0);
		assertEquals("\"The Wonderful Wizard of Oz\" has been moved to your In Progress shelf.", ShadowToast.getTextOfLatestToast());
		assertEquals("Little Women; Treasure Island", titles(list));
		// A choice of -1 skips the shelf picker, because remove and make private act without one.
		act(list, 0, R.id.action_remove, -1);
		assertEquals("Treasure Island", titles(list));
		act(list, 0, R.id.action_private, -1);
		assertEquals("\"Treasure Island\" is now private.", ShadowToast.getTextOfLatestToast());
		// the list read again from the service: the title is private now
		assertEquals("Make Public", ((Button) actionDialog(list, 0).findViewById(R.id.action_private)).getText().toString());
		shadowOf(list).clickMenuItem(R.id.default_menu_my_shelves);
		// Back on My shelves, the moved title counts on In Progress and one title is left on For
		// Later.
		assertEquals("0 2 1", counts(waitForCounts(follow(list, ShelvesMenuActivity.class))));
	}

	@Test
	public void addToShelfFromTitle() {
		// logged out, My shelves asks for the card first
		MainMenuActivity discover = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainMenuActivity.class);
		shadowOf(discover).clickMenuItem(R.id.default_menu_my_shelves);
		ShelvesMenuActivity shelves = follow(discover, ShelvesMenuActivity.class);
		// The login dialog opens over the shelves screen, and submitting it logs in and loads the
		// counts.
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.username_barcode)).setText("21234000100003");
		((EditText) login.findViewById(R.id.pin)).setText("1003");
		login.findViewById(R.id.login).performClick();
		assertEquals("0 0 0", counts(waitForCounts(shelves)));
		row(shelves, 2).performClick();
		// An empty shelf shows a toast instead of opening its list.
		assertEquals("Your For Later shelf is empty.", ShadowToast.getTextOfLatestToast());
		shadowOf(shelves).clickMenuItem(R.id.default_menu_search);
		SearchActivity search = follow(shelves, SearchActivity.class);
		((EditText) search.findViewById(R.id.search_field)).setText("frankenstein");
		search.findViewById(R.id.search_button).performClick();
		ListView results = search.findViewById(R.id.bib_list);
		waitFor(() -> results.getAdapter().getCount() > 0);
		results.performItemClick(null, 0, 0);
		BibMainActivity title = follow(search, BibMainActivity.class);
		// The plus button is pressed only once the status text shows the title has loaded.
		waitFor(() -> ((TextView) title.findViewById(R.id.bib_item_status)).getText().length() > 0);
		title.findViewById(R.id.button_plus).performClick();
		((ActionDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.action_add_to_shelf).performClick();
		// Choice 2 is the For Later shelf, as the toast confirms.
		chooseShelf(2);
		waitFor(() -> "\"Frankenstein\" has been added to your For Later shelf.".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(title).clickMenuItem(R.id.default_menu_my_shelves);
		ShelvesMenuActivity again = waitForCounts(follow(title, ShelvesMenuActivity.class));
		assertEquals("0 0 1", counts(again));
		row(again, 2).performClick();
		assertEquals("Frankenstein", titles(follow(again, ShelvesForLaterActivity.class)));
	}

	/** Opens the action dialog of a list's title, clicks the button (and the shelf at choice) and waits for the re-read. */
	private static void act(Activity list, int item, int button, int choice) {
		ListView view = list.findViewById(R.id.bib_list);
		// A one-element array lets the anonymous observer update a count that the lambda below
		// reads. The observer is registered before the click so that every change the action makes
		// is counted.
		int[] changes = {0};
		view.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		actionDialog(list, item).findViewById(button).performClick();
		// choice is an index into the shelf picker, and a negative value means the button opens no
		// picker.
		if (choice >= 0) {
			chooseShelf(choice);
		}
		// a removed title leaves the list at once, then the list is read again
		waitFor(() -> changes[0] >= (button == R.id.action_private ? 1 : 2));
	}

	private static Dialog actionDialog(Activity list, int item) {
		ListView view = list.findViewById(R.id.bib_list);
		// The row's action view is built through the adapter with a null convertView and then
		// clicked. The latest dialog is polled until it is a showing ActionDialog, since an
		// earlier dialog can still be the latest for a while.
		view.getAdapter().getView(item, null, view).findViewById(R.id.bib_item_action).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static void chooseShelf(int choice) {
		// The latest alert dialog is the shelf picker opened by the previous click. The item is
		// chosen, then confirmed with the positive button.
		AlertDialog shelfDialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(shelfDialog).clickOnItem(choice);
		shelfDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Splash, Discover, the patron logged in, then the action bar's My shelves with its counts shown. */
	private static ShelvesMenuActivity openShelves(String card, String pin) {
		MainMenuActivity discover = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainMenuActivity.class);
		login(discover, card, pin);
		shadowOf(discover).clickMenuItem(R.id.default_menu_my_shelves);
		return waitForCounts(follow(discover, ShelvesMenuActivity.class));
	}

	private static ShelvesMenuActivity waitForCounts(ShelvesMenuActivity shelves) {
		// A count is blank before its first load and -1 during a reload, so the joined text is
		// polled until it starts with neither a space nor a minus sign.
		waitFor(() -> !counts(shelves).startsWith(" ") && !counts(shelves).startsWith("-"));
		return shelves;
	}

	private static View row(Activity shelves, int i) {
		// Rows are the list's direct children in order: 0, 1 and 2 hold the three shelves, and the
		// tests open In Progress at 1 and For Later at 2.
		return ((ViewGroup) shelves.findViewById(R.id.shelves_menu_list)).getChildAt(i);
	}

	private static String counts(Activity shelves) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			// Only the first three rows are read, giving a text such as "2 1 2".
			s.append(i > 0 ? " " : "").append(((TextView) row(shelves, i).findViewById(R.id.borrowing_menu_item_quantity)).getText());
		}
		return s.toString();
	}

	/** The titles a shelf list shows once loaded, joined by "; ". */
	private static String titles(Activity list) {
		ListView view = list.findViewById(R.id.bib_list);
		// A list that never gets a row can't satisfy this wait.
		waitFor(() -> view.getAdapter().getCount() > 0);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			TextView title = view.getAdapter().getView(i, null, view).findViewById(R.id.bib_item_title);
			// A row without a title view is the next-page row and is written as "(more)".
			s.append(i > 0 ? "; " : "").append(title == null ? "(more)" : title.getText());
		}
		return s.toString();
	}
}
