/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no package registry serves.
 * Only the members this app calls; it keeps the map state and overlays but draws no map.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mapView.zoomLevel = zoomLevel;
		return zoomLevel;
	}

	/**
	 * Jumps at once; the add-on animates the move.
	 */
	public void animateTo(GeoPoint point) {
		mapView.center = point;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
	}
}
