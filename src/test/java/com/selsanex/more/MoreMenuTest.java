/*
 * Exercises More and what its buttons open: the library card behind a login, the help page, the
 * privacy, terms and feedback intents, the settings screen with its version, account link and
 * branch row, the cache sizes and clearing, and three screens started directly. more() is shared
 * with CrashAndAnalyticsTest and goes from splash through Discover to the action bar's More item.
 * click finds buttons by their shown text through a depth-first walk of the view tree. barcode
 * waits for the card's image before returning its bitmap, and accountLink reads the first URL span
 * of the settings' account text.
 */
package com.selsanex.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanex.AppTestBase;
import com.selsanex.R;
import com.selsanex.async.LoginTask;
import com.selsanex.barcode.BarcodeFactory;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.view.SplashActivity;
import com.selsanex.view.WebActivity;
import com.selsanex.view.dialog.LoginDialog;
import com.selsanex.view.discover.MainMenuActivity;
import com.selsanex.view.more.MoreBarcodeActivity;
import com.selsanex.view.more.MoreBranchSettingsActivity;
import com.selsanex.view.more.MoreCacheSettingsActivity;
import com.selsanex.view.more.MoreConnectMenuActivity;
import com.selsanex.view.more.MoreHelpActivity;
import com.selsanex.view.more.MoreLanguageSettingsActivity;
import com.selsanex.view.more.MoreLoginSettingsActivity;
import com.selsanex.view.more.MoreMenuActivity;
import com.selsanex.view.more.MoreSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** More (the action bar's More, from the app's start) and the screens and pages its buttons open. */
public class MoreMenuTest extends AppTestBase {

