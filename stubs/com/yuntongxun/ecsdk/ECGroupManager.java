// Stand-in for the cloud IM SDK's group manager: groups live in memory for the signed-in user;
// callbacks come on the main thread as the SDK's do.
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.List;

public class ECGroupManager {
	public interface OnBaseListener {
		void onComplete(ECError error);
	}

	public interface OnCreateGroupListener extends OnBaseListener {
		void onCreateGroupComplete(ECError error, ECGroup group);
	}

	public interface OnQueryOwnGroupsListener extends OnBaseListener {
		void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
	}

	private static final List<ECGroup> groups = new ArrayList<ECGroup>();
	private final String userId;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ECGroupManager(String userId) {
		this.userId = userId;
	}

	public void createGroup(final ECGroup group, final OnCreateGroupListener listener) {
		if (group.getName() == null || group.getName().length() == 0) {
			// A group needs a name; the service refuses one without and makes nothing.
			handler.post(new Runnable() {
				public void run() {
					listener.onCreateGroupComplete(new ECError(400), null);
				}
			});
			return;
		}
		synchronized (groups) {
			group.setGroupId("g" + (groups.size() + 1));
			groups.add(group);
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onCreateGroupComplete(new ECError(200), group);
			}
		});
	}

	public void queryOwnGroups(final OnQueryOwnGroupsListener listener) {
		final List<ECGroup> own = new ArrayList<ECGroup>();
		synchronized (groups) {
			for (ECGroup group : groups) {
				if (userId.equals(group.getOwner())) {
					own.add(group);
				}
			}
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryOwnGroupsComplete(new ECError(200), own);
			}
		});
	}
}
