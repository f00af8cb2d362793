// Stand-in for the IM demo UI's CCPAppManager: keeps the application context and the signed-in IM user.
package com.yuntongxun.ecdemo.common;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.yuntongxun.ecdemo.core.ClientUser;

public class CCPAppManager {
	public static final Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
	private static Context context;
	private static ClientUser clientUser;

	public static void setContext(Context applicationContext) {
		context = applicationContext;
	}

	public static Context getContext() {
		return context;
	}

	public static void setClientUser(ClientUser user) {
		clientUser = user;
	}

	public static ClientUser getClientUser() {
		return clientUser;
	}
}
