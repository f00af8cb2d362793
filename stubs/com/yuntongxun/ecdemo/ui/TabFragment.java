// Stand-in for the IM demo UI's TabFragment: a page of the chat tab, showing a list built in code.
package com.yuntongxun.ecdemo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public abstract class TabFragment extends BaseFragment {
	protected ListView listView;

	@Override
	protected int getLayoutId() {
		return 0;
	}

	protected abstract List<String> rows();

	protected abstract String emptyText();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		List<String> rows = rows();
		if (rows.isEmpty()) {
			rows.add(emptyText());
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}

	public void onTabFragmentClick() {
		listView.setSelection(0);
	}
}
