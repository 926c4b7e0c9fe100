/*
 * Receives the outcome of one HttpRequestFactory request.
 */
package com.zalvilin.net;

/**
 * 请求结果回调，errRetCode 为 0 表示成功
 */
public interface RequestListener {
	void onResult(Object result, int errRetCode);
}
