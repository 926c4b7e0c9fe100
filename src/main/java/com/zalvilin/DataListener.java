/*
 * Receives either a fetched data object or an integer error code.
 */
package com.zalvilin;

public interface DataListener {
	/**
	 * 数据可用时回调
	 */
	void onDataReady(Object data);

	/**
	 * 没有数据时回调，参数为错误码
	 */
	void onNoData(int errRetCode);
}
