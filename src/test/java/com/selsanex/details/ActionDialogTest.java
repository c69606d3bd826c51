/*
 * Tests the action dialog on a title's screen. They cover a hold that logs in first and is stored
 * at the chosen pickup branch, a hold the service refuses, and a hold attempted offline with no
 * cached branches. They also check that adding to a shelf swaps in the move action, and that a
 * downloadable format turns the hold button into a download link.
 */
package com.selsanex.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCHold;
import com.selsanex.api.Bib;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.view.discover.BibMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class ActionDialogTest extends DetailsTestBase {

	@Test
	public void holdWithoutSessionLogsInThenHoldsAtTheChosenBranch() throws Exception {
		BibMainActivity title = open("1023", "graphic");
		action(title, R.id.action_hold);
		choose(2); // East Branch, Main Library, West Park Branch
		// Login happens after the branch choice, and the hold then goes through with that branch.
		logInThroughDialog("21234000070002", "7002");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("A hold has been placed on \"Treasure Island\".", ShadowToast.getTextOfLatestToast());
		// The hold is read back from the API with the new session to confirm its title and pickup
		// branch.
		BCHold hold = new BCApi().getHolds(ApplicationManager.getInstance().getSessionManager().getSessionId(), true, 0, 10)
				.getBcObjects().get(0);
		assertEquals("1023 West Park Branch", hold.getBcId() + " " + hold.getPickupBranch());
	}

	@Test
	public void holdTheServiceRefusesShowsItsMessage() throws Exception {
		BibMainActivity title = open("1023", "graphic");
		action(title, R.id.action_hold);
		choose(2);
		logInThroughDialog("21234000070004", "7004"); // holds the title already
		assertEquals("You already have a hold on this item.", message());
	}

	@Test
	public void holdWhileTheBranchesCanNotLoadSaysSo() throws Exception {
		// The title is found by search and shared before the screen starts directly with an empty
		// intent.
		for (Bib bib : new BCApi().search("graphic", 0, 10, new ArrayList<>()).getBcObjects()) {
			if (bib.getBcId().equals("1023")) {
				ApplicationManager.getInstance().getNavigationManager().setSharedObject(bib);
			}
		}
		ApplicationManager.getInstance().getCacheManager().clearCache();
		networkDown(true); // offline, and no branches cached: the title's screen has none to offer
		BibMainActivity title = start(BibMainActivity.class, new Intent());
		action(title, R.id.action_hold);
		waitFor(() -> title.getString(R.string.no_internet_server).equals(message())); // the progress closes
	}

	@Test
	public void addToShelf() throws Exception {
		BibMainActivity title = open("1016", "Treasure");
		login(title, "21234000070003", "7003");
		action(title, R.id.action_add_to_shelf);
		choose(1); // In Progress
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("\"Treasure Island\" has been added to your In Progress shelf.", ShadowToast.getTextOfLatestToast());
		// Once shelved, reopening the actions hides add-to-shelf and shows move-to.
		title.findViewById(R.id.button_plus).performClick();
		Dialog actions = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, actions.findViewById(R.id.action_add_to_shelf).getVisibility());
		assertEquals(View.VISIBLE, actions.findViewById(R.id.action_move_to).getVisibility());
	}

	@Test
	public void downloadableFormatOffersItsDownloadLink() throws Exception {
		BibMainActivity title = open("1002", "Pride");
		title.findViewById(R.id.button_plus).performClick();
		// For this format the hold button is relabeled Download and opens the download link in a
		// view intent.
		Button download = ShadowDialog.getLatestDialog().findViewById(R.id.action_hold);
		assertEquals("Download", download.getText().toString());
		download.performClick();
		Intent view = shadowOf(title).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://library.example/download/1002", view.getAction() + " " + view.getDataString());
	}
}
