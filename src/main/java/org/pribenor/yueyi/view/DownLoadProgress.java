/*
 * Plain holder type declaring a context field and a parent view field.
 */
package org.pribenor.yueyi.view;

import android.content.Context;
import android.view.View;

public class DownLoadProgress {
	View parentView;
	Context context;

	public DownLoadProgress(Context context, View view) {
	}
}
