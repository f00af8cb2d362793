/*
 * Binds a list of maps to rows of R.layout.item_descrip, each showing either an image or styled
 * text. getView inflates a row once and caches its views in a ViewHolder stored as the view tag.
 * It also caches the layout's default text size and colours there. On each call it picks a branch
 * by the map's "type": "2" loads img_path over http with the shared ImageLoader and hides the
 * text. Any other type shows content with optional size, colour and bold, and the cached defaults
 * keep one entry's styling out of the next.
 */
package org.pribenor.yueyi.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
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

public class DescripAdapter extends BaseAdapter {
	/**
	 * Each element is cast to Map in getView, so entries must be maps keyed by the strings read
	 * there.
	 */
	public List list;
	public LayoutInflater inflater;
	public ImageLoader imageLoader;

	public DescripAdapter(Context context, List _list) {
		this.list = _list;
		imageLoader = ImageLoader.getInstance();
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_descrip, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.iv_img_path = (ImageView) convertView
					.findViewById(R.id.iv_img_path);
			// getTextSize returns pixels, which is why the restore below passes COMPLEX_UNIT_PX
			// rather than using the default unit.
			viewHolder.text_size = viewHolder.tv_content.getTextSize();
			viewHolder.text_colors = viewHolder.tv_content.getTextColors();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map map = (Map) list.get(position);
		System.out.println(map);
		String type = CommonUtils.nullToEmpty(map.get("type"));
		// Only the exact string "2" selects the image branch; an empty type falls through to text.
		if (type.equals("2")) {
			viewHolder.tv_content.setVisibility(View.GONE);
			viewHolder.iv_img_path.setVisibility(View.VISIBLE);
			String img_path = CommonUtils.nullToEmpty(map.get("img_path"));
			imageLoader.displayImage("http://" + img_path,
					viewHolder.iv_img_path);
			System.out.println("路径：" + "http://" + img_path);
		} else {
			viewHolder.tv_content.setVisibility(View.VISIBLE);
			viewHolder.iv_img_path.setVisibility(View.GONE);
			String content = CommonUtils.nullToEmpty(map.get("content"));
			String color = CommonUtils.nullToEmpty(map.get("color"));
			String bold = CommonUtils.nullToEmpty(map.get("bold"));
			// Fractional sizes are truncated, e.g. 14.5 becomes 14; zero or missing gives the
			// layout's size. A recycled row first gets its own bold and the layout's size and
			// colour back.
			int font_size = (int) CommonUtils.null2DoubleZero(map
					.get("font_size"));
			viewHolder.tv_content.setText(content);
			viewHolder.tv_content.getPaint().setFakeBoldText(bold.equals("bold"));
			viewHolder.tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.text_size);
			viewHolder.tv_content.setTextColor(viewHolder.text_colors);
			if (font_size > 0)
				viewHolder.tv_content.setTextSize(font_size);
			if (color.length() > 0)
				viewHolder.tv_content.setTextColor(Color.parseColor("#" + color));
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tv_content;
		public ImageView iv_img_path;
		public float text_size;
		public ColorStateList text_colors;
	}
}
