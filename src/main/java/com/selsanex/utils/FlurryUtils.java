/*
 * Reports page views, events and errors to Flurry, starting a single Flurry session lazily and
 * ending it on stop. The shared trackingStarted flag is set only when initFlurryAgent finds a
 * non-empty Flurry token, and trackPageView and trackEvent log nothing unless it is set. Each page
 * view is also logged as a "Pageview" event with the page as its label. initFlurryAgent and stop
 * are synchronized on the class, so starting and ending the session cannot interleave.
 */
package com.selsanex.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.selsanex.api.BCSettingsInfo;
import com.selsanex.manager.ApplicationManager;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public final class FlurryUtils {	
	private static boolean TRACKING = true;
	private static BCSettingsInfo analyticsInfo;
	private static boolean trackingStarted;
	
	private FlurryUtils() {
	}
	
	static {
		analyticsInfo = ApplicationManager.getInstance().getAnalyticsInfo();
		trackingStarted = false;
	}

	/**
	 * Runs before every trackPageView and trackEvent. Once a session is started, later calls do
	 * nothing. With an empty token no session ever starts, so those calls never log.
	 */
	private static synchronized void initFlurryAgent(Context currentContext) {
		LogUtils.d("initFlurryAgent()");
		// Start Flurry agent
		if (!trackingStarted && !analyticsInfo.getFlurryAnalyticsToken().isEmpty()) {
			LogUtils.d("Starting Flurry session...");
			// A new session started within one minute of the last one ending continues that
			// session instead of counting a new one.
			FlurryAgent.setContinueSessionMillis(DateUtils.MINUTE_IN_MILLIS);
			FlurryAgent.setLogEnabled(true);
			FlurryAgent.init(currentContext, analyticsInfo.getFlurryAnalyticsToken());
			FlurryAgent.onStartSession(currentContext);
			LogUtils.d("Starting Flurry session... DONE");
			trackingStarted = true;
		}
	}
	
	public static void trackPageView(Context currentContext, String page) {
		if(TRACKING) {
			initFlurryAgent(currentContext);
			
			if(trackingStarted) {
				LogUtils.d("Flurry - trackPageView() | page - "+ page);
				FlurryAgent.onPageView();
				
				FlurryUtils.trackEvent(currentContext, "Pageview", "view", page);
			}
		}
	}
	
	/**
	 * The category becomes the Flurry event name, and action and label go under fixed keys. For
	 * example, ("Search", "submit", "x") logs event "Search" with {Action=submit, Label=x}.
	 */
	public static void trackEvent(Context currentContext, String category, String action, String label) {
		if(TRACKING) {
			initFlurryAgent(currentContext);
			
			if(trackingStarted) {
				LogUtils.d("FlurryUtils - trackEvent()");
				LogUtils.d(category +" | "+ action +" | "+ label);
				
				Map<String, String> eventData = new HashMap<String, String>();
				
				final String FLURRY_FIELD_ACTION = "Action";
				eventData.put(FLURRY_FIELD_ACTION, action);
				
				final String FLURRY_FIELD_LABEL = "Label";
				eventData.put(FLURRY_FIELD_LABEL, label);
				
				FlurryAgent.logEvent(category, eventData);
			}
		}
	}
	
	/**
	 * Unlike the other calls, this neither starts a session nor checks trackingStarted.
	 */
	public static void logError(String errorId, String message, Throwable exception) {
		if(TRACKING) {
			FlurryAgent.onError(errorId, message, exception);
		}
	}

	/**
	 * Clearing the flag makes the next tracking call start a fresh session through
	 * initFlurryAgent.
	 */
	public static synchronized void stop(Context currentContext) {
		LogUtils.d("stop()");
		if(trackingStarted && TRACKING) {
			// Stop Flurry agent.
			FlurryAgent.onEndSession(currentContext);
			trackingStarted = false;
		}
	}
}
