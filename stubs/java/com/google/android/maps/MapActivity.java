// Stand-in for com.google.android.maps.MapActivity (Google Maps API v1, served by no registry):
// only the members the app calls.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
