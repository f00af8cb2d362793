/*
 * Fills item_province rows from one list, reusing convertView when the list view offers one; type
 * decides how each item is read.
 */
package org.pribenor.yueyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.base.CommonUtils;

/**
 * 省份或城市选择行：type为"province"时列表是省份名，否则是带"city"的城市Map
 */
public class ProvinceAdapter extends BaseAdapter {
	/**
	 * The caller's list itself is kept, so the caller must call notifyDataSetChanged after
	 * changing it.
	 */
	List list;
	LayoutInflater inflater;
	String type;

	public ProvinceAdapter(Context context, List _list, String type) {
		this.list = _list;
		this.type = type;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so layout params from the row XML's root are not applied.
			convertView = inflater.inflate(R.layout.item_province, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		Object item = list.get(position);
		// Any type other than exactly "province" casts the item to Map. Example: with type "city",
		// an item {city: X} shows X, and a map without a city key shows an empty row.
		tv_name.setText(type.equals("province") ? CommonUtils.nullToEmpty(item) : CommonUtils.nullToEmpty(((Map) item).get("city")));
		return convertView;
	}
}
