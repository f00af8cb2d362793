/*
 * Implemented by screens that send requests; the tasks call it from onPostExecute on the main
 * thread.
 */
package org.pribenor.yueyi.base;

import java.util.Map;

/**
 * 异步请求完成回调，resMap为服务器返回的数据(请求失败时为null)，servletName为请求的接口名
 */
public interface WhenAsyncTaskFinished {
	void whenAsyncTaskFinished(Map resMap, String servletName);
}
