// Stand-in for the IM demo UI's group service: the stand-in keeps groups in memory, so a sync has
// nothing to fetch and reports that it is done.
package com.yuntongxun.ecdemo.ui.group;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.ECError;

public class GroupService {
	public interface Callback {
		void onSyncGroup();

		void onSyncGroupInfo(String groupId);

		void onGroupDel(String groupId);

		void onError(ECError error);
	}

	public static void syncGroup(final Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onSyncGroup();
			}
		});
	}
}
