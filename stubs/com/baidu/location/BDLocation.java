// Stand-in for the location SDK's BDLocation: a position reported by the platform.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Always null here; Baidu's gives the address when it is requested.
	 */
	public String getAddrStr() {
		return null;
	}
}
