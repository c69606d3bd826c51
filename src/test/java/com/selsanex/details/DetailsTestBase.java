package com.selsanex.details;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selsanex.AppTestBase;
import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.Bib;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.view.dialog.LoginDialog;
import com.selsanex.view.discover.BibMainActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Opens a title's details and answers the dialogs on them, as a reader does. */
abstract class DetailsTestBase extends AppTestBase {

	/** Opens the title as a search result row does: the row's Bib handed on by the NavigationManager. */
	static BibMainActivity open(String id, String keyword) throws Exception {
		// Only the first ten results are looked at. If the id is not among them, whatever was
		// shared before stays, and that title opens.
		for (Bib bib : new BCApi().search(keyword, 0, 10, new ArrayList<>()).getBcObjects()) {
			if (bib.getBcId().equals(id)) {
				ApplicationManager.getInstance().getNavigationManager().setSharedObject(bib);
			}
		}
		// The intent is empty: the title comes only from the NavigationManager.
		BibMainActivity activity = start(BibMainActivity.class, new Intent());
		// The cover showing is taken as the sign that the details have loaded.
		waitFor(() -> activity.findViewById(R.id.bib_item_image).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** Logs in through the login dialog the app shows, and waits for the session. */
	static void logInThroughDialog(String card, String pin) {
		// Both checks are needed: an earlier dialog may still be the latest, or the login dialog
		// may not be showing yet.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.username_barcode)).setText(card);
		((EditText) dialog.findViewById(R.id.pin)).setText(pin);
		dialog.findViewById(R.id.login).performClick();
		// Returns only once a user is set, since callers read the session right after.
		waitFor(() -> ApplicationManager.getInstance().getSessionManager().getUser() != null);
	}

	/** Picks an item of the list dialog showing and presses its Done button. */
	static void choose(int index) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// index counts from 0, in the order the dialog lists its items.
		dialog.getListView().performItemClick(null, index, index);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Waits for a message dialog (not the progress one) and gives its message. */
	static String message() {
		// The progress dialog is an AlertDialog too. Without this check its text would be
		// returned.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Clicks a button of the action dialog the plus button opens. */
	static void action(BibMainActivity activity, int button) {
		activity.findViewById(R.id.button_plus).performClick();
		// The action dialog is taken to be the latest one as soon as the plus button is clicked.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
