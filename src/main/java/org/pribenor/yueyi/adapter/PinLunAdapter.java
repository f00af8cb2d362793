package org.pribenor.yueyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.base.CommonUtils;

/**
 * 留言行：头像、昵称、留言内容和时间
 */
public class PinLunAdapter extends BaseAdapter {
	List list;
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public PinLunAdapter(List _list, Context context) {
		this.list = _list;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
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
			convertView = inflater.inflate(R.layout.item_pinlun, null);
		}
		Map map = (Map) list.get(position);
		imageLoader.displayImage(CommonUtils.nullToEmpty(map.get("head_img")), (ImageView) convertView.findViewById(R.id.iv_head_pic));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(CommonUtils.nullToEmpty(map.get("nick_name")));
		((TextView) convertView.findViewById(R.id.tv_message)).setText(CommonUtils.nullToEmpty(map.get("message")));
		((TextView) convertView.findViewById(R.id.tv_time)).setText(CommonUtils.nullToEmpty(map.get("create_time")));
		return convertView;
	}
}
