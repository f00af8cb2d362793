/*
 * LinearLayout that rebuilds itself as a row of images, one for each map in a list. Each image is
 * loaded from the map's "image_path" entry through the shared ImageLoader instance. setWidth must
 * be called before setData, because each ImageView takes the stored width, and that width is 0
 * until it is set.
 */
package org.pribenor.yueyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.base.CommonUtils;

public class HSVLayout extends LinearLayout {
	private Context context;
	int width;
	ImageLoader imageLoader;
	public HSVLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}
	public void setWidth(int width){
		this.width = width;
	}
	public void setData(List list){
		// Clears earlier children, so each call replaces the images; an empty list leaves the
		// layout empty.
		removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			Map map = (Map) list.get(i);
			ImageView imageView= new ImageView(context);
			// Width comes from setWidth and height fills the parent, so every image has the same
			// size.
			LinearLayout.LayoutParams lp = new LayoutParams(width, LayoutParams.FILL_PARENT);
			imageView.setLayoutParams(lp);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageLoader.displayImage(CommonUtils.nullToEmpty(map
					.get("image_path")), imageView);
			addView(imageView);
		}
	}
}
