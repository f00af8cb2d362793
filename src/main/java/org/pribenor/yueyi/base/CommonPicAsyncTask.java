/*
 * Uploads one bitmap. If prepareDataStr is called before execute, it sets the JSON sent in the
 * data query parameter. doInBackground compresses the bitmap to JPEG at quality and posts the
 * bytes through HttpPoster, and the callback receives the map with url as its name.
 */
package org.pribenor.yueyi.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传图片：图片按quality压成JPEG作为请求体，字段以JSON放在url的data参数中；
 * 回调的servletName为url
 */
public class CommonPicAsyncTask extends AsyncTask<Void, Void, Map> {
	WhenAsyncTaskFinished callback;
	Bitmap bitmap;
	Context context;
	String url;
	int quality;
	/**
	 * An empty JSON object until prepareDataStr is called; a null field map also yields {}.
	 */
	String dataStr = "{}";

	public CommonPicAsyncTask(WhenAsyncTaskFinished callback, Bitmap bitmap, Context context, String url, int quality) {
		this.callback = callback;
		this.bitmap = bitmap;
		this.context = context;
		this.url = url;
		this.quality = quality;
	}

	public void prepareDataStr(Map fields) {
		dataStr = GJsonUtils.objectToJson(fields == null ? new HashMap() : fields);
	}

	@Override
	protected Map doInBackground(Void... params) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// quality is the 0 to 100 scale that Bitmap.compress takes; the whole JPEG is held in
		// memory.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
		try {
			// URL-encoding keeps braces, quotes and spaces in the JSON from breaking the query
			// string; Java always supports UTF-8, so the catch is not expected to run.
			return HttpPoster.post(url + "?data=" + URLEncoder.encode(dataStr, "UTF-8"), "image/jpeg", jpeg.toByteArray());
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Map result) {
		callback.whenAsyncTaskFinished(result, url);
	}
}
