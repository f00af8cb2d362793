// Stand-in for the IM demo UI's CCPCustomViewPager: a ViewPager whose swiping can be switched off.
package com.yuntongxun.ecdemo.common.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CCPCustomViewPager extends ViewPager {
	private boolean slideEnabled = true;

	public CCPCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlideEnabled(boolean enabled) {
		slideEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return slideEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return slideEnabled && super.onTouchEvent(event);
	}
}
