/*
 * Drives the app from its splash screen into More and checks two things set up along the way. The
 * first is an uncaught-exception handler that writes a ".stacktrace" file into the "reports"
 * folder of the files directory and then hands the throwable on to the handler it replaced. The
 * second is the pageviews and menu clicks recorded in Tracker.sentHits and in FlurryAgent's static
 * lists. startIntoMore clears those lists before each start, and set rewrites private static
 * tracker fields by reflection so that a start can act as a fresh process. hit and flurried search
 * the recorded lists while holding each list's monitor.
 */
package com.selsanex.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.Tracker;
import com.selsanex.AppTestBase;
import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.utils.AnalyticsUtils;
import com.selsanex.utils.FlurryUtils;
import com.selsanex.view.SplashActivity;
import com.selsanex.view.discover.MainMenuActivity;
import com.selsanex.view.more.MoreMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Crash reports and analytics, which every screen sets up: seen from the app's start into More. */
public class CrashAndAnalyticsTest extends AppTestBase {

	@Test
	public void anUncaughtExceptionIsWrittenToReportsAndHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		// The collecting handler is installed before More is built so that the app's handler, set
		// up while the screens start, hands on to it. The finally block puts back the previous
		// handler so later tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		try {
			MoreMenuActivity more = MoreMenuTest.more();
			RuntimeException crash = new RuntimeException("crash on purpose");
			// The exception is thrown on a thread of its own so that it goes uncaught and reaches
			// the default handler. join makes the checks wait until that thread, and the handler
			// running on it, has finished.
			Thread thread = new Thread(() -> {
				throw crash;
			});
			thread.start();
			thread.join();
			assertEquals(List.of(crash), handedOn);
			// Exactly one report is expected, so the folder must hold no older reports. listFiles
			// returns null if the folder was never created, and the length check then throws
			// instead of failing an assertion.
			File[] reports = new File(more.getFilesDir(), "reports").listFiles();
			assertEquals(1, reports.length);
			assertTrue(reports[0].getName().endsWith(".stacktrace"));
			assertTrue(Files.readString(reports[0].toPath()).contains("crash on purpose"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** Splash into Discover, then More from the menu. */
	private static void startIntoMore(boolean newProcess) throws Exception {
		// Clearing the static lists first means each run's checks see only what that start sent,
		// which the offline check depends on when it expects zero.
		Tracker.sentHits.clear();
		FlurryAgent.eventNames.clear();
		FlurryAgent.eventParameters.clear();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		if (newProcess) { // the trackers read the library's keys into statics once per process
			// The analytics info is refilled from the current ApplicationManager, and tracker and
			// trackingStarted are reset, so the next screen sets the trackers up again. Passing
			// false keeps the previous setup, as a second start in the same process would.
			Object keys = ApplicationManager.getInstance().getAnalyticsInfo();
			set(AnalyticsUtils.class, "analyticsInfo", keys);
			set(AnalyticsUtils.class, "tracker", null);
			set(FlurryUtils.class, "analyticsInfo", keys);
			set(FlurryUtils.class, "trackingStarted", false);
		}
		MainMenuActivity discover = follow(splash, MainMenuActivity.class);
		shadowOf(discover).clickMenuItem(R.id.default_menu_more);
		follow(discover, MoreMenuActivity.class);
	}

	/**
	 * The null receiver works only for static fields, and Field.set throws NullPointerException on
	 * an instance field. getDeclaredField finds only fields declared on the class itself, not
	 * inherited ones.
	 */
	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Returns the first hit whose "&t" equals type and whose key field equals value, or null. For
	 * example, hit("event", "&el", "More") finds the menu click.
	 */
	private static Map<String, String> hit(String type, String key, String value) {
		synchronized (Tracker.sentHits) {
			return Tracker.sentHits.stream().filter(h -> type.equals(h.get("&t")) && value.equals(h.get(key))).findFirst().orElse(null);
		}
	}

	/**
	 * eventNames and eventParameters are read at the same index, so entry i of one belongs with
	 * entry i of the other. A match needs both the name and the "Label" parameter.
	 */
	private static boolean flurried(String event, String label) {
		synchronized (FlurryAgent.eventNames) {
			for (int i = 0; i < FlurryAgent.eventNames.size(); i++) {
				if (event.equals(FlurryAgent.eventNames.get(i)) && label.equals(FlurryAgent.eventParameters.get(i).get("Label"))) {
					return true;
				}
			}
			return false;
		}
	}

	@Test
	public void pagesAndMenuEventsReachTheTrackersWithTheLibrarysKeysOnlyWhileOnline() throws Exception {
		startIntoMore(true);
		// Both trackers send asynchronously, so the test polls until all four records exist before
		// reading their fields.
		waitFor(() -> hit("appview", "&cd", "/More") != null && hit("event", "&el", "More") != null
				&& flurried("Pageview", "/More") && flurried("Click", "More"));
		assertEquals("UA-0000000-1", hit("appview", "&cd", "/More").get("&tid"));
		assertEquals("Menu", hit("event", "&el", "More").get("&ea"));
		assertEquals("STANDINFLURRYKEY", FlurryAgent.apiKey);

		// started again offline: the trackers still hold the keys, but nothing is sent
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// The trackers stay configured from the first run, so only the missing network can explain
		// an empty result.
		startIntoMore(false);
		// A fixed wait is used because the check is for absence: there is no condition to poll
		// for, so 500 ms gives any queued sends time to arrive.
		Thread.sleep(500);
		assertEquals(0, Tracker.sentHits.size() + FlurryAgent.eventNames.size());
	}
}
