// Stand-in for the IM demo UI's preferences: values are kept in the app's "ecdemo" shared preferences.
package com.yuntongxun.ecdemo.common.utils;

import android.content.Context;

import com.yuntongxun.ecdemo.common.CCPAppManager;

import java.io.InvalidClassException;

public class ECPreferences {
	public static void savePreference(ECPreferenceSettings setting, Object value, boolean commit) throws InvalidClassException {
		if (!setting.getDefaultValue().getClass().isInstance(value)) {
			throw new InvalidClassException(setting.getId());
		}
		android.content.SharedPreferences.Editor editor = CCPAppManager.getContext()
				.getSharedPreferences("ecdemo", Context.MODE_PRIVATE).edit().putString(setting.getId(), value.toString());
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
}
