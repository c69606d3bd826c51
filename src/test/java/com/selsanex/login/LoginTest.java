/*
 * Covers log-in, log-out, PIN recovery, registration and session expiry, reaching the More screen
 * by way of Splash and Discover. answer clicks a dialog button, waits for the message dialog that
 * is not the progress dialog, reads its message, then closes it. fetch talks to the server over
 * HttpURLConnection without following redirects, so the test can submit the registration form
 * itself and hand the redirect it gets back to the WebView's client.
 */
package com.selsanex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;

import com.selsanex.AppTestBase;
import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.PreferenceManager;
import com.selsanex.manager.SessionManager;
import com.selsanex.view.SplashActivity;
import com.selsanex.view.dialog.ForgotPinDialog;
import com.selsanex.view.dialog.LoginDialog;
import com.selsanex.view.discover.BibMainActivity;
import com.selsanex.view.discover.MainMenuActivity;
import com.selsanex.view.discover.UserRegistrationActivity;
import com.selsanex.view.more.MoreMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Log-in, log-out, forgot PIN, registration and the session check, from the app's start (Splash → Discover → More). */
public class LoginTest extends AppTestBase {

	private static SessionManager session() {
		return ApplicationManager.getInstance().getSessionManager();
	}

	private static MainMenuActivity discover() {
		return follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainMenuActivity.class);
	}

	private static MoreMenuActivity more() {
		MainMenuActivity discover = discover();
		// clickMenuItem on the shadow activity fires the options item, which starts More.
		shadowOf(discover).clickMenuItem(R.id.default_menu_more);
		return follow(discover, MoreMenuActivity.class);
	}

	/** More's log-in button opens the login dialog. */
	private static LoginDialog openLogin(MoreMenuActivity more) {
		more.findViewById(R.id.login_logout_button).performClick();
		// The cast takes the latest dialog to be the login dialog the button just opened.
		return (LoginDialog) ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** Clicks, waits for the message dialog the screen answers with, reads and closes it. */
	private static String answer(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
		// A ProgressDialog is also an AlertDialog and is shown while a request runs, so it is
		// skipped.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into "null" instead of throwing.
		String message = String.valueOf(shadowOf(shown).getMessage());
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting until the dialog is hidden keeps the next answer call from reading this same
		// dialog again.
		waitFor(() -> !shown.isShowing());
		return message;
	}

	@Test
	public void logInWithRememberMeThenLogOut() {
		MoreMenuActivity more = more();
		LoginDialog login = openLogin(more);
		type(login, R.id.username_barcode, "21234000080001");
		type(login, R.id.pin, "8001");
		// Ticking Remember me first shows a notice, which must be accepted before logging in.
		login.findViewById(R.id.remember_me).performClick();
		assertEquals(more.getString(R.string.remember_me_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		login.findViewById(R.id.login).performClick();
		waitFor(() -> session().getUser() != null);
		assertEquals("21234000080001", session().getBarcode());
		assertEquals("Lee Login", session().getUser().getDisplayName());
		assertFalse(login.isShowing());
		Button button = more.findViewById(R.id.login_logout_button);
		assertEquals(more.getString(R.string.log_out), button.getText());
		// the next log-in form is filled from the saved card and PIN
		assertEquals("8001", ((EditText) new LoginDialog(more).findViewById(R.id.pin)).getText().toString());

		button.performClick();
		// Logging out clears the session at once and removes the saved card and PIN from the
		// preferences.
		assertNull(session().getSessionId());
		assertEquals(more.getString(R.string.signed_out_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(more.getString(R.string.log_in), button.getText());
		PreferenceManager preferences = ApplicationManager.getInstance().getPreferenceManager();
		assertNull(preferences.getValue("username"));
		assertNull(preferences.getValue("password"));
	}

	@Test
	public void missingFieldsWrongPinAndTooManyAttempts() {
		MoreMenuActivity more = more();
		LoginDialog login = openLogin(more);
		// Both fields empty, then a card with no PIN, then a blank card with a PIN each get their
		// own message.
		assertEquals(more.getString(R.string.enter_credentials_message), answer(login, R.id.login));
		type(login, R.id.username_barcode, "21234000080002");
		assertEquals(more.getString(R.string.enter_pin_message), answer(login, R.id.login));
		type(login, R.id.username_barcode, " ");
		type(login, R.id.pin, "0000");
		assertEquals(more.getString(R.string.enter_username_message), answer(login, R.id.login));
		type(login, R.id.username_barcode, "21234000080002");
		// The loop runs four times, i from 1 to 4, so the fifth wrong PIN below gets the
		// too-many-attempts message instead.
		for (int i = 1; i < 5; i++) {
			assertEquals(more.getString(R.string.invalid_username_pin_message), answer(login, R.id.login));
		}
		assertEquals(more.getString(R.string.max_login_attempts), answer(login, R.id.login));
		assertNull(session().getSessionId());
	}

	@Test
	public void forgotPinIsSentOrRefused() {
		MoreMenuActivity more = more();
		openLogin(more).findViewById(R.id.forgot_pin).performClick();
		ForgotPinDialog forgot = (ForgotPinDialog) ShadowDialog.getLatestDialog();
		type(forgot, R.id.username_barcode, "21234000089999");
		// An unknown card is refused and the dialog stays open; a known card sends the PIN and
		// closes it.
		assertEquals(more.getString(R.string.invalid_forgot_pin), answer(forgot, R.id.send));
		type(forgot, R.id.username_barcode, "21234000080001");
		assertEquals(more.getString(R.string.forgot_pin_sent_message), answer(forgot, R.id.send));
		assertFalse(forgot.isShowing());
	}

	@Test
	public void unregisteredCardRegistersThenLogsIn() throws Exception {
		MoreMenuActivity more = more();
		LoginDialog login = openLogin(more);
		type(login, R.id.username_barcode, "21234000080003");
		type(login, R.id.pin, "8003");
		// A card with no account gets the register message, and registration then starts.
		assertEquals(more.getString(R.string.register_account_message), answer(login, R.id.login));
		UserRegistrationActivity registration = follow(more, UserRegistrationActivity.class);

		// the library's page, as the WebView shows it: the registration form, submitted
		WebView web = registration.findViewById(R.id.web_view);
		// The page the WebView loaded holds a form posting to the register path.
		assertTrue(fetch(shadowOf(web).getLastLoadedUrl(), null).contains("action='/user/register'"));
		// Posting the form returns the redirect's Location; handing that to the WebView client's
		// shouldOverrideUrlLoading finishes registration with RESULT_OK.
		String next = fetch("https://clevnet.selsanex.com/user/register",
				"name=21234000080003&user_pin=8003&display_name=Regi+Strant&email=regi@strant.example");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		assertTrue(registration.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());

		// Returning the registration's result to More makes it log in with the newly registered
		// card.
		shadowOf(more).receiveResult(registration.getIntent(), Activity.RESULT_OK, null);
		waitFor(() -> session().getUser() != null);
		assertEquals("Regi Strant", session().getUser().getDisplayName());
		assertFalse(login.isShowing());
	}

	/** A GET, or a form POST when a form is given: the page, or where it redirects to. */
	private static String fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// With redirects off, a 302 answer is seen here and its Location header is returned.
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The body is read before the code is checked and is dropped on a 302; a 4xx or 5xx
			// answer makes getInputStream throw, so fetch throws too.
			return c.getResponseCode() == 302 ? c.getHeaderField("Location") : page;
		}
	}

	@Test
	public void timedOutSessionAsksForLogIn() throws Exception {
		MainMenuActivity discover = discover();
		Gallery gallery = discover.findViewById(R.id.main_menu_gallery);
		waitFor(() -> gallery.getAdapter().getCount() > 0);
		gallery.performItemClick(null, 0, 0);
		BibMainActivity bib = follow(discover, BibMainActivity.class);
		login(bib, "21234000080004", "8004"); // the stand-in times this patron's sessions out after a second
		// Sleeping longer than a second lets the session time out before the next action.
		Thread.sleep(1500);

		// an action answered with SESSION_TIMED_OUT shows the login dialog
		bib.findViewById(R.id.button_plus).performClick();
		// Add to shelf asks for confirmation first; accepting it sends the request that the server
		// answers as timed out.
		ShadowDialog.getLatestDialog().findViewById(R.id.action_add_to_shelf).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(bib.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());

		// the next screen's resume checks the session, and clears it
		ShadowToast.reset();
		shadowOf(bib).clickMenuItem(R.id.default_menu_more);
		MoreMenuActivity more = follow(bib, MoreMenuActivity.class);
		// Resuming More checks the session with the server and clears the session id once it is
		// found expired.
		waitFor(() -> session().getSessionId() == null);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(more.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
		assertTrue(openLogin(more).isShowing());
	}
}
