/*
 * Holds app-wide settings as public static fields, with nested classes grouping screen modes,
 * register and login result codes, scale options, build variants and on/off switches. Most are
 * final compile-time constants. The fields without final can be changed at run time, and
 * UrlFactory's static initializer overwrites NATIVE_PLAY_TIME_DIFF from a property.
 */
package com.zalvilin.constant;

public class Constant {

	public static String preferences = "preferences";
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String REDIRECT_URL = "http://www.baidu.com";

	public static final int PLAY_TIME_DIFF = 600;
	public static final int PLAY_TIME__MIN_DIFF = 30;

	public static final int STEP_TIME = 30;
	public static final int STEP_TIME_MIN = 30;

	/**
	 * Not final, so any code may replace it and every later reader sees the new value.
	 */
	public static int LOADING_RELOAD_TIME = 10000;

	public static final boolean IS_RELOAD = true;
	public static final boolean isNativeM3u8 = true;
	/** 直播录播时间差 */
	public static int NATIVE_PLAY_TIME_DIFF = 20;

	public static final int M3U8_SECONDS = 150;

	public static final boolean isChangeVolume = false;

	/** 默认频道ID */
	public static final String DEFAULT_TVID = "101373";
	public static final String DEFAULT_TVNAME = "CCTV-1 综合";

	/** 频道分类，程单分类的code */
	public static final String CHANNEL_TYPE_CODE = "1101";
	public static final String PROGRAM_TYPE_CODE = "1102";
	public static final String CHANNEL_TYPE_ALL = "110199";
	public static final String PROGRAM_TYPE_ALL = "110299";

	public static final String WEBROOT = "/sdk";
	public static final int PORT = 9089;
	/**
	 * Built once at class load from PORT 9089 and WEBROOT, giving a localhost base that ends in
	 * "/sdk/".
	 */
	public static final String WEBURL = "http://localhost" + ":" + PORT
			+ Constant.WEBROOT + "/";

	/** 屏幕显示设置 */
	public static class ScreenSetting {
		/** 原始比例 */
		public static final int ORIGINAL_RATIO = 0;
		/** 全屏 */
		public static final int FILL_SCREEN = 1;
	}

	/**
	 * Register outcome codes, with 0 for success and a distinct value for each failure kind.
	 */
	public static class Register {
		/** 注册成功 */
		public static final int REGIST_SUCCESS = 0;
		/** 注册失败 */
		public static final int REGIST_FAUIL = 1;
		/** 账号已经存在 */
		public static final int ACCOUNT_EXIST = 2;
		/** 昵称已经存在 */
		public static final int NICKNAME_EXIST = 3;
	}

	/**
	 * These reuse the values 0 to 3 from Register, so a code alone does not show which operation
	 * produced it.
	 */
	public static class Login {
		/** 登录成功 */
		public static final int LOGIN_SUCCESS = 0;
		/** 登录失败 */
		public static final int LOGIN_FAUIL = 1;
		/** 账号不存在 */
		public static final int ACCOUNT_NOT_EXIST = 2;
		/** 密码错误 */
		public static final int PASSWORD_ERROR = 3;
	}

	/**
	 * Scale options are strings, unlike the int codes in ScreenSetting.
	 */
	public static class ScreenScale {
		/** 屏幕比例，标清 */
		public static final String SCALE_NORMAL = "0";
		/** 屏幕比例，高清 */
		public static final String SCALE_HD = "1";
	}

	/**
	 * UrlFactory passes JoySee as the default when it reads VERSION_TYPE_KEY.
	 */
	public static class VersionType {
		/** 版本区分,南京 */
		public static final String NanJing = "nanjing";
		public static final String JoySee = "joysee";
	}

	/**
	 * Plain text values, matching the "on"/"off" strings that DataProvider compares against the
	 * LOGIN property.
	 */
	public static class UpdateOnOff {
		public static final String On = "on";
		public static final String Off = "off";
	}

}
