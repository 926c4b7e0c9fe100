/*
 * Runs playlist downloads as M3u8DownTask jobs via AsyncTaskHandler and reports each result to the
 * caller's DataListener. A call with live set to true cancels both tracked tasks before starting.
 * A call with live set to false only replaces the follow-up task reference. parseString turns
 * playlist text into TsBean entries.
 */
package com.zalvilin.m3u8.manager;

import com.zalvilin.DataListener;
import com.zalvilin.net.http.HttpTask;
import com.zalvilin.net.ihttp.HttpConnectionListener;
import com.zalvilin.net.ihttp.HttpHandlerStateListener;
import com.zalvilin.task.AsyncTaskHandler;

import java.util.ArrayList;
import java.util.Scanner;

/**
 * M3u8下载提供者
 */
public class M3u8Provider {


	private static String tag = "m3u8";// 默认下载
	private static M3u8Provider instance;


	private M3u8DownTask nextTask;


	private M3u8DownTask liveTask;

	private AsyncTaskHandler nextTaskHandler;

	private AsyncTaskHandler liveTaskHandler;

	private M3u8Provider() {
	}

	public static M3u8Provider getInstance() {
		if (instance == null) {
			synchronized (M3u8Provider.class) {
				if (instance == null) {
					instance = new M3u8Provider();
				}
			}
		}
		return instance;
	}
	/**
	 * Keeps only lines with the prefixes checked below and splits them on underscores: field 1 is
	 * the begin time, and the first ten characters of field 2 are the end time. For example, begin
	 * 1000 and end 1009 give a duration of 10, because the end is counted inclusively. source is
	 * left unset.
	 */
	public ArrayList<TsBean> parseString(String result) {
		ArrayList<TsBean> tsBeans = new ArrayList<TsBean>();
		Scanner scanner = new Scanner(result);
		String nextLine = null;
		while (scanner.hasNextLine()) {
			// 遍历行
			nextLine = scanner.nextLine();
			// 筛选http或2013开头的行
			if (nextLine.startsWith("http:") || nextLine.startsWith("2013")) {
				TsBean tsBean = new TsBean();
				String[] split = nextLine.split("_");
				tsBean.beginTime = Long.parseLong(split[1]);
				tsBean.duration = (int) (Long.parseLong(split[2].substring(0, 10)) - tsBean.beginTime + 1);
				tsBean.tsUrl = nextLine;
				tsBeans.add(tsBean);
			}
		}

		return tsBeans;
	}
	
	/**
	 * Shared by every task, so onNoData receives the last response state that any task reported;
	 * it starts at 4.
	 */
	private int responseState = 4;
	
	public void downM3u8(final String url, final boolean live,
			final DataListener listener) {
		if (url == null) {
			return;
		}

		final M3u8DownTask tempTask = new M3u8DownTask();
		tempTask.setRequestUrl(url);
		tempTask.setmHttpConnectionListener(new HttpConnectionListener() {

			@Override
			public void downloadEnd(HttpTask httpTask, Object result) {
				if (result == null) {
					listener.onNoData(responseState);
				} else {
					listener.onDataReady(result);
				}
			}
		});
		tempTask.setmHttpHandlerStateListener(new HttpHandlerStateListener() {

			@Override
			public void setHttpResponseState(HttpTask task, int state) {
				responseState = state;
			}
		});

		// True marks a new initial request, which replaces everything outstanding.
		if (live) {
			
			
			 if (liveTaskHandler != null) {
				 liveTaskHandler.cancel(true);
				 liveTaskHandler = null;
			 }
			 if (liveTask != null) {
				 liveTask.cancel();
				 liveTask = null;
			 }

			 if (nextTaskHandler != null) {
				 nextTaskHandler.cancel(true);
				 nextTaskHandler = null;
			 }
			 if (nextTask != null) {
				 nextTask.cancel();
				 nextTask = null;
			 }
			 
			 
			 liveTaskHandler = AsyncTaskHandler.execute(tag, tempTask);
			 liveTask = tempTask;

		} else {

			 nextTaskHandler = AsyncTaskHandler.execute(tag, tempTask);
			 nextTask = tempTask;
		}

	}


}
