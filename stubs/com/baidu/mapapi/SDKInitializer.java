// Stand-in for the map SDK's initializer (the SDK is not served by any registry): keeps the
// application context for the geocoder stand-in.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context applicationContext) {
		context = applicationContext;
	}

	public static Context getContext() {
		return context;
	}
}
