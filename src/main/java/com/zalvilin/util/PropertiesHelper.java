/*
 * Looks up keys in domain.properties from the class path and loads the file on the first call.
 */
package com.zalvilin.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取类路径上的 domain.properties(只读一次)
 */
public class PropertiesHelper {

	/**
	 * Keys passed to getDomainValue.
	 */
	public static final String LOGIN = "login";
	public static final String EPG_STB_TEST = "epg_stb_test";
	public static final String EPG_SERVER_TEST = "epg_server_test";
	public static final String EPG_IMG_SERVER_TEST = "epg_img_server_test";
	public static final String PAUSE_SUPPORT = "pause_support";
	public static final String LIVE_DIFF = "live_diff";
	public static final String VERSION_TYPE_KEY = "version_type";
	public static final String ACCREDIT = "accredit";

	private static Properties domain;

	/**
	 * 返回配置中 key 的值，没有时返回默认值
	 */
	public static synchronized String getDomainValue(String key,
			String defaultValue) {
		// The check and the load run under the class lock, so concurrent first calls load once; a
		// missing file or a failed load still leaves domain set, possibly empty, and it is never
		// loaded again, so later calls fall back to their defaults.
		if (domain == null) {
			domain = new Properties();
			InputStream in = PropertiesHelper.class
					.getResourceAsStream("/domain.properties");
			if (in != null) {
				try {
					domain.load(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return domain.getProperty(key, defaultValue);
	}
}
