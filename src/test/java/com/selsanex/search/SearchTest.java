/*
 * Covers keyword search: results appearing, paging to further rows, a blank field, a query with no
 * matches, and searching by a scanned code. The static helpers read the bib_list view through its
 * adapter and are shared with RefineTest, and search types a keyword and presses the search
 * button. Results arrive asynchronously, so each test polls row counts with waitFor before
 * checking titles and the "items found" text.
 */
package com.selsanex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanex.AppTestBase;
import com.selsanex.R;
import com.selsanex.view.SplashActivity;
import com.selsanex.view.discover.MainMenuActivity;
import com.selsanex.view.search.SearchActivity;
import com.selsanex.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppTestBase {

	/** A text of each row the list shows (its title, or its details), "more" for the next-page row. */
	static List<String> rows(Activity activity, int id) {
		ListView list = activity.findViewById(R.id.bib_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView text = list.getAdapter().getView(i, null, list).findViewById(id);
			// "more" stands in for a missing TextView, not for the row's own text.
			rows.add(text == null ? "more" : text.getText().toString());
		}
		return rows;
	}

	/** The rows of the list, the next-page row included. */
	static int count(Activity activity) {
		return ((ListView) activity.findViewById(R.id.bib_list)).getAdapter().getCount();
	}

	static List<String> titles(Activity activity) {
		return rows(activity, R.id.bib_item_title);
	}

	static String found(Activity activity) {
		return ((TextView) activity.findViewById(R.id.items_found)).getText().toString();
	}

	static void search(SearchActivity search, String keyword) {
		((EditText) search.findViewById(R.id.search_field)).setText(keyword);
		search.findViewById(R.id.search_button).performClick();
	}

	@Test
	public void keywordSearch() {
		MainMenuActivity discover = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainMenuActivity.class);
		shadowOf(discover).clickMenuItem(R.id.default_menu_search);
		SearchActivity search = follow(discover, SearchActivity.class);
		assertEquals(View.GONE, search.findViewById(R.id.scan_button).getVisibility()); // no camera
		search(search, "moby dick");
		// Two rows with no next-page row means both matches fit on one page.
		waitFor(() -> count(search) == 2);
		assertEquals("2 items found", found(search));
		assertEquals(List.of("Moby-Dick", "Moby-Dick"), titles(search));
		// the keyboard's search action; 12 matches: a page of 10 and the row loading the next
		EditText field = search.findViewById(R.id.search_field);
		field.setText("fiction");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Ten results plus the row that loads the next page give 11 rows.
		waitFor(() -> count(search) == 11);
		assertEquals("more", titles(search).get(10));
		ListView list = search.findViewById(R.id.bib_list);
		// Clicking position 10, the next-page row, loads the rest. Once nothing is left to load,
		// the row count equals the number found and no "more" row remains.
		list.performItemClick(null, 10, 10);
		waitFor(() -> count(search) > 11);
		assertEquals(count(search) + " items found", found(search));
		assertFalse(titles(search).contains("more"));
	}

	@Test
	public void noMatchAndEmptyField() throws InterruptedException {
		SearchActivity search = start(SearchActivity.class, new Intent());
		search(search, "  ");
		for (int i = 0; i < 20; i++) { // an empty field sends nothing: no answer comes
			// Between pauses the main looper is idled so that any queued reply would be handled.
			// Twenty rounds of 25 ms give half a second.
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// No dialog and an empty found text show that no search was made.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("", found(search));
		search(search, "zebra");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("0 items found", found(search));
		// The alert's custom view is a TextView holding the no-matches message.
		TextView message = (TextView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		assertEquals(search.getString(R.string.no_direct_matches_message), message.getText().toString());
	}

	@Test
	public void scanToSearch() {
		// Registering one camera makes the scan button visible, while without a camera it is GONE,
		// as keywordSearch checks.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		SearchActivity search = start(SearchActivity.class, new Intent());
		View scan = search.findViewById(R.id.scan_button);
		assertEquals(View.VISIBLE, scan.getVisibility());
		scan.performClick();
		// The scan is started for a result, so its intent is read from the started-for-result
		// record and handed back later with receiveResult.
		Intent intent = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals("com.selsanex.zxing.client.android.SCAN", intent.getAction());
		// The scanner is started with that same intent. Typing a code into its edit field and
		// pressing button1 sets its result, which is then delivered to the search screen by hand.
		CaptureActivity scanner = start(CaptureActivity.class, intent);
		((EditText) scanner.findViewById(android.R.id.edit)).setText("9798000002599");
		scanner.findViewById(android.R.id.button1).performClick();
		shadowOf(search).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		// The scanned number is searched and gives a single match.
		waitFor(() -> count(search) == 1);
		assertEquals(List.of("Frankenstein"), titles(search));
	}
}
