/*
 * Renders organisation rows of R.layout.fragment_zoubian_detail from a list of maps. Each row
 * shows an image, name, address, distance from a user position and a row of five star images. The
 * user's latitude and longitude are fixed strings passed to the constructor, so a new position
 * needs a new adapter. Child views are cached in a ViewHolder tag on first inflation. The star row
 * is built only while its LinearLayout is empty, so a recycled row keeps the stars it already has.
 */
package org.pribenor.yueyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.base.CommonUtils;

public class OrganAdapter extends BaseAdapter {
	List list;
	LayoutInflater inflater;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Kept so getView can create the star ImageViews.
	 */
	Context context;
	String user_latitude;
	String user_longitude;
	public OrganAdapter(List _list, Context context, String user_latitude, String user_longitude) {
		list = _list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.user_latitude = user_latitude;
		this.user_longitude = user_longitude;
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
			convertView = inflater
					.inflate(R.layout.fragment_zoubian_detail, null);
			viewHolder = new ViewHolder();
			viewHolder.image_path = (ImageView) convertView
					.findViewById(R.id.image_path);
			viewHolder.tv_organ_name = (TextView) convertView
					.findViewById(R.id.tv_organ_name);
			viewHolder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			viewHolder.tv_jindian = (TextView) convertView
					.findViewById(R.id.tv_jindian);
			viewHolder.tv_juli = (TextView) convertView
					.findViewById(R.id.tv_juli);
			viewHolder.ll_xing = (LinearLayout) convertView
					.findViewById(R.id.ll_xing);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map map = (Map) list.get(position);
		imageLoader.displayImage(CommonUtils.nullToEmpty(map.get("image_path")),
				viewHolder.image_path);
		viewHolder.tv_organ_name.setText(CommonUtils.nullToEmpty(map
				.get("organ_name")));
		viewHolder.tv_address.setText("地址："
				+ CommonUtils.nullToEmpty(map.get("address")));
		double latitude = CommonUtils.null2DoubleZero(map.get("latitude"));
		double longitude = CommonUtils.null2DoubleZero(map.get("longitude"));
		// Same truncation as in MainAdapter: metres divided by 1000 and cast to int, e.g. 2500 m
		// shows as 2Km.
		int juli = (int) (DistanceUtil.getDistance(new LatLng(latitude, longitude),
				new LatLng(CommonUtils
						.null2DoubleZero(user_latitude),
						CommonUtils
								.null2DoubleZero(user_longitude))) / 1000);
		viewHolder.tv_juli.setText("距离：" + juli + "Km");
		// The star count is fixed at five and is not read from the map.
		int xing = 5;
		// The empty check stops a recycled row from gaining another five stars on each reuse.
		if (viewHolder.ll_xing.getChildCount() == 0) {
			for (int i = 0; i < xing; i++) {
				ImageView imageView = new ImageView(context);
				ViewGroup.LayoutParams layoutParams = viewHolder.ll_xing
						.getLayoutParams();
				// Each star is square, with both sides taken from ll_xing's layout height; if that
				// height is declared match_parent or wrap_content, those same constants become the
				// star's width and height.
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						layoutParams.height, layoutParams.height);
				imageView.setLayoutParams(layoutParams2);
				imageView.setImageResource(R.drawable.a68);
				viewHolder.ll_xing.addView(imageView);

			}
		}
		return convertView;
	}

	class ViewHolder {
		public LinearLayout ll_xing;
		public TextView tv_juli;
		public TextView tv_jindian;
		public TextView tv_address;
		public TextView tv_organ_name;
		public ImageView image_path;
	}
}
