package com.zalvilin.m3u8.manager;

/**
 * Receives the time to resume from; 0 means resume live.
 */
public interface SwitchSourceListener {

	
	/**
	 * 切源
	 * @param time 当前播放时间
	 */
	void switchSource(long time);
}
