// Stand-in for com.google.android.maps.MapView (Google Maps API v1, served by no registry):
// only the members the app calls, plus getMapCenter/getZoomLevel of the real API. No map is drawn;
// overlays, centre and zoom are kept, and child views (e.g. a popup) are laid out by their alignment.
// A tap on an item: getOverlays().get(i).onTap(itemPoint, mapView).
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	GeoPoint center = new GeoPoint(0, 0);
	int zoomLevel = 1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		// no zoom controls are drawn by this stand-in
	}

	public MapController getController() {
		return controller;
	}

	public final List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Point and mode are ignored here. The real MapView places MODE_MAP children at their
		// point.
		if (p instanceof LayoutParams) {
			return new FrameLayout.LayoutParams(p.width, p.height, ((LayoutParams) p).alignment);
		}
		return super.generateLayoutParams(p);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int MODE_MAP = 0;

		public int mode;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
