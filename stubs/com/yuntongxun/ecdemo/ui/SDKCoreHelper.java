// Stand-in for the IM demo UI's SDKCoreHelper: signs the current ClientUser in to the stand-in IM
// service; the group manager exists only after that.
package com.yuntongxun.ecdemo.ui;

import android.content.Context;

import com.yuntongxun.ecdemo.common.CCPAppManager;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECInitParams;

public class SDKCoreHelper {
	private static ECGroupManager groupManager;

	public static void init(Context context, ECInitParams.LoginMode mode) {
		groupManager = new ECGroupManager(CCPAppManager.getClientUser().getUserId());
	}

	public static ECGroupManager getECGroupManager() {
		return groupManager;
	}
}
