// Stand-in for the IM demo UI's conversation page: the conversations opened; tells the host activity
// to refresh its unread count when shown.
package com.yuntongxun.ecdemo.ui;

import com.yuntongxun.ecdemo.storage.IMessageSqlManager;

import java.util.List;

public class ConversationListFragment extends TabFragment {
	public interface OnUpdateMsgUnreadCountsListener {
		void OnUpdateMsgUnreadCounts();
	}

	@Override
	protected List<String> rows() {
		return IMessageSqlManager.getSessions();
	}

	@Override
	protected String emptyText() {
		return "暂无会话";
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof OnUpdateMsgUnreadCountsListener) {
			((OnUpdateMsgUnreadCountsListener) getActivity()).OnUpdateMsgUnreadCounts();
		}
	}
}
