/*
 * Binds each comment map to an item_pinlun row: the four keys fill the listed views in order, and
 * head_img goes to the shared ImageLoader instead of SimpleAdapter's own image handling.
 */
package org.pribenor.yueyi.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.pribenor.yueyi.R;

/**
 * 留言行：头像、昵称、留言内容和时间
 */
public class PinLunAdapter extends SimpleAdapter {

	public PinLunAdapter(List _list, Context context) {
		super(context, _list, R.layout.item_pinlun, new String[] { "head_img", "nick_name", "message", "create_time" },
				new int[] { R.id.iv_head_pic, R.id.tv_name, R.id.tv_message, R.id.tv_time });
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// SimpleAdapter calls this for image views, passing the bound value as the image address.
		ImageLoader.getInstance().displayImage(value, v);
	}
}
