// Stand-in for com.google.android.maps.Overlay (Google Maps API v1, served by no registry):
// nothing is drawn; onTap(GeoPoint, MapView) is the tap entry point, as in the real API.
package com.google.android.maps;

public abstract class Overlay {

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
