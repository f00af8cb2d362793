// Stand-in for the map SDK's GeoCoder: reverse geocodes through Android's own Geocoder on a worker
// thread and reports on the main thread (a null result when the platform finds no address).
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.List;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Geocoder geocoder = new Geocoder(SDKInitializer.getContext());

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		new Thread(new Runnable() {
			public void run() {
				ReverseGeoCodeResult result = null;
				try {
					// Asks Android's platform Geocoder, not Baidu's service; an exception from it
					// gives a null result.
					List<Address> addresses = geocoder.getFromLocation(option.location.latitude, option.location.longitude, 1);
					if (addresses != null && !addresses.isEmpty()) {
						Address address = addresses.get(0);
						ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
						detail.province = address.getAdminArea();
						detail.city = address.getLocality();
						detail.district = address.getSubLocality();
						result = new ReverseGeoCodeResult(detail, address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final ReverseGeoCodeResult reply = result;
				handler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(reply);
						}
					}
				});
			}
		}).start();
		// Always true, even when the lookup later fails.
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
