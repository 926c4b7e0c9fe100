/*
 * Turns one network callback into DataListener calls, optionally answering a failed request with a
 * cached object instead. DataProvider makes one holder per request and the request layer later
 * calls onResult; setTempData must run before that for the fallback to have anything to deliver.
 */
package com.zalvilin;

import com.zalvilin.net.RequestListener;

public class DataHolder implements RequestListener {

	private DataListener listener;
	private Object tempData;
	private String url;

	public DataHolder(String url, DataListener listener, boolean local) {
		this.listener = listener;
		this.url = url;
		this.useFallback = local;
	}

	public Object getTempData() {
		return tempData;
	}

	public void setTempData(Object tempData) {
		this.tempData = tempData;
	}

	private boolean useFallback;

	@Override
	public void onResult(Object result, int errRetCode) {
		// With fallback on, a null result or a nonzero code goes to deliverFallback; for example,
		// code 3 with tempData "old" gives onDataReady("old").
		if (useFallback) {
			if (result == null) {
				deliverFallback(errRetCode);
			} else if (listener != null) {
				if (errRetCode == 0) {
					listener.onDataReady(result);
				} else {
					deliverFallback(errRetCode);
				}
			}
		} else if (listener != null) {
			// Without fallback, code 0 passes the result through even when it is null.
			if (errRetCode == 0) {
				listener.onDataReady(result);
			} else {
				listener.onNoData(errRetCode);
			}
		}
	}

	/** 请求失败时优先返回缓存的临时数据，没有则回调错误码 */
	private void deliverFallback(int errRetCode) {
		if (listener != null) {
			if (tempData != null) {
				listener.onDataReady(tempData);
			} else {
				listener.onNoData(errRetCode);
			}
		}
	}
}
