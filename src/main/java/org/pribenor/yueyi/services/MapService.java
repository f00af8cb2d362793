/*
 * Android service that tracks the device position with the Baidu location SDK and stores it in the
 * private "user" SharedPreferences. onCreate starts a LocationClient with GPS on, bd09ll
 * coordinates and a periodic scan. Each fix reaches MyLocationListenner, which saves latitude and
 * longitude and starts a reverse geocode through the shared GeoCoder. onGetReverseGeoCodeResult
 * then saves the province, the city and a combined address. onBind returns null, so the service
 * can be started but not bound.
 */
package org.pribenor.yueyi.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class MapService extends Service implements OnGetGeoCoderResultListener {
	String province = "";
	String city = "";
	double latitude;
	double longitude;

	GeoCoder mSearch = null; // 搜索模块
	// 定位相关
	LocationClient mLocClient;
	/**
	 * An inner class, so it reaches mSearch and preferences through the service instance; it is
	 * registered with mLocClient in onCreate.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	SharedPreferences preferences;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before mLocClient.start, because the location callback writes through
		// preferences.
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		// Created, with this service set as its listener, before location starts, because every
		// fix calls mSearch.reverseGeoCode.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// 定位初始化
		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 1000 * 60 * 10 = 600000 ms, which asks for a periodic fix every ten minutes.
		option.setScanSpan(1000 * 60 * 10);
		option.setPoiExtraInfo(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Called right after start to ask for a fix at once rather than only on the periodic scan.
		mLocClient.requestLocation(); // 定位SDK
		mLocClient.requestPoi();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mSearch is destroyed in every case, but mLocClient is stopped and cleared only when it
		// exists and reports itself started.
		mSearch.destroy();
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
			mLocClient = null;
		}
	}

	// 获取经纬度
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				latitude=location.getLatitude();
				longitude=location.getLongitude();
				System.out.println("获得当前坐标" + latitude + ":" + longitude + ":"
						+ location.getAddrStr());
				LatLng ptCenter = new LatLng(latitude,
						longitude);
				// 反Geo搜索
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ptCenter));
				Editor editor = preferences.edit();
				// Doubles are stored as strings by concatenation, for example 31.25 becomes
				// "31.25", so readers must parse them back.
				editor.putString("user_latitude", latitude + "");
				editor.putString("user_longitude", longitude + "");
				editor.commit();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null result or address detail returns early and leaves the previously saved province,
		// city and address unchanged.
		if (result == null || result.getAddressDetail() == null) {
			return;
		}
		province = result.getAddressDetail().province;
		city = result.getAddressDetail().city;
		System.out.println("获得当前地理坐标" + city + ":" + province + ":"
				+ result.getAddress());
		Editor editor = preferences.edit();
		editor.putString("province", province);
		editor.putString("city", city);
		// Joins province, city and district with no separator; for example "A", "B" and "C" are
		// stored as "ABC".
		editor.putString("address", province + city
				+ result.getAddressDetail().district);
		editor.commit();

	}
}
