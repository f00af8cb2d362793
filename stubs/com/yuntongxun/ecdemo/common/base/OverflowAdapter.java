// Stand-in for the IM demo UI's overflow menu adapter: only its item type is used by the app.
package com.yuntongxun.ecdemo.common.base;

public class OverflowAdapter {
	public static class OverflowItem {
		public final String title;

		public OverflowItem(String title) {
			this.title = title;
		}
	}
}
