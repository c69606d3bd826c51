package com.selsanex.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Provides the location of the device.
 */
public class MyLocationManager {

	private LocationManager locationManager;

	public MyLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * @return the most recent last known location of the enabled providers, or
	 *         {@code null} when there is none.
	 */
	public Location getLocation() {
		Location location = null;
		for (String provider : locationManager.getProviders(true)) {
			Location lastKnown = locationManager.getLastKnownLocation(provider);
			if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime()))
				location = lastKnown;
		}
		return location;
	}
}
