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
 * 资讯列表行：图片、标题、类型和时间
 */
public class InfoAdapter extends BaseAdapter {
	List list;
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public InfoAdapter(List _list, Context context) {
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
			convertView = inflater.inflate(R.layout.item_zixun, null);
		}
		Map map = (Map) list.get(position);
		imageLoader.displayImage(CommonUtils.nullToEmpty(map.get("img_path")), (ImageView) convertView.findViewById(R.id.iv_img_path));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(CommonUtils.nullToEmpty(map.get("title")));
		((TextView) convertView.findViewById(R.id.leixing)).setText(CommonUtils.nullToEmpty(map.get("crowd_name")));
		((TextView) convertView.findViewById(R.id.tv_time)).setText(CommonUtils.nullToEmpty(map.get("create_time")));
		return convertView;
	}
}
