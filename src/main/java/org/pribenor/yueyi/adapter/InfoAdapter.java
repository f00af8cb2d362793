/*
 * Binds each news map to an item_zixun row: the four keys fill the listed views in order, and
 * img_path goes to the shared ImageLoader instead of SimpleAdapter's own image handling.
 */
package org.pribenor.yueyi.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.pribenor.yueyi.R;

/**
 * 资讯列表行：图片、标题、类型和时间
 */
public class InfoAdapter extends SimpleAdapter {

	public InfoAdapter(List _list, Context context) {
		super(context, _list, R.layout.item_zixun, new String[] { "img_path", "title", "crowd_name", "create_time" },
				new int[] { R.id.iv_img_path, R.id.tv_name, R.id.leixing, R.id.tv_time });
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// SimpleAdapter calls this for image views, passing the bound value as the image address.
		ImageLoader.getInstance().displayImage(value, v);
	}
}
