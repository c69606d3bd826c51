// Stand-in for android.support.v7.app.ActionBarActivity (appcompat-v7, served by no registry):
// only the members the app calls.
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {

	private ActionBar supportActionBar;

	public ActionBar getSupportActionBar() {
		if (supportActionBar == null) {
			supportActionBar = new ActionBar(this);
		}
		return supportActionBar;
	}
}
