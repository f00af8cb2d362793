// Stand-in for the location SDK's options: GPS on or off and the update interval.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * Ignored, unlike Baidu's, which sets the result coordinate system.
	 */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}
}
