/*
 * Downloads a playlist over HTTP, optionally through an HTTP proxy on port 80 of the given
 * address, and parses each line that starts with "http:" into a TsBean. It returns an ArrayList of
 * TsBean when at least one line parses and the task was not cancelled, and null otherwise.
 * Failures are reported through mHttpHandlerStateListener with codes: 6 for status 300 or 403, 1
 * for a timeout, 2 for out of memory and 3 for other I/O errors. cancel may be called from another
 * thread to stop reading and parsing.
 */
package com.zalvilin.m3u8.manager;

import com.zalvilin.net.http.HttpTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 *  File Description: 下载任务类
 */
public class M3u8DownTask extends HttpTask {
	/**
	 * volatile, so a cancel made on another thread is seen by the read and parse loops.
	 */
	private volatile boolean cancelled;
	public void cancel(){
		cancelled = true;
	}
	@Override
	protected Object getHttpData(String url, InetAddress addr) {
		// Same download with no request body.
		return getHttpData(url, addr, null);
	}
	@Override
	protected Object getHttpData(String url, InetAddress addr, byte[] post) {
		if (url == null)
			return null;
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		ByteArrayOutputStream dataout = null;
		try {
			URL u = new URL(url);
			Proxy proxy = null;
			if (addr != null) {
				// The proxy port is always 80, whatever the target URL's port.
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(addr, 80));
			}
			// A status other than 200, 300 or 403 gives no result from a pass, and the next pass
			// asks again on a new connection. After two passes the method returns null.
			for (int i = 0; i < 2; i++) {
				if(proxy != null){
					connection = (HttpURLConnection) u.openConnection(proxy);
				}else{
					connection = (HttpURLConnection) u.openConnection();
				}
				connection.setDoInput(true);
				if(post != null && post.length > 0){
					connection.setDoOutput(true);
				}
				connection.setConnectTimeout(10 * 1000);
				connection.setReadTimeout(10 * 1000);
				// The method comes from mHttpRequestMethod, which is inherited from HttpTask.
				connection.setRequestMethod(mHttpRequestMethod);
				connection.connect();
				if(post != null && post.length > 0){
					output = connection.getOutputStream();
					output.write(post);
					output.flush();
				}
				// The early return with code 6 happens only when a listener is set; without a
				// listener, a 300 or 403 falls through to the next pass.
				if((connection.getResponseCode() == HttpURLConnection.HTTP_MULT_CHOICE ||connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) && mHttpHandlerStateListener != null){
					mHttpHandlerStateListener.setHttpResponseState(this, 6);
					return null;
				}
				if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
					input = connection.getInputStream();
					dataout = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024*4];
					int byteread = -1;
					int byteLen = 0;
					// Reading stops at end of stream, on cancel, or when more than 2048000 bytes
					// have been read.
					while (!cancelled && (byteread = input.read(buffer)) != -1) {
						dataout.write(buffer, 0, byteread);
						byteLen += byteread;
						// 超过上限时丢弃已读数据
						if (byteLen > 2048000) {
							// With the buffer emptied, the parse below finds no lines and the
							// method returns null.
							dataout.reset();
							break;
						}
					}
					
					if (input != null) {
						input.close();
						input = null;
					}
					// The stream and connection are closed and nulled here so the finally block
					// does not close them again.
					if (connection != null) {
						connection.disconnect();
						connection = null;
					}
					ArrayList<TsBean> tsBeans = new ArrayList<TsBean>();
					Scanner sin = new Scanner(dataout.toString());
					while(!cancelled && sin.hasNextLine())
					{
						String line = sin.nextLine();
						if(line.startsWith("http:"))
						{
							try
							{//http://203.0.113.5/live_10000_1526368666,ts,000.126
							TsBean tsBean = new TsBean();
							String[] parts=line.split("_");
							tsBean.beginTime = Long.parseLong(parts[1]);
							// Duration counts both ends: the first 10 chars of the third part give
							// 1526368666, and 1526368666 - 10000 + 1 = 1526358667.
							tsBean.duration = (int) (Long.parseLong(parts[2].substring(0,10))-tsBean.beginTime+1);
							tsBean.tsUrl=line;	
							tsBean.source="00";
							// A fourth part gives a source from its first two chars, kept only if
							// they parse as an integer; otherwise the source stays "00".
							if(parts.length>=4){
								String source=parts[3].substring(0,2);
								try {
									Integer.parseInt(source);
									tsBean.source=source;
								} catch (Exception e) {
								}
							}
								tsBeans.add(tsBean);
							}catch (Exception e) {
								e.printStackTrace();
							}							
						}												
					}	
					if (!cancelled && tsBeans.size() >= 1) {		
						return tsBeans;
					} else {
						return null;
					}
				}
			}
		} catch (SocketTimeoutException e) {
			if (mHttpHandlerStateListener != null)
				mHttpHandlerStateListener.setHttpResponseState(this, 1);
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			if (mHttpHandlerStateListener != null)
				mHttpHandlerStateListener.setHttpResponseState(this, 2);
			e.printStackTrace();
		} catch (IOException e) {
			if (mHttpHandlerStateListener != null)
				mHttpHandlerStateListener.setHttpResponseState(this, 3);
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
					input = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (output != null) {
				try {
					output.close();
					output = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dataout != null) {
				try {
					dataout.close();
					dataout = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
	
		// Reached after two passes with no usable status, or after one of the exceptions above is
		// caught.
		return null;
	}

}
