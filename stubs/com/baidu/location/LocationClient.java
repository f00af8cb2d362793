// Stand-in for the location SDK's LocationClient: hands on to Android's LocationManager, so a location
// given to the platform reaches the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager locationManager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener platformListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	private String provider() {
		return option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}

	public void start() {
		try {
			locationManager.requestLocationUpdates(provider(), option.scanSpan, 0, platformListener, Looper.getMainLooper());
			started = true;
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		locationManager.removeUpdates(platformListener);
		started = false;
	}

	/**
	 * Gives the platform's last known fix at once, or returns 1 if there is none; Baidu's client
	 * requests a new fix and reports it to the listeners later.
	 */
	public int requestLocation() {
		try {
			Location last = locationManager.getLastKnownLocation(provider());
			if (last != null) {
				deliver(last);
				return 0;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return 1;
	}

	public int requestPoi() {
		// The platform has no points of interest to give.
		return 0;
	}

	private void deliver(Location location) {
		BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
