// Stand-in for the IM demo UI's group page: the groups stored with GroupSqlManager; tapping one opens
// its chat.
package com.yuntongxun.ecdemo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.yuntongxun.ecdemo.storage.GroupSqlManager;
import com.yuntongxun.ecdemo.ui.chatting.ChattingActivity;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupListFragment extends TabFragment {
	private List<ECGroup> groups = new ArrayList<ECGroup>();
	private boolean visible = true;

	@Override
	protected List<String> rows() {
		groups = GroupSqlManager.getGroups();
		List<String> names = new ArrayList<String>();
		for (ECGroup group : groups) {
			names.add(group.getName());
		}
		return names;
	}

	@Override
	protected String emptyText() {
		return "暂无群组";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (visible && position < groups.size()) {
					Intent intent = new Intent(getActivity(), ChattingActivity.class);
					intent.putExtra("recipients", groups.get(position).getGroupId());
					intent.putExtra("contact_user", groups.get(position).getName());
					startActivity(intent);
				}
			}
		});
		return view;
	}

	public void onGroupFragmentVisible(boolean visible) {
		this.visible = visible;
	}
}
