// Stand-in for the IM demo UI's settings screen: shows the account signed in to the IM service.
package com.yuntongxun.ecdemo.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.yuntongxun.ecdemo.common.CCPAppManager;

public class SettingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView account = new TextView(this);
		account.setPadding(32, 32, 32, 32);
		account.setText(CCPAppManager.getClientUser() == null ? "未登录" : "当前账号：" + CCPAppManager.getClientUser().getUserId());
		setContentView(account);
	}
}
