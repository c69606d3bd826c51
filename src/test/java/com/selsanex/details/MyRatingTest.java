package com.selsanex.details;

import static org.junit.Assert.assertEquals;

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
		((RatingBar) title.findViewById(R.id.my_rating_bar)).setRating(4);
		logInThroughDialog("21234000070001", "7001");
		String session = ApplicationManager.getInstance().getSessionManager().getSessionId();
		waitFor(() -> {
			try {
				return new BCApi().getBibRating(session, "1008") == 8; // the service's scale is twice the bar's
			} catch (Exception e) {
				return false;
			}
		});
		RatingBar reopened = open("1008", "Dracula").findViewById(R.id.my_rating_bar);
		waitFor(() -> reopened.getRating() == 4);
	}
}
