/*
 * Offers an app update. checkUpdate compares the server's apk_version with the installed
 * versionName and, if the server's is newer, shows a dialog with the description and publish time.
 * Confirming queues a DownloadManager request for url into the app's external Downloads folder and
 * stores the returned id in MyApplication.DOWNLOAD_ID. context must be able to host a dialog, such
 * as an Activity.
 */
package org.pribenor.yueyi.services;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.fragment.MyApplication;

/**
 * 版本检查：服务器版本比已安装的versionName新时询问，确认后用DownloadManager下载
 */
public class UpdateManager {
	Context context;
	String url;
	String apk_file_name;
	String apk_version;
	String publish_time;
	String version_desc;

	public UpdateManager(Context context, String url, String apk_file_name, String apk_version, String publish_time, String version_desc) {
		this.context = context;
		this.url = url;
		this.apk_file_name = apk_file_name;
		this.apk_version = apk_version;
		this.publish_time = publish_time;
		this.version_desc = version_desc;
	}

	public void checkUpdate() {
		try {
			String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (isNewer(apk_version, installed)) {
				showNoticeDialog();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, the check ends quietly without a dialog.
			e.printStackTrace();
		}
	}

	/**
	 * 按点分的数字逐段比较，如"1.10"比"1.9"新
	 */
	static boolean isNewer(String version, String installed) {
		String[] a = version.split("\\.");
		String[] b = installed.split("\\.");
		// Missing segments count as 0, so "1.2" and "1.2.0" are equal. Example: "2.0.1" against
		// "2.0" ties on 2 and 0, then the third segment is 1 against 0, so the result is true.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		// Equal versions are not newer, so no dialog is shown.
		return false;
	}

	private static int parse(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			// Non-numeric parts count as 0. Example: "1.3beta" against "1.2" compares 0 with 2 in
			// the second segment, so it is not newer.
			return 0;
		}
	}

	private void showNoticeDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.softupdate_enquire_dialog, null);
		// The inflated layout supplies its own yes and no buttons; the dialog is final so their
		// listeners can cancel it.
		final AlertDialog noticeDialog = new AlertDialog.Builder(context).create();
		noticeDialog.setView(view);
		((TextView) view.findViewById(R.id.textView_version_desc)).setText(version_desc);
		((TextView) view.findViewById(R.id.textView_publish_time)).setText(publish_time);
		view.findViewById(R.id.bn_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog, then hands the file to the system downloader, which shows
				// progress and completion as a notification.
				noticeDialog.cancel();
				download();
			}
		});
		view.findViewById(R.id.bn_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.cancel();
			}
		});
		noticeDialog.show();
	}

	private void download() {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(apk_file_name);
		// The app-specific external folder, which is removed when the app is uninstalled.
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apk_file_name);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// enqueue returns the id that identifies this download to DownloadManager; it overwrites
		// any id stored earlier.
		MyApplication.DOWNLOAD_ID = downloadManager.enqueue(request);
	}
}
