// Stand-in for the IM demo UI's LogUtil: writes to Android's log.
package com.yuntongxun.ecdemo.common.utils;

import android.util.Log;

public class LogUtil {
	public static void w(String msg) {
		Log.w("ECDemo", msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static String getLogUtilsTag(Class<?> clazz) {
		return "ECDemo." + clazz.getSimpleName();
	}
}
