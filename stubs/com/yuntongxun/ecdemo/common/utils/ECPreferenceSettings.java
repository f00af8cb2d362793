// Stand-in for the IM demo UI's preference keys; the app key and token are placeholders, as the
// stand-in IM service needs none.
package com.yuntongxun.ecdemo.common.utils;

public enum ECPreferenceSettings {
	SETTING_CHATTING_CONTACTID("com.yuntongxun.ecdemo_chatting_contactid", ""),
	SETTINGS_APPKEY("com.yuntongxun.ecdemo_appkey", "standin-appkey"),
	SETTINGS_TOKEN("com.yuntongxun.ecdemo_token", "standin-token");

	private final String id;
	private final Object defaultValue;

	ECPreferenceSettings(String id, Object defaultValue) {
		this.id = id;
		this.defaultValue = defaultValue;
	}

	public String getId() {
		return id;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}
}
