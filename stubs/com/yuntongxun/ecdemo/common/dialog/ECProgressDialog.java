// Stand-in for the IM demo UI's progress dialog.
package com.yuntongxun.ecdemo.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class ECProgressDialog extends ProgressDialog {
	public ECProgressDialog(Context context) {
		super(context);
	}
}
