// Stand-in for android.support.v7.app.ActionBar (appcompat-v7, served by no registry):
// only the members the app calls; forwards to the framework action bar when the window has one.
package android.support.v7.app;

import android.app.Activity;

public class ActionBar {

	private final Activity activity;

	ActionBar(Activity activity) {
		this.activity = activity;
	}

	public void setTitle(CharSequence title) {
		android.app.ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		} else {
			activity.setTitle(title);
		}
	}
}
