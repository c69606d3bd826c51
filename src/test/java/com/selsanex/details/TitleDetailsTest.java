/*
 * Checks what a title's details screen shows and where each part leads: the header fields and
 * average rating, the counts of the community sections, the screen each section opens, the
 * contents and full-record menu, and the large cover. Titles are opened either through open from
 * DetailsTestBase or from a Discover cover. Parts of the screen load separately, so each test
 * waits for the view whose visibility marks the load it needs before reading texts.
 */
package com.selsanex.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.view.SplashActivity;
import com.selsanex.view.discover.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class TitleDetailsTest extends DetailsTestBase {

	@Test
	public void discoverCoverOpensTheTitlesDetails() {
		MainMenuActivity discover = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainMenuActivity.class);
		Gallery gallery = discover.findViewById(R.id.main_menu_gallery);
		waitFor(() -> discover.findViewById(R.id.gallery_progress).getVisibility() == View.GONE);
		int position = 0;
		// The cover for id 1001 is found by its id, not by a fixed gallery position; if no cover
		// has that id, get runs past the end and throws.
		while (!discover.movies.get(position).getBcId().equals("1001")) {
			position++;
		}
		gallery.performItemClick(null, position, position);
		BibMainActivity title = follow(discover, BibMainActivity.class);
		// The cover and the comments come from separate loads, so both must be visible before the
		// texts are read.
		waitFor(() -> title.findViewById(R.id.bib_item_image).getVisibility() == View.VISIBLE
				&& title.findViewById(R.id.comments_list).getVisibility() == View.VISIBLE);
		assertEquals("Pride and Prejudice", text(title, R.id.bib_item_title));
		assertEquals("Austen, Jane\n(Book - 2003)\neng", text(title, R.id.bib_item_details));
		assertTrue(text(title, R.id.bib_item_description).startsWith("Elizabeth Bennet meets"));
		assertEquals("FIC AUSTEN", text(title, R.id.bib_item_code));
		assertEquals("Available in some locations", text(title, R.id.bib_item_status));
		// Half of the 8.5 average is 4.25, and the bar shows 4 stars.
		assertEquals(4f, ((RatingBar) title.findViewById(R.id.bib_item_ratingbar)).getRating(), 0); // average 8.5 of 10
		assertEquals("2 1 1", text(title, R.id.comments_size) + " " + text(title, R.id.summaries_size) + " "
				+ text(title, R.id.quotations_size));
		// This title has no age entries, so its section stays hidden.
		assertEquals(View.GONE, title.findViewById(R.id.age_list).getVisibility());
	}

	@Test
	public void communityScreensListTheTitlesEntries() throws Exception {
		BibMainActivity title = open("1008", "Dracula");
		waitFor(() -> title.findViewById(R.id.videos_list).getVisibility() == View.VISIBLE);
		// Each row gives a section's view, the screen it opens, that screen's number of entries
		// and the text of its first entry.
		Object[][] sections = {
				{R.id.comments_list, CommentsActivity.class, 2, "Lugosi owns every frame."},
				{R.id.summaries_list, SummariesActivity.class, 2, "Renfield travels to Transylvania and brings the Count to London."},
				{R.id.quotations_list, QuotationsActivity.class, 1, "I never drink... wine."},
				{R.id.age_list, AgesActivity.class, 2, "13 - 18"},
				{R.id.notices_list, NoticesActivity.class, 2, "Frightening scenes"},
				{R.id.videos_list, VideosActivity.class, 2, "https://library.example/videos/dracula-trailer"}};
		for (Object[] section : sections) {
			title.findViewById((Integer) section[0]).performClick();
			@SuppressWarnings("unchecked")
			Activity screen = follow(title, (Class<Activity>) section[1]);
			ViewGroup entries = screen.findViewById(R.id.contents_list);
			// The assertion message names the screen class, so a wrong count shows which section
			// it came from.
			assertEquals(section[1].toString(), section[2], entries.getChildCount());
			assertEquals(section[3], text(entries.getChildAt(0), R.id.content_text));
		}
	}

	@Test
	public void aQuotationAndANoticeWithoutTextAreCounted() throws Exception {
		BibMainActivity title = open("1014", "Bread");
		waitFor(() -> title.findViewById(R.id.notices_list).getVisibility() == View.VISIBLE);
		// The single quotation and notice are counted even though they carry no text.
		assertEquals("1 1", text(title, R.id.quotations_size) + " " + text(title, R.id.notices_size));
	}

	@Test
	public void pullToRefreshShowsEachEntryOnce() throws Exception {
		BibMainActivity title = open("1001", "Pride");
		ViewGroup comments = title.findViewById(R.id.comments_list);
		waitFor(() -> comments.getVisibility() == View.VISIBLE);
		// A refresh after the first load must replace the comments, not add to them; awaitTasks
		// returns true once the background tasks have finished.
		title.onRefresh();
		assertTrue(awaitTasks());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1 + 2, comments.getChildCount()); // the header, then the two comments
	}

	@Test
	public void aReadersNoticeListsEachOfItsAdvisoriesOnce() throws Exception {
		BibMainActivity title = open("1018", "Nosferatu");
		waitFor(() -> title.findViewById(R.id.notices_list).getVisibility() == View.VISIBLE);
		// One reader's notice with three advisories counts as three entries, each listed once
		// below.
		assertEquals("3", text(title, R.id.notices_size));
		title.findViewById(R.id.notices_list).performClick();
		ViewGroup entries = follow(title, NoticesActivity.class).findViewById(R.id.contents_list);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < entries.getChildCount(); i++) {
			shown.add(text(entries.getChildAt(i), R.id.content_text));
		}
		assertEquals("[Graphic violence, Frightening scenes, Other]", shown.toString());
	}

	@Test
	public void contentsAndFullRecord() throws Exception {
		BibMainActivity title = open("1005", "Sherlock Holmes adventures");
		ListView menu = title.findViewById(R.id.bib_menu_list);
		menu.performItemClick(null, 0, 0);
		ViewGroup contents = follow(title, ContentsActivity.class).findViewById(R.id.bib_contents_list);
		// With 12 stories and 11 dividers, the children run from index 0 to 22.
		assertEquals(12 + 11, contents.getChildCount()); // the stories with dividers between them
		// Child 22 is the last child, so this is the twelfth story.
		assertEquals("The Copper Beeches", ((TextView) contents.getChildAt(22)).getText().toString());
		menu.performItemClick(null, 1, 1);
		ViewGroup record = follow(title, FullRecordActivity.class).findViewById(R.id.full_record_list);
		List<String> fields = new ArrayList<>();
		// Stepping by 2 skips the divider after each field.
		for (int i = 0; i < record.getChildCount(); i += 2) {
			fields.add(text(record.getChildAt(i), R.id.record_name) + ": " + text(record.getChildAt(i), R.id.record_value));
		}
		assertEquals("[Publisher: Oxford University Press, Pages: 336, Series: Sherlock Holmes, ISBN: 9798000001851, Language: eng]",
				fields.toString());
	}

	@Test
	public void coverOpensTheLargeImage() throws Exception {
		BibMainActivity title = open("1005", "Sherlock Holmes adventures");
		title.findViewById(R.id.bib_item_image).performClick();
		BookCoverActivity cover = follow(title, BookCoverActivity.class);
		// The cover screen's content view holds the ImageView as its first child.
		ImageView image = (ImageView) ((ViewGroup) cover.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> image.getDrawable() != null);
		// The drawable's width equals the display width, so the cover is shown scaled to the
		// screen.
		assertEquals(cover.getWindowManager().getDefaultDisplay().getWidth(), image.getDrawable().getIntrinsicWidth());
	}
}
