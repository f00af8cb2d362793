/*
 * A HorizontalScrollView that adds toOld, which jumps straight back to scroll offset (0, 0) with
 * no animation.
 */
package org.pribenor.yueyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 图片横向滚动区，toOld回到第一张图片
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void toOld() {
		scrollTo(0, 0);
	}
}
