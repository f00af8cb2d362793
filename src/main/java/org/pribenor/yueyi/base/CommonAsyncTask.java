/*
 * Sends one JSON POST off the main thread. doInBackground serializes paramMap with Gson and hands
 * the bytes to HttpPoster. onPostExecute then passes the resulting map, or null, back on the main
 * thread with servletName, so one callback can tell several requests apart.
 */
package org.pribenor.yueyi.base;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import org.pribenor.yueyi.request.ActionName;

/**
 * 以JSON提交paramMap到 ActionName.HOSTNAME + servletName，把返回的JSON转为Map交给回调；
 * 请求失败或返回无法解析时回调的Map为null
 */
public class CommonAsyncTask extends AsyncTask<Void, Void, Map> {
	Map paramMap;
	Context context;
	WhenAsyncTaskFinished callback;
	String servletName;

	public CommonAsyncTask(Map paramMap, Context context, WhenAsyncTaskFinished callback, String servletName) {
		this.paramMap = paramMap;
		this.context = context;
		this.callback = callback;
		this.servletName = servletName;
	}

	@Override
	protected Map doInBackground(Void... params) {
		return HttpPoster.post(ActionName.HOSTNAME + servletName, "application/json; charset=UTF-8",
				GJsonUtils.objectToJson(paramMap).getBytes(HttpPoster.UTF8));
	}

	@Override
	protected void onPostExecute(Map result) {
		// The callback always runs, including on failure, so implementations must handle a null
		// result.
		callback.whenAsyncTaskFinished(result, servletName);
	}
}
