// Stand-in for the IM demo UI's contact list page (the app names the type only).
package com.yuntongxun.ecdemo.ui;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends TabFragment {
	@Override
	protected List<String> rows() {
		return new ArrayList<String>();
	}

	@Override
	protected String emptyText() {
		return "暂无联系人";
	}
}