	/**
	 * Each call builds a new splash screen, so every caller gets a More reached through a fresh
	 * Discover.
	 */
	static MoreMenuActivity more() {
		MainMenuActivity discover = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainMenuActivity.class);
		shadowOf(discover).clickMenuItem(R.id.default_menu_more);
		return follow(discover, MoreMenuActivity.class);
	}

	/** Clicks the button showing the text (More's buttons are wired by android:onClick). */
	private static void click(Activity activity, String text) {
		click(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Every TextView, buttons included, whose text equals text exactly is clicked, so a text shown
	 * on two views clicks both. A text found nowhere clicks nothing and raises no error here.
	 */
	private static void click(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				click(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	private static Bitmap barcode(MoreBarcodeActivity card) {
		ImageView image = card.findViewById(R.id.barcode_image);
		// The image is filled asynchronously, so this polls until a drawable exists. The cast then
		// assumes that drawable is a BitmapDrawable.
		waitFor(() -> image.getDrawable() != null);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/**
	 * Native graphics mode gives Bitmap.sameAs real pixels to compare, so the drawn code can be
	 * matched against one built directly by BarcodeFactory.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void libraryCardAsksForLogInThenDrawsThePatronsCodabar() {
		MoreMenuActivity more = more();
		TextView logInOut = more.findViewById(R.id.login_logout_button);
		assertEquals(more.getString(R.string.log_in), logInOut.getText().toString());
		// While logged out, the card button opens a LoginDialog instead of the card screen. Once
		// the login finishes, the card screen opens and the More button's label turns to log out.
		click(more, "My Library Card");
		LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.username_barcode)).setText("21234000000002");
		((EditText) login.findViewById(R.id.pin)).setText("5678");
		login.findViewById(R.id.login).performClick();
		MoreBarcodeActivity card = follow(more, MoreBarcodeActivity.class);
		assertEquals(more.getString(R.string.log_out), logInOut.getText().toString());
		Bitmap drawn = barcode(card);
		// Pixel equality with a Codabar bitmap of the same size and number shows that number was
		// drawn. The second check rules out both bitmaps being blank.
		assertTrue(drawn.sameAs(BarcodeFactory.createBarcodeBitmap(drawn.getWidth(), drawn.getHeight(), "21234000000002", "TYPE_CODABAR")));
		assertFalse(drawn.sameAs(Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), drawn.getConfig())));
	}

	@Test
	public void loggedOutAndOfflineTheCardShowsTheLastBarcode() throws Exception {
		login(more(), "21234000000002", "5678");
		resetApplicationManager(); // the app starts again, offline: only what it saved is left
		// With no active network the service can't be reached, so the card screen must rely on
		// what the first run saved under "lastBarcode".
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MoreMenuActivity more = more();
		click(more, "My Library Card");
		// The number stored by the first run's login is still there after resetApplicationManager,
		// so it was persisted rather than held in memory.
		assertEquals("21234000000002", ApplicationManager.getInstance().getPreferenceManager().getValue("lastBarcode"));
		assertTrue(barcode(follow(more, MoreBarcodeActivity.class)) != null);
	}

	@Test
	public void aBarcodeCodabarCannotEncodeIsReportedInvalid() {
		MoreMenuActivity more = more();
		// The login succeeds, but the number it leads to can't be drawn as Codabar. The toast
		// shows the error message followed by the rejected value in parentheses.
		login(more, "21234000120001", "1201");
		click(more, "My Library Card");
		// Waiting on the image means the toast is read only after the card screen has finished its
		// attempt to draw.
		barcode(follow(more, MoreBarcodeActivity.class));
		assertEquals(more.getString(R.string.errors_invalid_barcode) + " (CLEV-120001)", ShadowToast.getTextOfLatestToast());
		// Code 39, which cards of other libraries carry, reads lower case as upper case
		assertNotNull(BarcodeFactory.createBarcodeBitmap(300, 600, "clev-120001", "TYPE_CODE39"));
	}

	@Test
	public void helpShowsTheAppsNameAndTheCssOfTheLibrarysSettings() {
		MoreMenuActivity more = more();
		click(more, "Help");
		MoreHelpActivity help = follow(more, MoreHelpActivity.class);
		// The help page is loaded as data with a base URL, so its HTML can be read straight from
		// the shadow WebView. The checks show the app-name placeholder was replaced and CSS rules
		// were added from the library's settings.
		String page = shadowOf((WebView) help.findViewById(R.id.html_view)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<h1>CLEVNET Help</h1>"));
		assertFalse(page.contains("%%APP_NAME%%"));
		// a US library whose app renews and has the scanner
		assertTrue(page.contains("*[audience=US] {display:inline}"));
		assertTrue(page.contains("*[otherprops=renew_enabled] {display:inline}\n"));
		assertTrue(page.contains("*[otherprops=patron_barcode] {display:block}"));
	}

	@Test
	public void privacyTermsAndFeedbackGoToTheLibrary() {
		MoreMenuActivity more = more();
		click(more, "Privacy Policy");
		// getNextStartedActivity removes the intent it returns, so the three checks read the three
		// started intents in click order.
		assertEquals("http://library.example/info/privacy?locale=en", shadowOf(more).getNextStartedActivity().getDataString());
		click(more, "Terms of Use");
		assertEquals("http://library.example/info/terms?locale=en", shadowOf(more).getNextStartedActivity().getDataString());
		click(more, "Send Feedback");
		// The started intent wraps the email intent under EXTRA_INTENT, as a chooser intent does.
		Intent email = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		// The scheme and scheme-specific part are joined back so the whole mailto address is
		// compared in one assertion.
		assertEquals("mailto:feedback@library.example", email.getScheme() + ":" + email.getData().getSchemeSpecificPart());
		assertEquals("CLEVNET Feedback (build 370)", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void settingsShowVersionRowsAndTheAccountPage() {
		MoreMenuActivity more = more();
		click(more, "Settings");
		MoreSettingsActivity settings = follow(more, MoreSettingsActivity.class);
		assertEquals("CLEVNET 3.7 (build: 370; Android)", ((TextView) settings.findViewById(R.id.versionLabel)).getText().toString());
		assertEquals("https://library.example/user/account", accountLink(settings));
		ListView branch = settings.findViewById(R.id.branch_menu_list);
		// The first branch row is built through the adapter with no convertView so its label can
		// be read. Clicking position 0 must then open the branch settings screen.
		assertEquals(settings.getString(R.string.mobile_preferred_branch),
				((TextView) branch.getAdapter().getView(0, null, branch).findViewById(R.id.more_menu_item_text)).getText().toString());
		branch.performItemClick(null, 0, 0);
		follow(settings, MoreBranchSettingsActivity.class);
	}

	@Test
	public void aRememberedCardAndPinOpenTheAccountThroughTheLogInPage() {
		MoreMenuActivity more = more();
		// The login runs as a LoginTask rather than through the dialog. It finishes
		// asynchronously, so the test waits for the session's user.
		new LoginTask("21234000000002", "5678", more, true, null).execute();
		waitFor(() -> ApplicationManager.getInstance().getSessionManager().getUser() != null);
		click(more, "Settings");
		MoreSettingsActivity settings = follow(more, MoreSettingsActivity.class);
		assertEquals("https://library.example/user/account", accountLink(settings)); // no card or PIN in the link
		settings.findViewById(R.id.additional_settings).performClick();
		Intent web = shadowOf(settings).getNextStartedActivity(); // the app's web page logs in with a POST
		// The page opens in the app's own WebActivity, with the plain account URL as its "url"
		// extra.
		assertEquals(WebActivity.class.getName() + " https://library.example/user/account",
				web.getComponent().getClassName() + " " + web.getStringExtra("url"));
	}

	private static String accountLink(MoreSettingsActivity settings) {
		TextView text = settings.findViewById(R.id.additional_settings);
		// Only the first URLSpan is read, and text without any link would throw
		// ArrayIndexOutOfBoundsException here.
		return ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL();
	}

	@Test
	public void cacheShowsItsSizesAndClearEmptiesThem() throws Exception {
		MoreMenuActivity more = more();
		// on the disk: what a web page left (the app's answers are kept in memory)
		File web = new File(more.getCacheDir(), "webview");
		assertTrue(web.mkdirs());
		// A 3072-byte file in the "webview" folder under the cache directory is what makes the
		// disk row read "3 kB".
		Files.write(new File(web, "page").toPath(), new byte[3072]);
		click(more, "Settings");
		MoreSettingsActivity settings = follow(more, MoreSettingsActivity.class);
		((ListView) settings.findViewById(R.id.cache_menu_list)).performItemClick(null, 0, 0);
		MoreCacheSettingsActivity cache = follow(settings, MoreCacheSettingsActivity.class);
		TextView memory = cache.findViewById(R.id.memory_cache_size);
		TextView disk = cache.findViewById(R.id.disk_cache_size);
		// Memory is only checked to be non-zero because its size after start isn't fixed. Clearing
		// runs asynchronously, so the memory row is polled before the disk row is read.
		assertNotEquals("0 kB", memory.getText().toString());
		assertEquals("3 kB", disk.getText().toString());
		cache.findViewById(R.id.button_clear_cache).performClick();
		waitFor(() -> "0 kB".contentEquals(memory.getText()));
		assertEquals("0 kB", disk.getText().toString());
	}

	@Test
	public void loginLanguageAndConnectScreensOpenWhenStarted() {
		for (Class<? extends Activity> screen : Arrays.asList(MoreLoginSettingsActivity.class, MoreLanguageSettingsActivity.class,
				MoreConnectMenuActivity.class)) {
			// Each screen is started with an explicit intent and no extras. isFinishing being
			// false means it stayed open without them.
			assertFalse(start(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).isFinishing());
		}
	}
}
