/*
 * Static helpers used across screens: null-tolerant string and number conversion, a reusable
 * progress dialog and short toasts.
 */
package org.pribenor.yueyi.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class CommonUtils {

	public static String nullToEmpty(Object object) {
		// Uses toString, so a Double parsed by Gson such as 1.0 becomes "1.0", not "1".
		return object == null ? "" : object.toString();
	}

	public static String nullEmptyAndTrim(Object object) {
		return nullToEmpty(object).trim();
	}

	/**
	 * 数字转为double，null、空串和非数字为0
	 */
	public static double null2DoubleZero(Object object) {
		// Numbers such as Gson's Double are used directly; anything else goes through its trimmed
		// text. Example: " 12.5 " gives 12.5, while "abc" or null gives 0.
		if (object instanceof Number) {
			return ((Number) object).doubleValue();
		}
		try {
			return Double.parseDouble(nullEmptyAndTrim(object));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static ProgressDialog ShowDefaultProgressDialog(ProgressDialog progressDialog, Context context, String message, boolean cancelable) {
		// Reuses the dialog it is given, so callers store the returned reference and pass it back
		// to show again or to cancel.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		// An empty message falls back to a default wait text; message must not be null.
		progressDialog.setMessage(message.length() == 0 ? "请稍候..." : message);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
		return progressDialog;
	}

	public static ProgressDialog ShowDefaultProgressDialog(ProgressDialog progressDialog, Context context, boolean cancelable) {
		return ShowDefaultProgressDialog(progressDialog, context, "", cancelable);
	}

	public static void cancelProgressDialog(ProgressDialog progressDialog) {
		// Accepts a dialog that was never created or is already closed, so callbacks can call this
		// unconditionally.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	public static void showToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
