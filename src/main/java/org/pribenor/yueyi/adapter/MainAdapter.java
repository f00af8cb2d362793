/*
 * Fills product rows of R.layout.fragment_shopping_item from a list of maps. Each row shows an
 * image, project name, current price, struck-through original price and distance to the user.
 * Views are found once per inflated row and cached in a ViewHolder tag. The distance uses the
 * static user_latitude and user_longitude held on ShoppingFragment, which are read again on every
 * getView call.
 */
package org.pribenor.yueyi.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.fragment.ShoppingFragment;

public class MainAdapter extends BaseAdapter {
	/**
	 * Elements are cast to Map; the keys read are img_path, project_name, generalize_price, sum,
	 * latitude and longitude.
	 */
	List list;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	public MainAdapter(List _list, Context context) {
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_shopping_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.iv_image_path = (ImageView) convertView
					.findViewById(R.id.iv_image_path);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_now_price = (TextView) convertView
					.findViewById(R.id.tv_now_price);
			viewHolder.tv_old_price = (TextView) convertView
					.findViewById(R.id.tv_old_price);
			viewHolder.tv_juli = (TextView) convertView
					.findViewById(R.id.tv_juli);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map map = (Map) list.get(position);
		// img_path is passed to the loader as a complete URI, with no prefix added here.
		imageLoader.displayImage(
				CommonUtils.nullToEmpty(map.get("img_path")),
				viewHolder.iv_image_path);
		viewHolder.tv_name.setText(CommonUtils.nullToEmpty(map
				.get("project_name")));
		viewHolder.tv_now_price.setText("￥ "
				+ CommonUtils.nullToEmpty(map.get("generalize_price")));
		viewHolder.tv_old_price.setText("￥ "
				+ CommonUtils.nullToEmpty(map.get("sum")));
		// OR-ing keeps the paint's existing flags while adding strike-through, so repeating it on
		// a recycled row changes nothing.
		viewHolder.tv_old_price.getPaint().setFlags(
				viewHolder.tv_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		double latitude = CommonUtils.null2DoubleZero(map.get("latitude"));
		double longitude = CommonUtils.null2DoubleZero(map.get("longitude"));
		// DistanceUtil gives metres; dividing by 1000 and casting truncates to whole kilometres,
		// e.g. 1999.0 m shows as 1Km and 850 m as 0Km.
		int juli = (int) (DistanceUtil.getDistance(new LatLng(latitude, longitude),
				new LatLng(CommonUtils
						.null2DoubleZero(ShoppingFragment.user_latitude),
						CommonUtils
								.null2DoubleZero(ShoppingFragment.user_longitude))) / 1000);
		viewHolder.tv_juli.setText("距离：" + juli + "Km");
		return convertView;
	}

	class ViewHolder {
		ImageView iv_image_path;
		TextView tv_name;
		TextView tv_now_price;
		TextView tv_old_price;
		TextView tv_juli;
	}
}
