package com.zalvilin.m3u8.manager;

import java.util.ArrayList;

/**
 *  File Description: M3U8 类，包含m3u8文件列表的信息
 */
public class M3u8Bean {
	//m3u8地址
	public String m3u8Url;
	//TS传输的list
	public ArrayList<TsBean> tsList;

	/**
	 * Public fields with no accessors; callers set and read them directly.
	 */
	public String context;

	public int beginTime;//开始时间
	
	public int duration;
}
