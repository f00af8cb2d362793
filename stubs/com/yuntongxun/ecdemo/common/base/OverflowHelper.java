// Stand-in for the IM demo UI's overflow menu: a drop-down list of the items, each kept at its
// position in the array (an empty slot takes no room but keeps the positions after it).
package com.yuntongxun.ecdemo.common.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class OverflowHelper {
	private final Context context;
	private final ListView listView;
	private final PopupWindow popupWindow;
	private OverflowAdapter.OverflowItem[] items = new OverflowAdapter.OverflowItem[0];

	public OverflowHelper(Context context) {
		this.context = context;
		listView = new ListView(context);
		listView.setDivider(null);
		listView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return items.length;
			}

			public Object getItem(int position) {
				return items[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = new TextView(OverflowHelper.this.context);
				if (items[position] == null) {
					view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
				} else {
					view.setText(items[position].title);
					view.setPadding(32, 24, 32, 24);
				}
				return view;
			}
		});
		popupWindow = new PopupWindow(listView, 400, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	public boolean isOverflowShowing() {
		return popupWindow.isShowing();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void setOverflowItems(OverflowAdapter.OverflowItem[] overflowItems) {
		items = overflowItems;
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	public void setOnOverflowItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}
}
