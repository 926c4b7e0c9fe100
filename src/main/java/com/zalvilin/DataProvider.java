/*
 * Single shared entry point for string requests: each getData call wraps the caller's listener in
 * a new DataHolder and passes it with the URL to HttpRequestFactory.getString, which answers
 * through DataHolder.onResult. login runs only when the LOGIN property reads "on". It requests the
 * accredit URL built from the eth0 MAC address and stores the returned session id in the static
 * sid, which all callers share.
 */
package com.zalvilin;

import android.util.Log;

import com.zalvilin.constant.UrlFactory;
import com.zalvilin.net.HttpRequestFactory;
import com.zalvilin.util.PropertiesHelper;

public class DataProvider {

	private static DataProvider instance;

	public static DataProvider getInstance() {
		if (instance == null) {
			synchronized (DataProvider.class) {
				if (instance == null) {
					instance = new DataProvider();
				}
			}
		}
		return instance;
	}

	public void getData(String url, DataListener listener) {
		getData(url, false, listener);
	}

	public void getData(String url, boolean local, DataListener listener) {
		// local becomes the holder's fallback flag, but this holder's tempData is never set, so a
		// fallback here always ends in onNoData.
		DataHolder holder = new DataHolder(url, listener, local);
		fetch(url, holder);
	}

	public void getData(String url, boolean local, int errRetCode,
			DataListener listener) {
		DataHolder holder = new DataHolder(url, listener, local);
		fetch(url, holder);
	}

	private void fetch(String url, DataHolder holder) {
		HttpRequestFactory.getString(url, holder);
	}

	public static String sid = "";

	public void login(final DataListener listener) {

		if (listener == null) {
			System.out.println("m3u8 login DataListener null,server reset");
		}

		String value = PropertiesHelper.getDomainValue(PropertiesHelper.LOGIN,
				"off");
		if (value != null && value.equals("on")) {
			String url = UrlFactory
					.getAccreditURL(UrlFactory.getMACAddress());
			Log.d("DataProvider", "url=" + url);
			getInstance().getData(url, false, new DataListener() {

				@Override
				public void onNoData(int errRetCode) {
					// The caller's listener hears only about failures, through clearSession as
					// onNoData(6); on success it is not called.
					clearSession(listener);
				}

				@Override
				public void onDataReady(Object data) {
					Log.d("DataProvider", "------result received");
					String response = (String) data;
					// 冒号后的第一位为认证结果，"0" 表示成功，sid 在 "=" 之后
					String num = response.substring(
							response.indexOf(":") + 1,
							response.indexOf(":") + 2);
					if (num != null && num.equals("0")) {
						sid = response.substring(response.indexOf("=") + 1,
								response.length() - 1);
						setSid(sid);
					} else {
						clearSession(listener);
					}
					Log.d("DataProvider", num);
				}
			});
		}

	}

	private void clearSession(DataListener listener) {
		DataProvider.sid = "";
		setSid(DataProvider.sid);
		if (listener != null) {
			listener.onNoData(6);
		}
	}

	public void setSid(String sid) {
		DataProvider.sid = sid;
	}

	public String getSid() {
		return DataProvider.sid;
	}

}
