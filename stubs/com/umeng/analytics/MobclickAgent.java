// Stand-in for the analytics SDK: nothing is reported.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	/**
	 * Empty; Umeng's call fetches online parameters.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}
}
