// Stand-in for the IM demo UI's message store: keeps the conversations opened, in memory; the
// stand-in IM service delivers no incoming messages, so the unread counts stay as recorded here.
package com.yuntongxun.ecdemo.storage;

import java.util.ArrayList;
import java.util.List;

public class IMessageSqlManager {
	private static final List<String> sessions = new ArrayList<String>();
	static int unreadCount;
	static int unNotifyUnreadCount;

	public static int qureyAllSessionUnreadCount() {
		return unreadCount;
	}

	public static int getUnNotifyUnreadCount() {
		return unNotifyUnreadCount;
	}

	public static void addSession(String name) {
		if (!sessions.contains(name)) {
			sessions.add(name);
		}
	}

	public static List<String> getSessions() {
		return new ArrayList<String>(sessions);
	}
}
