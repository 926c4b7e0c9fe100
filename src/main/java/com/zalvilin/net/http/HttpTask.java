/*
 * Fetches a URL's body as UTF-8 text on a background task and passes it, or null, to the
 * HttpConnectionListener in onDone. A failure with a known cause is first reported as a numeric
 * state to the HttpHandlerStateListener, so a listener that waits for downloadEnd already holds
 * the state. Both listeners are optional, and with no URL set the task yields null and reports no
 * state.
 */
package com.zalvilin.net.http;

import com.zalvilin.net.ihttp.HttpConnectionListener;
import com.zalvilin.net.ihttp.HttpHandlerStateListener;
import com.zalvilin.task.ITask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 后台下载任务：doSomeThing 取请求地址的数据，onDone 把结果交给下载监听器
 */
public class HttpTask implements ITask {

	/**
	 * Protected so that subclasses can send another method.
	 */
	protected String mHttpRequestMethod = "GET";
	protected HttpHandlerStateListener mHttpHandlerStateListener;
	private HttpConnectionListener mHttpConnectionListener;
	private String mRequestUrl;

	public void setRequestUrl(String requestUrl) {
		this.mRequestUrl = requestUrl;
	}

	public void setmHttpConnectionListener(
			HttpConnectionListener httpConnectionListener) {
		this.mHttpConnectionListener = httpConnectionListener;
	}

	public void setmHttpHandlerStateListener(
			HttpHandlerStateListener httpHandlerStateListener) {
		this.mHttpHandlerStateListener = httpHandlerStateListener;
	}

	@Override
	public Object doSomeThing() {
		// addr is always null on this path.
		return getHttpData(mRequestUrl, null);
	}

	@Override
	public void onDone(Object result) {
		if (mHttpConnectionListener != null) {
			mHttpConnectionListener.downloadEnd(this, result);
		}
	}

	protected Object getHttpData(String url, InetAddress addr) {
		return getHttpData(url, addr, null);
	}

	/**
	 * 返回响应的文本，失败时报告状态并返回 null；addr 与 post 只由子类(如 M3u8DownTask)使用
	 */
	protected Object getHttpData(String url, InetAddress addr, byte[] post) {
		// A null URL returns null without reporting any state.
		if (url == null)
			return null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each wait at most 10 s before a SocketTimeoutException, which
			// is reported as 1.
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);
			connection.setRequestMethod(mHttpRequestMethod);
			int code = connection.getResponseCode();
			// Only 300 and 403 get state 6; every other non-200 status returns null and reports
			// nothing.
			if (code == HttpURLConnection.HTTP_MULT_CHOICE || code == HttpURLConnection.HTTP_FORBIDDEN) {
				setState(6);
				return null;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream dataout = new ByteArrayOutputStream();
			// The whole body is buffered in memory in 4 KiB reads before decoding, so a very large
			// body can end in the OutOfMemoryError branch.
			byte[] buffer = new byte[1024 * 4];
			int byteread;
			while ((byteread = input.read(buffer)) != -1) {
				dataout.write(buffer, 0, byteread);
			}
			input.close();
			return dataout.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is caught before IOException, its superclass, so a timeout
			// reports 1 rather than 3.
			setState(1);
		} catch (OutOfMemoryError e) {
			setState(2);
		} catch (IOException e) {
			setState(3);
		} finally {
			if (connection != null) {
				// Runs on every path, whether the fetch succeeded or failed.
				connection.disconnect();
			}
		}
		return null;
	}

	private void setState(int state) {
		if (mHttpHandlerStateListener != null) {
			mHttpHandlerStateListener.setHttpResponseState(this, state);
		}
	}
}
