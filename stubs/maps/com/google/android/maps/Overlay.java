/*
 * Stand-in for the Google Maps add-on (com.google.android.maps), which no package registry serves.
 * Only the members this app calls; it keeps the map state and overlays but draws no map.
 */
package com.google.android.maps;

public abstract class Overlay {
}
