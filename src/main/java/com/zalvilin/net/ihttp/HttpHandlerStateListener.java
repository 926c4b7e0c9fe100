/*
 * Told why an HttpTask failed, before its result is delivered.
 */
package com.zalvilin.net.ihttp;

import com.zalvilin.net.http.HttpTask;

/**
 * 请求失败的状态：1 超时，2 内存不足，3 IO 错误，6 服务器拒绝(300/403)
 */
public interface HttpHandlerStateListener {
	void setHttpResponseState(HttpTask task, int state);
}
