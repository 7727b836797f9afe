/*
 * Holds one user's marker fields, with integer coordinates in millionths of a degree; each
 * getGeoPoint call builds a new GeoPoint from the current values.
 */
package com.synero.lbs.lbs.common;

import com.google.android.maps.GeoPoint;

public class UserMark {
	public int userId;
	public String userName;
	public String userMobile;
	public String userDesc;
	private GeoPoint geoPoint;
	public int userLatitude;
	public int userLongitude;
	
	public GeoPoint getGeoPoint() {
		geoPoint = new GeoPoint(userLatitude, userLongitude);
		return geoPoint;
	}
}
