/*
 * Told when an HttpTask finishes, with its text or null.
 */
package com.zalvilin.net.ihttp;

import com.zalvilin.net.http.HttpTask;

/**
 * 下载结束回调，失败时 result 为 null
 */
public interface HttpConnectionListener {
	void downloadEnd(HttpTask httpTask, Object result);
}
