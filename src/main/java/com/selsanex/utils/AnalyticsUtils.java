/*
 * Sends Google Analytics events and app views through one lazily built static tracker. Each hit is
 * tagged with a logged-in or logged-out custom dimension, taken from whether a session ID exists.
 * The first getGoogleAnalyticsTracker call that has or fetches a context builds the tracker,
 * installs an exception reporter as the default uncaught exception handler, and sets fixed fields
 * and dimensions. The context is cached, so later calls can pass null. Both public tracking
 * methods refresh the login dimension just before sending.
 */
package com.selsanex.utils;

import android.content.Context;

import com.selsanex.api.BCSettingsInfo;
import com.selsanex.manager.ApplicationManager;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public final class AnalyticsUtils {
	private static final int CUSTOM_VAR_INDEX_LOGGED_IN = 1;
	private static final int CUSTOM_VAR_INDEX_IN_LIBRARY = 2;
	private static final int CUSTOM_VAR_PATRON_TYPE = 3;

	private static boolean TRACKING = true;
	private static BCSettingsInfo analyticsInfo;
	private static Tracker tracker;
	private static Context context;

	private AnalyticsUtils() {
	}

	static {
		// Read once, when the class is first loaded, so the Google Analytics token used by the
		// tracker does not change afterwards.
		analyticsInfo = ApplicationManager.getInstance().getAnalyticsInfo();
	}

	/**
	 * A non-null argument replaces the cached context. A null argument keeps the cached one, and
	 * only when nothing is cached is ApplicationManager asked for one. The tracker is built only
	 * when currentContext is non-null after this step; otherwise the existing field is returned as
	 * it is.
	 */
	private static Tracker getGoogleAnalyticsTracker(Context currentContext) {
		if (currentContext != null) {
			context = currentContext;
		} else if(context == null) {
			currentContext = ApplicationManager.getInstance().getContext();
			context = currentContext;
		}

		LogUtils.d("getGoogleAnalyticsTracker()");

		if (tracker == null && currentContext != null) {
			LogUtils.d("Initializing the Google Analytics tracker...");
			tracker = GoogleAnalytics.getInstance(context).getTracker(analyticsInfo.getGoogleAnalyticsToken());
			LogUtils.d("Initializing the Google Analytics tracker... DONE");

			// The reporter is handed the previous default handler, so uncaught exceptions are
			// reported to analytics and still passed on to that earlier handler.
			Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(tracker, GAServiceManager.getInstance(),
					Thread.getDefaultUncaughtExceptionHandler(), context);

			// Make myHandler the new default uncaught exception handler.
			Thread.setDefaultUncaughtExceptionHandler(myHandler);

			// "&aip" asks Google Analytics to anonymize the IP of every hit sent through this
			// tracker.
			tracker.set("&aip", "true");
			tracker.set("useSecure", "true");

			// The tracker field is already assigned, so the nested getGoogleAnalyticsTracker call
			// inside returns it instead of initializing again. Dimensions 2 and 3 keep these fixed
			// values for every later hit.
			setLoggedInCustomVariable();
			tracker.set(Fields.customDimension(CUSTOM_VAR_INDEX_IN_LIBRARY), "false");
			tracker.set(Fields.customDimension(CUSTOM_VAR_PATRON_TYPE), "LIBRARY PATRON");
		}

		return tracker;
	}

	/**
	 * When TRACKING is false nothing is sent, not even the login dimension.
	 */
	public static void trackEvent(String category, String action, String label, long value) throws Exception {
		LogUtils.d("trackEvent()");
		if (TRACKING) {
			setLoggedInCustomVariable();
			getGoogleAnalyticsTracker(context).send(MapBuilder.createEvent(category, action, label, value).build());
		}
	}

	public static void trackPageView(String page) throws Exception {
		if (TRACKING) {
			setLoggedInCustomVariable();
			getGoogleAnalyticsTracker(context).send(MapBuilder.createAppView().set("&cd", page).build());
		}
	}
	
	/**
	 * Logged in means a non-empty session ID; for example, a null or "" session ID sets dimension
	 * 1 to "Logged Out".
	 */
	public static void setLoggedInCustomVariable() {
		boolean loggedIn = !StringUtils.isNullOrEmpty(ApplicationManager.getInstance().getSessionManager().getSessionId());
		String s = (loggedIn ? "Logged In" : "Logged Out");
		getGoogleAnalyticsTracker(context).set(Fields.customDimension(CUSTOM_VAR_INDEX_LOGGED_IN), s);
	}
}
