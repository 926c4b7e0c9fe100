/*
 * Keeps a small sliding window of TS segments and renders it as playlist text in m3u8Content,
 * which the player reads back at Constant.WEBURL + playCount + ".m3u8". playback and seekTo cancel
 * the previous session, download an initial segment list through M3u8Provider, fill tsList from it
 * and hand the local playlist URL to PlayControl. After that, message 1 ticks on the looper
 * thread, scheduled by updateM3u8, drop the oldest segment, rebuild the three-entry playlist and
 * fetch further segments through requestNextM3u8. playCount acts as a generation number: every
 * download callback compares the value it captured and ignores results from an earlier request.
 */
package com.zalvilin.m3u8.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalvilin.DataListener;
import com.zalvilin.DataProvider;
import com.zalvilin.constant.Constant;
import com.zalvilin.constant.UrlFactory;
import com.zalvilin.play.PlayControl;
import com.zalvilin.util.PropertiesHelper;
import com.zalvilin.util.SystemTime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class M3u8Manager {

	private PlayControl playControl;

	/**
	 * Assigned on LooperThread once it has prepared its Looper, so every tick runs on that thread;
	 * until then it is null, which is why release and setIsSwitching check it.
	 */
	private static Handler handler;

	/**
	 * Ordered window of segments, oldest first; recombineSegments publishes only the first three
	 * entries.
	 */
	private LinkedList<TsBean> tsList;
	private String playUrl = "http://live.gslb.letv.com/gslb?stream_id=cctv6&tag=live&ext=m3u8";// 默认
	private boolean live;// 是否直播

	/**
	 * True while a follow-up download is outstanding, so requestNextM3u8 will not start a second
	 * one; each initial list that arrives clears it.
	 */
	private boolean requesting;
	public boolean isSwitching;
	private static M3u8Manager instance;
	/**
	 * Set by release; playback and seekTo clear it again right after calling release, so it is
	 * only true between a release and the next request.
	 */
	private boolean released;
	public String m3u8Content;

	public int getPlayCount() {
		return playCount;
	}

	/**
	 * Incremented for each seekTo and each proxied playback; it also forms the local playlist file
	 * name.
	 */
	private int playCount;

	private M3u8Manager() {
		playControl = PlayControl.getInstance();
		tsList = new LinkedList<TsBean>();
		looperThread = new LooperThread();
		looperThread.start();
	}

	class LooperThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			handler = new Handler() {
				public void handleMessage(Message msg) {
					// Ticks still queued after release do nothing.
					if (released) {
						return;
					}
					try {
						switch (msg.what) {
						// updateM3u8 reschedules the next tick first, so the cycle continues even
						// when this tick stops early below.
						case 1:
							updateM3u8(false);
							// After pause the first tick still advances once (pauseCount 0 becomes
							// 1); every later tick breaks here until start resets the counter.
							if (paused) {
								if (pauseCount != 0) {
									break;
								}
								pauseCount++;
							}
							if (live) {
								// segmentCount holds the size of the initial live list; with more
								// than three segments the window slides here, while with exactly
								// three it slides in requestNextM3u8's callback.
								if (segmentCount > 3) {
									if (tsList.size() >= 4) {
										tsList.removeFirst();
										mediaSequence++;
									}
									recombineSegments();
								}
								requestNextM3u8();
							} else {
								// Keeps at most three segments ahead of a removal; mediaSequence
								// grows by one for each dropped segment, so it stays aligned with
								// the playlist head.
								if (tsList.size() >= 4) {
									tsList.removeFirst();
									mediaSequence++;
								}
								recombineSegments();
								// Fetches more only when ten or fewer segments remain buffered.
								if (tsList.size() <= 10) {
									requestNextM3u8();
								}
							}
							break;
						case 2:
							if (live) {
								requestNextM3u8();
							}
							break;
						default:
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			Looper.loop();
		}
	}

	private LooperThread looperThread;

	/**
	 * The first call builds the instance, which also starts the looper thread.
	 */
	public static synchronized M3u8Manager getInstance() {
		if (instance == null) {
			synchronized (M3u8Manager.class) {
				if (instance == null) {
					instance = new M3u8Manager();
				}
			}
		}
		return instance;
	}

	/**
	 * Overwrites the file with content followed by a line break; any I/O failure is printed and
	 * not thrown.
	 */
	public void stringToFile(String content) {
		File file = new File("");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		PrintStream ps;
		try {
			ps = new PrintStream(new FileOutputStream(file));
			ps.println(content);// 往文件里写入字符串
			ps.flush();
			ps.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public boolean isLive() {
		return live;
	}

	public long getBegintimeSeconds() {
		return beginTimeSeconds;
	}

	public void setBegintimeSeconds(long begintimeSeconds) {
		this.beginTimeSeconds = begintimeSeconds;
	}

	private int segmentCount;// ts片段计数器
	private int mediaSequence;// _开始时间,id的序列号
	private int targetDuration = 10;// ts片段的最大时长
	private String channelId;// 频道id
	private long beginTimeSeconds;// 开始时间
	private String nextBeginTime;// 下一个ts文件的开始时间

	private String currentSource;// 当前ts的视频源
	private String currentUrl;
	private SwitchSourceListener switchListener;
	private int pauseCount;
	private boolean paused;

	/**
	 * 设置切源监听器
	 * 
	 * @param switchListener
	 */
	public void setSwitchSourceListener(SwitchSourceListener switchListener) {
		this.switchListener = switchListener;
	}

	private String rate = "";

	/**
	 * A type of 0 plays the server URL directly; any other type builds the local playlist from the
	 * downloaded segments.
	 */
	public void playback(final int type, final String tvid,
			final long begintimeSeconds, final long endtimeSeconds,
			final DataListener listener, String rate) {

		Log.d("m3u8", "playback,tvid:" + tvid + ",rate:" + rate + ",begintimeSeconds:" + begintimeSeconds + ",endtimeSeconds:" + endtimeSeconds);
		playControl.startPlay();
		// A begin time in the future or within the last ten seconds is treated as live. For
		// example, with the clock at 1000 s, a begin time of 995 passes the test because 995 ≥
		// 990, and the call is forwarded to seekTo with an end time of 0.
		if (begintimeSeconds >= (SystemTime.currentTimeMillis() / 1000 - 10)) {
			Log.d("m3u8", "playback begintimeSeconds >=current seekto");
			isSeek = true;
			seekTo(tvid, begintimeSeconds, 0, null, rate);
			return;
		}
		if (begintimeSeconds == 0) {
			Log.d("m3u8", "playback begintimeSeconds == 0 seekto");
			isSeek = true;
			seekTo(tvid, begintimeSeconds, 0, null, rate);
			return;
		}

		// Only a real window with end after begin reaches the download below.
		if (begintimeSeconds >= endtimeSeconds) {
			Log.d("m3u8", "time error!");
			return;
		}

		this.beginTimeSeconds = begintimeSeconds;
		this.channelId = tvid;
		// For example, a begin time of 3000 and an end time of 3600 request a 600-second window.
		String duration = String.valueOf(endtimeSeconds - begintimeSeconds);
		String url = UrlFactory.getM3u8(beginTimeSeconds + "", duration, "11",
				tvid);
		if (rate != null && !rate.equals("")) {
			url = url + "&rate=" + rate;
		}
		Log.d("m3u8", "playback url:" + url);
		// Removes the previous session's queued ticks while keeping the manager usable for this
		// request.
		release();
		this.released = false;
		isSeek = false;
		live = false;

		this.currentUrl = url;
		segmentCount = 0;
		start();
		// 0: 直接播放原地址，否则经本地代理播放
		if (type == 0) {
			playControl.playUrl(url);
		} else {
			// Each request gets its own local playlist path, for example the second becomes
			// /sdk/2.m3u8, and as in seekTo, callbacks of an earlier request are ignored.
			playCount++;
			final int requestCount = playCount;
			Log.d("m3u8", " playback  isUseProxy,mCount:" + playCount);
			M3u8Provider.getInstance().downM3u8(url, true, new DataListener() {

				@Override
				public void onNoData(int state) {
					Log.d("m3u8", " playback  onNoData,state " + state);
					if (playCount != requestCount || isSwitching || released) {
						return;
					}
					if (listener != null) {
						listener.onNoData(state);
					}
				}

				@Override
				public void onDataReady(Object object) {
					if (playCount != requestCount || isSwitching || released) {
						return;
					}

					// A fresh initial list replaces the whole window instead of being merged into
					// it.
					tsList.clear();

					ArrayList<TsBean> result = (ArrayList<TsBean>) object;
					requesting = false;

					if (result.size() > 0) {

						tsList.addAll(result);
						int size = tsList.size();
						Log.d("m3u8", " playback size: " + size);
						mediaSequence = (int) tsList.getFirst().beginTime;

						if (listener != null) {
							listener.onDataReady(Constant.WEBURL
									+ playCount + ".m3u8");
						}

						currentSource = tsList.get(0).source;

						// Unlike recombineSegments, this lists every downloaded segment and ends
						// with ENDLIST, giving a complete playlist; this path schedules no tick.
						String cr = "\r\n";
						try {
							m3u8Content = "#EXTM3U" + cr
									+ "#EXT-X-TARGETDURATION:"
									+ targetDuration + cr;

							for (int i = 0; i < size; i++) {
								m3u8Content += "#EXTINF:" + targetDuration
										+ "," + cr
										+ tsList.get(i).tsUrl + cr;
							}
							m3u8Content += "#EXT-X-ENDLIST" + cr;
							Log.d("m3u8", m3u8Content);
							Log.d("m3u8",
									"content size:" + m3u8Content.length());
						} catch (Exception e) {
							Log.d("m3u8", "content error");
							e.printStackTrace();
						}
						playControl.playUrl(Constant.WEBURL
								+ playCount + ".m3u8");

					} else if (listener != null) {
						listener.onNoData(0);
					}
				}

			});
		}
	}

	/**
	 * Picks a live or recorded request from the times given. Recorded requests use the given
	 * window, or a fixed 150-second window when no later end time is supplied.
	 */
	public void seekTo(final String tvid, final long begintimeSeconds,
			final long endtimeSeconds, final DataListener listener, String rate) {
		this.rate = rate;

		String url = "";
		playControl.startPlay();
		// For example, with the clock at 1000 s and NATIVE_PLAY_TIME_DIFF at 30, any begin time ≥
		// 960 goes live, and beginTimeSeconds becomes 970.
		if (begintimeSeconds >= (SystemTime.currentTimeMillis() / 1000 - Constant.NATIVE_PLAY_TIME_DIFF - 10)) {
			live = true;
			isSeek = true;
			url = UrlFactory.getM3u8Live(tvid);
			beginTimeSeconds = SystemTime.currentTimeMillis() / 1000
					- Constant.NATIVE_PLAY_TIME_DIFF;
		} else if (begintimeSeconds == 0) {
			live = true;
			isSeek = true;
			url = UrlFactory.getM3u8Live(tvid);
			beginTimeSeconds = SystemTime.currentTimeMillis() / 1000
					- Constant.NATIVE_PLAY_TIME_DIFF;
		} else if (endtimeSeconds > begintimeSeconds && endtimeSeconds > 0) {
			live = false;
			isSeek = false;
			int duration = (int) (endtimeSeconds - begintimeSeconds);
			beginTimeSeconds = begintimeSeconds;
			url = UrlFactory.getM3u8(begintimeSeconds + "", duration + "",
					"11", tvid);
		} else {
			live = false;
			isSeek = false;
			int duration = 30 * 5;
			beginTimeSeconds = begintimeSeconds;
			url = UrlFactory.getM3u8(begintimeSeconds + "", duration + "",
					"11", tvid);
		}
		if (rate != null && !rate.equals("")) {
			url = url + "&rate=" + rate;
		}
		// The offset is captured before the request, so the callback can apply only the change the
		// server reveals.
		final long initialTimeDiff = Constant.NATIVE_PLAY_TIME_DIFF;

		String sid = DataProvider.getInstance().getSid();
		String isLogin = PropertiesHelper.getDomainValue(PropertiesHelper.LOGIN, "off");
		// sid is appended only when a sid exists and the login setting is "on".
		if (sid != null && !sid.equals("") && isLogin != null && isLogin.equals("on")) {
			url = url + "&sid=" + sid;
		}

		release();
		this.released = false;

		this.currentUrl = url;
		segmentCount = 0;
		start();
		this.channelId = tvid;
		playCount++;
		final int requestCount = playCount;
		Log.d("m3u8", "url:" + url);
		M3u8Provider.getInstance().downM3u8(url, true, new DataListener() {

			@Override
			public void onNoData(int state) {
				Log.d("m3u8", " seekto  onNoData,state " + state);

				if (playCount != requestCount) {
					return;
				}

				if (isSwitching || released) {
					return;
				}
				if (listener != null) {
					listener.onNoData(state);
				}
			}

			@Override
			public void onDataReady(Object object) {
				if (playCount != requestCount) {
					return;
				}

				if (isSwitching || released) {
					return;
				}

				tsList.clear();

				ArrayList<TsBean> result = (ArrayList<TsBean>) object;
				requesting = false;

				if (result.size() > 0) {
					TsBean tsBean = result.get(0);
					if (live) {
						currentSource = tsBean.source;
						// 当前播放开始时间
						Constant.NATIVE_PLAY_TIME_DIFF = (int) (SystemTime
								.currentTimeMillis() / 1000 - tsBean.beginTime);
						beginTimeSeconds = beginTimeSeconds
								- (Constant.NATIVE_PLAY_TIME_DIFF - initialTimeDiff);
						Log.d("timediff", "onDataReady = "
								+ Constant.NATIVE_PLAY_TIME_DIFF);
					}
				}

				tsList.addAll(result);

				if (live) {
					// Determines which path slides the live window on later ticks; see the handler
					// and requestNextM3u8.
					segmentCount = tsList.size();
				}
				if (tsList.size() == 0) {
					if (listener != null) {
						listener.onNoData(0);
					}
					return;
				}
				mediaSequence = (int) tsList.getFirst().beginTime;

				if (listener != null) {
					listener.onDataReady(Constant.WEBURL
							+ playCount + ".m3u8");
				}

				// The playlist must be built before the player is pointed at it; updateM3u8(true)
				// then schedules the first tick.
				recombineSegments();
				playControl.playUrl(Constant.WEBURL + playCount
						+ ".m3u8");
				updateM3u8(true);
			}

		});
	}

	public void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}

	public String getTs() {
		if (tsList.size() > 0) {
			return tsList.getFirst().tsUrl;
		}
		return null;
	}

	/**
	 * protocol is ignored; the method returns the text most recently built.
	 */
	public String getM3u8(int protocol) {
		return m3u8Content;
	}

	/**
	 * In recorded mode it reports the begin time of the third segment, where recombineSegments
	 * found the new source; in live mode it reports 0.
	 */
	private void notifySwitchSource() {
		// 当前播放开始时间
		long begintimeSeconds = 0;

		if (live) {
			begintimeSeconds = 0;
		} else {
			begintimeSeconds = tsList.get(2).beginTime;
		}

		if (switchListener != null)
			switchListener.switchSource(begintimeSeconds);
	}

	/**
	 * 重组m3u8
	 */
	private void recombineSegments() {
		Log.d("m3u8", "----recombine----tsList.size() = " + tsList.size()
				+ "-- ");
		if (tsList.size() < 3) {
			return;
		}
		String cr = "\r\n";

		if (!live) {
			currentSource = tsList.get(0).source;
			if (currentSource != null
					&& !currentSource.equals(tsList.get(2).source)) {
				currentSource = tsList.get(2).source;
				notifySwitchSource();
				return;
			}
		}

		try {
			String index = tsList.get(0).beginTime + cr
					+ tsList.get(1).beginTime + cr + tsList.get(2).beginTime;
			m3u8Content = "#EXTM3U" + cr + "#EXT-X-TARGETDURATION:"
					+ targetDuration + cr + "#EXT-X-MEDIA-SEQUENCE:"
					+ mediaSequence + cr + "#EXTINF:" + targetDuration + ","
					+ cr + tsList.get(0).tsUrl + cr + "#EXTINF:"
					+ targetDuration + "," + cr + tsList.get(1).tsUrl + cr
					+ "#EXTINF:" + targetDuration + "," + cr
					+ tsList.get(2).tsUrl + cr;
			Log.d("m3u8", m3u8Content + "\r\n");
		} catch (Exception e) {
			Log.d("m3u8", "content error");
			e.printStackTrace();
		}
	}

	/**
	 * Measures the segment length as the gap between the first two begin times. The first live
	 * tick with exactly three segments fires one second before one segment ends, for example after
	 * 9000 ms for a 10-second gap; every other tick is scheduled 10 seconds later.
	 */
	public void updateM3u8(boolean first) {
		int duration = 0;// 单个ts时长
		if (tsList.size() >= 2) {
			duration = (int) (tsList.get(1).beginTime - tsList.get(0).beginTime);
		}
		if (live && first && segmentCount == 3) {
			handler.sendEmptyMessageDelayed(1, duration * 1000 - 1000);
		} else {
			if (duration == 0) {
				duration = 10;
			} else if (duration > 10) {
				duration = 10;
			}
			handler.sendEmptyMessageDelayed(1, 10 * 1000);
		}
	}

	/**
	 * Live mode re-downloads the live list. Recorded mode asks for 1800 seconds starting where the
	 * last segment ends, for example at 5010 for a last segment with begin time 5000 and duration
	 * 10.
	 */
	private void requestNextM3u8() {
		try {
			if (tsList.size() == 0) {
				return;
			}
			if (requesting) {
				return;
			}
			String url = "";
			if (live) {
				url = UrlFactory.getM3u8Live(channelId);
			} else {
				TsBean lastTS = tsList.getLast();
				nextBeginTime = (lastTS.beginTime + lastTS.duration) + "";
				url = UrlFactory.getM3u8(nextBeginTime, "1800", "11", channelId);
			}
			if (rate != null && !rate.equals("")) {
				url = url + "&rate=" + rate;
			}
			Log.d("m3u8", "getNextM3u8 next url = " + url);
			final int requestCount = playCount;
			// Passing false makes the provider run this as a follow-up download, without
			// cancelling the initial one.
			M3u8Provider.getInstance().downM3u8(url, false, new DataListener() {

				@Override
				public void onNoData(int state) {
					requesting = false;
					Log.d("m3u8", "next result null ");
				}

				@Override
				public void onDataReady(Object object) {
					// A stale result is dropped without clearing requesting; the next initial list
					// clears it.
					if (playCount != requestCount) {
						return;
					}
					ArrayList<TsBean> nexts = (ArrayList<TsBean>) object;
					Log.d("m3u8", "next result size = " + nexts.size());
					if (live) {
						for (int i = 0; i < nexts.size(); i++) {
							TsBean tb = nexts.get(i);
							if (i == 0) {
								// A new source on the first returned segment stops the merge and
								// hands over to the switch listener.
								if (currentSource != null
										&& !currentSource.equals(tb.source)) {
									notifySwitchSource();
									return;
								}
								currentSource = tb.source;
							}
							Log.d("m3u8", "result ts = " + tb.tsUrl);
							// Only segments whose URL is not already held and that begin after the
							// current last segment are appended, so overlapping live lists do not
							// duplicate entries.
							if (!tsList.contains(tb)) {
								if (tsList.size() < 0
										|| tb.beginTime > tsList.getLast().beginTime) {
									tsList.add(tb);
								}
							}
						}
						if (segmentCount == 3) {
							if (tsList.size() >= 4) {
								tsList.removeFirst();
								mediaSequence++;
							}
							Log.d("m3u8",
									"next tsList size = " + tsList.size());
							recombineSegments();
						}
					} else {
						// In recorded mode the list follows on from the last segment, so it is
						// appended as is.
						tsList.addAll(nexts);
					}
					requesting = false;
				}
			});
			requesting = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("m3u8", "Exception = " + e);
		}

	}

	public void pause() {
		paused = true;

		// Clearing live sends later ticks down the recorded branch, which does not re-download the
		// live list.
		live = false;
	}

	public void start() {
		pauseCount = 0;
		paused = false;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	private boolean isSeek = true;

	/**
	 * Switching on also cancels the pending ticks, and while it stays set, initial download
	 * callbacks ignore their results.
	 */
	public void setIsSwitching(boolean isSwitching) {
		this.isSwitching = isSwitching;
		if (this.isSwitching) {
			if (handler != null) {
				handler.removeMessages(1);
				handler.removeMessages(2);
			}
		}
	}

	/**
	 * Only stops scheduled ticks; the looper thread and any downloads already running keep going.
	 */
	public void release() {

		released = true;
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(2);
		}
	}

}
