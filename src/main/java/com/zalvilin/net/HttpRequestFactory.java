/*
 * Runs one HttpTask on AsyncTaskHandler under the tag http and turns its outcome into a single
 * RequestListener call: the text with code 0, or null with a state code.
 */
package com.zalvilin.net;

import com.zalvilin.net.http.HttpTask;
import com.zalvilin.net.ihttp.HttpConnectionListener;
import com.zalvilin.net.ihttp.HttpHandlerStateListener;
import com.zalvilin.task.AsyncTaskHandler;

/**
 * 在后台取地址的文本，结果在调用者的线程上交给 RequestListener
 */
public class HttpRequestFactory {

	private static String tag = "http";

	public static void getString(String url, final RequestListener listener) {
		// 未报告状态的失败按 4 返回
		final int[] responseState = { 4 };
		HttpTask task = new HttpTask();
		task.setRequestUrl(url);
		task.setmHttpHandlerStateListener(new HttpHandlerStateListener() {

			@Override
			public void setHttpResponseState(HttpTask httpTask, int state) {
				// A one-element array lets the anonymous listener store a value that downloadEnd
				// reads; a null URL, or a non-200 answer other than 300 or 403, sets no state and
				// so ends as 4.
				responseState[0] = state;
			}
		});
		task.setmHttpConnectionListener(new HttpConnectionListener() {

			@Override
			public void downloadEnd(HttpTask httpTask, Object result) {
				if (result == null) {
					listener.onResult(null, responseState[0]);
				} else {
					listener.onResult(result, 0);
				}
			}
		});
		AsyncTaskHandler.execute(tag, task);
	}
}
