/*
 * Shows one picture full screen on an opaque black background. The picture's URL comes from the
 * image_pic extra and is loaded through the shared ImageLoader singleton. A tap anywhere on the
 * picture finishes the activity.
 */
package org.pribenor.yueyi.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏显示图片(image_pic)，点击关闭
 */
public class ViewPagerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content view is set; otherwise the
		// platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(0xFF000000);
		setContentView(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image_pic"), imageView);
	}
}
