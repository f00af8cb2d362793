// Stand-in for the push SDK: no push service is reached; an alias is accepted and reported back.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static boolean debug;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void init(Context context) {
		if (debug) {
			Log.d("JPush", "push stand-in initialised");
		}
	}

	/**
	 * Answers at once with code 0; JPush answers later, from its service.
	 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		callback.gotResult(0, alias, null);
	}
}
