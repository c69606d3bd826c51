/*
 * Checks the refine screen on four lists: search results, recent arrivals, just ordered and the
 * For Later shelf. pick opens refine from a list, selects a spinner value and returns the list of
 * the same class that refine opens in its place. The row helpers count, found, rows and titles
 * come from SearchTest. An applied filter shows on the refine screen and can be deleted to widen
 * the list again, and a facet value can also be chosen from a separate list of values.
 */
package com.selsanex.search;

import static com.selsanex.search.SearchTest.count;
import static com.selsanex.search.SearchTest.found;
import static com.selsanex.search.SearchTest.rows;
import static com.selsanex.search.SearchTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsanex.AppTestBase;
import com.selsanex.R;
import com.selsanex.view.discover.JustOrderedActivity;
import com.selsanex.view.discover.RecentArrivalsActivity;
import com.selsanex.view.discover.RefineActivity;
import com.selsanex.view.discover.RefineListActivity;
import com.selsanex.view.search.SearchActivity;
import com.selsanex.view.shelves.ShelvesForLaterActivity;

import org.junit.Test;

import java.util.List;

public class RefineTest extends AppTestBase {

	/** Opens refine from the list, picks the value at a spinner's position and follows to the list it re-runs. */
	private static <T extends Activity> T pick(T list, int spinner, int position, String value) {
		list.findViewById(R.id.refine_button).performClick();
		RefineActivity refine = follow(list, RefineActivity.class);
		Spinner values = refine.findViewById(spinner);
		// Spinner labels carry the number of matching items, e.g. "Audiobook (1)" at position 1.
		// Checking the label first means a change in spinner order fails here instead of filtering
		// by the wrong value.
		assertEquals(value, values.getItemAtPosition(position));
		// the choice the spinner reports (Robolectric's setSelection would report it twice)
		values.getOnItemSelectedListener().onItemSelected(values, null, position, position);
		@SuppressWarnings("unchecked")
		T narrowed = (T) follow(refine, list.getClass());
		return narrowed;
	}

	@Test
	public void refineSearch() {
		SearchActivity search = start(SearchActivity.class, new Intent());
		SearchTest.search(search, "moby dick");
		// Lists fill asynchronously, so row counts are polled before anything is read, and "moby
		// dick" gives two rows.
		waitFor(() -> count(search) == 2);
		SearchActivity audiobooks = pick(search, R.id.format_spinner, 1, "Audiobook (1)");
		waitFor(() -> count(audiobooks) == 1);
		assertEquals("1 items found", found(audiobooks));
		// A details row ends with the format and the year, so the audiobook filter shows in the
		// remaining item's details.
		assertTrue(rows(audiobooks, R.id.bib_item_details).get(0).endsWith("(Audiobook - 2015)"));
		// the applied filter shows in refine, and deleting it widens the list again
		audiobooks.findViewById(R.id.refine_button).performClick();
		RefineActivity refine = follow(audiobooks, RefineActivity.class);
		// The filter block is visible only while a filter is applied, and it names the chosen
		// value without its count.
		assertEquals(View.VISIBLE, refine.findViewById(R.id.refine_filter_block).getVisibility());
		assertEquals("Audiobook", ((TextView) refine.findViewById(R.id.refine_filter_name)).getText().toString());
		refine.findViewById(R.id.refine_button_delete).performClick();
		SearchActivity all = follow(refine, SearchActivity.class);
		waitFor(() -> count(all) == 2);
		assertEquals("2 items found", found(all));
	}

	@Test
	public void refineOtherLists() {
		RecentArrivalsActivity arrivals = start(RecentArrivalsActivity.class, new Intent());
		// count > 0 only waits for the first load. The exact rows are checked after the filter.
		waitFor(() -> count(arrivals) > 0);
		// Position 3 of the audience spinner is "Teen (2)", and the two titles after filtering
		// match that count.
		RecentArrivalsActivity teen = pick(arrivals, R.id.audience_spinner, 3, "Teen (2)");
		waitFor(() -> count(teen) > 0);
		assertEquals(List.of("Treasure Island", "Little Women"), titles(teen));

		// Just ordered, through a facet row and its list of values
		JustOrderedActivity ordered = start(JustOrderedActivity.class, new Intent());
		waitFor(() -> count(ordered) == 2);
		ordered.findViewById(R.id.refine_button).performClick();
		RefineActivity refine = follow(ordered, RefineActivity.class);
		// The content option opens RefineListActivity with the facet's values. Clicking the first
		// value opens the filtered just-ordered list straight from that screen.
		refine.findViewById(R.id.content_option).performClick();
		RefineListActivity content = follow(refine, RefineListActivity.class);
		ListView values = content.findViewById(R.id.refine_filters_list);
		values.performItemClick(null, 0, 0);
		JustOrderedActivity fiction = follow(content, JustOrderedActivity.class);
		waitFor(() -> count(fiction) > 0);
		assertEquals(List.of("The Time Machine"), titles(fiction));

		// Shelves need a logged-in patron, so login comes before the For Later list is started.
		login(arrivals, "21234000000001", "1234");
		ShelvesForLaterActivity later = start(ShelvesForLaterActivity.class, new Intent());
		waitFor(() -> count(later) == 2);
		ShelvesForLaterActivity audio = pick(later, R.id.format_spinner, 1, "Audiobook (1)");
		waitFor(() -> count(audio) > 0);
		assertEquals(List.of("The War of the Worlds"), titles(audio));
	}
}
