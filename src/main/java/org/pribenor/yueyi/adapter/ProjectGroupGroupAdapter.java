/*
 * Shows each group map from the list as a row of R.layout.project_group_item with its name and
 * count. A supplied convertView is reused, but no holder is cached, so both TextViews are looked
 * up again on every getView call.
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

public class ProjectGroupGroupAdapter extends BaseAdapter{
	/**
	 * 大组组
	 */
	List groupGroupList;
	Context context;
	
	public ProjectGroupGroupAdapter(List _groupGroupList,Context _context) {
		groupGroupList = _groupGroupList;
		context = _context;
	}

	@Override
	public int getCount() {
		return groupGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.project_group_item, null);
		}
		TextView tv_group_name =  (TextView) convertView.findViewById(R.id.tv_group_name);
		TextView tv_group_num =  (TextView) convertView.findViewById(R.id.tv_group_num);
		
		Map map = (Map) groupGroupList.get(position);
		tv_group_name.setText(CommonUtils.nullToEmpty(map.get("group_name")));
		// group_num is read as a double and truncated for display, e.g. 3.0 shows as 3 and 2.9 as
		// 2.
		tv_group_num.setText(((int)CommonUtils.null2DoubleZero(map.get("group_num")))+"");
		return convertView;
	}

}
