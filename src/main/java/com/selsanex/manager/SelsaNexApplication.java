package com.selsanex.manager;

import android.app.Application;

/**
 * The application class; gives access to the application context.
 */
public class SelsaNexApplication extends Application {

	private static SelsaNexApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static SelsaNexApplication getInstance() {
		return instance;
	}
}
