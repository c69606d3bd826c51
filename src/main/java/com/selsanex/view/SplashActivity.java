/*
 * Splash screen that runs start-up work on a background task and keeps the splash visible for at
 * least three seconds. That work deletes an old cache folder, clears the cache manager and
 * refreshes client info. When online it also loads analytics settings and branches. Afterwards, on
 * the UI thread, a forced upgrade shows the update dialog and the splash stays open; otherwise the
 * main menu opens and the splash finishes.
 */
package com.selsanex.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCSettingsInfo;
import com.selsanex.api.ClientInfo;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.NetworkManager;
import com.selsanex.manager.UpdateManager;
import com.selsanex.update.UpdateDialogBuilder;
import com.selsanex.utils.FileUtils;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.TrackersWrapper;
import com.selsanex.view.discover.MainMenuActivity;

import java.io.File;

public class SplashActivity extends Activity {

	/**
	 * Written by initClient on the background thread and read in onPostExecute after
	 * doInBackground has finished.
	 */
	private ClientInfo clientInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new StartupThread().execute();
	}

	private class StartupThread extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void ... params) {
			long startTime = System.currentTimeMillis();
			initClient();
			long endTime = System.currentTimeMillis();
			long ellapsedTime = endTime - startTime;
			// keep the splash screen visible for at least three seconds
			if (3000 - ellapsedTime > 0) {
				try {
					Thread.sleep(3000 - ellapsedTime);
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			// A null clientInfo is treated as no forced upgrade.
			if (clientInfo != null && clientInfo.isForceUpgrade()) {
				new UpdateDialogBuilder(SplashActivity.this).setMessage(clientInfo.getStartUpMessage())
						.create().show();
			}
			else {
				Intent mainIntent = new Intent();
				mainIntent.setClass(SplashActivity.this, MainMenuActivity.class);
				startActivity(mainIntent);
				// Finishing removes the splash, so Back from the main menu does not return to it.
				SplashActivity.this.finish();
			}

		}
	}

	private void initClient() {
		String oldCacheFolder = FileUtils.getAndroidFilePath(getApplicationContext(), "cache/");
		if (oldCacheFolder != null && new File(oldCacheFolder).exists()) {
			FileUtils.deleteFolder(oldCacheFolder);
		}

		ApplicationManager.getInstance().getCacheManager().clearCache();

		UpdateManager uManager = new UpdateManager(this);
		uManager.updateClientInfo();
		clientInfo = uManager.getClientInfo();

		NetworkManager nm = new NetworkManager(this);
		// Analytics and branches are fetched only when online; any failure is logged and start-up
		// continues.
		if (nm.isInternetAvailable() == true) {
			TrackersWrapper.setInternetAvailible(true);
			BCApi api = new BCApi();
			api.cacheIfPossible = true;
			try {
				BCSettingsInfo analyticsInfo = api.getAnalyticsInfo();
				ApplicationManager.getInstance().setAnalyticsInfo(analyticsInfo);
				ApplicationManager.getInstance().loadBranches();
			} catch (Exception e) {
				LogUtils.d("Parsing analytics data failed", e);
			}
		}
		else {
			TrackersWrapper.setInternetAvailible(false);
		}
	}
}
