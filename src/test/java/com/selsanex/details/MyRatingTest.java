/*
 * Checks that rating a title without a session asks for a log-in first, stores the rating on the
 * server once logged in, and shows it again when the title is reopened.
 */
package com.selsanex.details;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.RatingBar;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.view.discover.BibMainActivity;

import org.junit.Test;

public class MyRatingTest extends DetailsTestBase {

	@Test
	public void ratingWithoutSessionLogsInFirstAndIsStored() throws Exception {
		BibMainActivity title = open("1008", "Dracula");
		RatingBar bar = title.findViewById(R.id.my_rating_bar);
		// The x point lies 70% across the bar's inner width, between the padding, which falls
		// inside the fourth of five equal star slots (60% to 80%).
		float fourthStar = bar.getPaddingLeft() + 0.7f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fourthStar, 1, 0)); // the reader taps the fourth star
		bar.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, fourthStar, 1, 0));
		logInThroughDialog("21234000070001", "7001");
		String session = ApplicationManager.getInstance().getSessionManager().getSessionId();
		// The rating is saved in the background after the log-in, so the service is polled, and a
		// failed call counts as not yet.
		waitFor(() -> {
			try {
				return new BCApi().getBibRating(session, "1008") == 8; // the service's scale is twice the bar's
			} catch (Exception e) {
				return false;
			}
		});
		RatingBar reopened = open("1008", "Dracula").findViewById(R.id.my_rating_bar);
		// Reopening loads the stored rating back, and the bar shows 8 of 10 as 4 stars.
		waitFor(() -> reopened.getRating() == 4);
	}
}
