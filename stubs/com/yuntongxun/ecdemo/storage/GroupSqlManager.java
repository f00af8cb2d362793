// Stand-in for the IM demo UI's group store: keeps the groups the app inserts, in memory.
package com.yuntongxun.ecdemo.storage;

import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupSqlManager {
	private static final List<ECGroup> groups = new ArrayList<ECGroup>();

	public static void insertGroup(ECGroup group, boolean joined, boolean anonymity) {
		groups.add(group);
	}

	public static List<ECGroup> getGroups() {
		return new ArrayList<ECGroup>(groups);
	}
}
