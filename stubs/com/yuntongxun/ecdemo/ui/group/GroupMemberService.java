// Stand-in for the IM demo UI's group member service: keeps the members invited to each group, in
// memory, and tells the listeners.
package com.yuntongxun.ecdemo.ui.group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberService {
	public interface OnSynsGroupMemberListener {
		void onSynsGroupMember(String groupId);
	}

	private static final Map<String, List<String>> members = new HashMap<String, List<String>>();
	private static final List<OnSynsGroupMemberListener> listeners = new ArrayList<OnSynsGroupMemberListener>();

	public static void addListener(OnSynsGroupMemberListener listener) {
		listeners.add(listener);
	}

	public static void inviteMembers(String groupId, String declare, int confirm, String[] users) {
		if (!members.containsKey(groupId)) {
			members.put(groupId, new ArrayList<String>());
		}
		members.get(groupId).addAll(Arrays.asList(users));
		for (OnSynsGroupMemberListener listener : new ArrayList<OnSynsGroupMemberListener>(listeners)) {
			listener.onSynsGroupMember(groupId);
		}
	}

	public static List<String> getMembers(String groupId) {
		return members.containsKey(groupId) ? members.get(groupId) : new ArrayList<String>();
	}
}
