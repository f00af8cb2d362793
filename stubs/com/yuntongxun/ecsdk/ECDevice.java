// Stand-in for the cloud IM SDK's ECDevice: hands out the group manager of the signed-in user.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecdemo.ui.SDKCoreHelper;

public class ECDevice {
	public static ECGroupManager getECGroupManager() {
		return SDKCoreHelper.getECGroupManager();
	}
}
