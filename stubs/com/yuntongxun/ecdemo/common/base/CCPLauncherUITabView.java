// Stand-in for the IM demo UI's launcher tab strip: two tabs (会话, 群组) built in code, the chosen one
// highlighted, the unread count shown on the first.
package com.yuntongxun.ecdemo.common.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CCPLauncherUITabView extends LinearLayout {
	public interface OnUITabViewClickListener {
		void onTabClick(int tabIndex);
	}

	private static final String[] TITLES = { "会话", "群组" };
	private final TextView[] tabs = new TextView[TITLES.length];
	private OnUITabViewClickListener listener;

	public CCPLauncherUITabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < TITLES.length; i++) {
			final int index = i;
			tabs[i] = new TextView(context);
			tabs[i].setText(TITLES[i]);
			tabs[i].setGravity(Gravity.CENTER);
			tabs[i].setPadding(0, 24, 0, 24);
			tabs[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onTabClick(index);
					}
				}
			});
			addView(tabs[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		doChangeTabViewDisplay(0);
	}

	public void setOnUITabViewClickListener(OnUITabViewClickListener listener) {
		this.listener = listener;
	}

	public void doChangeTabViewDisplay(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == index ? Color.WHITE : Color.DKGRAY);
			tabs[i].setBackgroundColor(i == index ? 0xFFE0457B : 0xFFF2F2F2);
		}
	}

	public void doTranslateImageMatrix(int position, float offset) {
	}

	public void updateMainTabUnread(int unread) {
		tabs[0].setText(unread > 0 ? TITLES[0] + "(" + unread + ")" : TITLES[0]);
	}
}
