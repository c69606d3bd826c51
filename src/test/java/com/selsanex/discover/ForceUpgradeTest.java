/*
 * Checks that when the server demands an upgrade for the running version, the splash shows the
 * upgrade message, starts no other screen, and its button opens this app's store page. Before the
 * splash is built, the test swaps ApplicationManager's private networkManager field, by
 * reflection, for a NetworkManager that asks for client info under version 3.5. Everything else
 * goes through the normal NetworkManager code.
 */
package com.selsanex.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selsanex.AppTestBase;
import com.selsanex.BuildConfig;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.NetworkManager;
import com.selsanex.view.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xml.sax.ContentHandler;

import java.lang.reflect.Field;

public class ForceUpgradeTest extends AppTestBase {

	@Test
	public void aForcedVersionShowsTheUpgradeMessageAndGoesNoFurther() throws Exception {
		// the stand-in forces version 3.5 to upgrade: this build asks for its client info as if it were 3.5
		ApplicationManager manager = ApplicationManager.getInstance();
		NetworkManager oldVersion = new NetworkManager(manager.getContext()) {
			@Override
			public void parseXmlStream(boolean useCache, String url, ContentHandler handler) throws Exception {
				// Only URLs holding "/clientinfo/" followed by this build's version name and a
				// slash are rewritten; every other URL passes through unchanged.
				super.parseXmlStream(useCache, url.replace("/clientinfo/" + BuildConfig.VERSION_NAME + "/", "/clientinfo/3.5/"), handler);
			}
		};
		// The replacement gets the manager's existing cache manager, so it works with the same
		// cache as the rest of the app.
		oldVersion.setCacheManager(manager.getCacheManager());
		Field networkManager = ApplicationManager.class.getDeclaredField("networkManager");
		networkManager.setAccessible(true);
		// The field is set before the splash is built, so its start-up requests already go through
		// the replacement.
		networkManager.set(manager, oldVersion);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("This version of the app is no longer supported. Please install version 3.7.",
				shadowOf(dialog).getMessage().toString());
		// getNextStartedActivity returning null shows the splash started nothing.
		assertNull(shadowOf(splash).getNextStartedActivity()); // Discover is not opened

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peek leaves the intent queued, so the getNextStartedActivity call below still returns
		// it.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// The positive button starts an intent whose data is the market URI for this build's
		// application id.
		assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID,
				shadowOf(splash).getNextStartedActivity().getDataString());
	}
}
