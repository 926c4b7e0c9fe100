/*
 * Builds the app's request URLs. The static initializer runs once at class load: it reads server
 * bases from PropertiesHelper, settles HTTP_HEAD, then joins every URL template to the bases as
 * they stand at that moment, so later changes to the mutable head fields never reach the
 * templates. Templates with {n} slots are filled by MessageFormat with their arguments unencoded,
 * while %s templates go through String.format after each argument is URL-encoded.
 */
package com.zalvilin.constant;

import com.zalvilin.util.PropertiesHelper;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class UrlFactory {

	/**
	 * Each of these three is read from its property with HTTP_HEAD's initial value as the default
	 * and then trimmed, before HTTP_HEAD itself is reassigned.
	 */
	public static String HTTP_HEAD_EPG_STB_TEST;
	public static String HTTP_HEAD_EPG_SERVER_TEST;
	public static String HTTP_HEAD_EPG_IMG_SERVER_TEST;

	public static String type;
	public static boolean IS_OUT_TEST;
	public static String OUT_TEST_URL;
	/** 用户登录注册服务器 */
	public static String LOGIN_REGIST_TEST = "http://epg.example:9000";
	public static String HTTP_HEAD = "http://epg.example:9000";
	/**
	 * Read with the resolved HTTP_HEAD as its default, so it must be read after HTTP_HEAD is
	 * chosen.
	 */
	public static String ACCREDIT_HTTP_HEAD;
	public static String USER_HEAD;

	/** OMSIIS地址 */
	public static String UPDATE_HEAD = "http://oms.example:9000";

	/** 推荐服务器 */
	public static String RECOMMEND_HEAD = "http://main.example:9000";

	/** m3u8服务器 */
	public static String HTTP_HEAD_M3U8 = "http://m3u8.example";

	/** 时间服务器 */
	public static String TIME_SERVER = "http://m3u8.example";

	/** 验证地址 */
	public static final String URL_ACCREDIT;

	/** Epg节目信息单(按频道ID) doTvProgramMsg.action?... */
	public static final String URL_PROGRAMS_BY_TVID;
	public static final String URL_PROGRAMS_BY_TVID_NEW;

	/** Epg节目信息单(按频道类型) doProgramTypeMsg.action?... */
	public static final String URL_PROGRAMS_BY_TYPE;

	/** mtvis用户登陆 */
	public static final String URL_LOGIN;

	/** mtvis用户忘记密码 */
	public static final String URL_RESET_PASSWORD;

	/** mtvis用户注册 */
	public static final String URL_REGIST;

	/** mtvis用户退出登录 */
	public static final String URL_EXIT_LOGIN;

	/** mtvis签到 */
	public static final String URL_SIGN;

	/** 用户中心 修改用户信息 */
	public static final String URL_UPDATE_USER_INFO;

	/** mtvis修改密码 */
	public static final String URL_MODIFY_PASSWORD;

	/** 检测版本更新 */
	public static final String URL_UPDATE;

	/** m3u8回看 */
	public static final String URL_M3U8;

	/** m3u8直播 */
	public static final String URL_M3U8_LIVE;

	/** 从epg获取节目信息 */
	public static final String URL_PROGRAMS_MENU;
	public static final String URL_PROGRAMS_MENU_NEW;
	public static final String DEVICE_DOMAIM = "stb-android-00";
	public static final String DEVICE_DOMAIM_PHONE = "mp-android-00";
	public static final String DEVICE_DOMAIM_PAD = "pad-android-00";
	public static final String DEVICE_DOMAIN_STB = "stb-android-00";

	public static String VERSION_TYPE_VALUE;
	/**
	 * Reset by the static block to true only when the PAUSE_SUPPORT property equals "yes", which
	 * is also the default passed in.
	 */
	public static boolean isSupportPause = true;

	static {

		HTTP_HEAD_EPG_STB_TEST = PropertiesHelper.getDomainValue(
				PropertiesHelper.EPG_STB_TEST, HTTP_HEAD).trim();
		HTTP_HEAD_EPG_SERVER_TEST = PropertiesHelper.getDomainValue(
				PropertiesHelper.EPG_SERVER_TEST, HTTP_HEAD).trim();
		HTTP_HEAD_EPG_IMG_SERVER_TEST = PropertiesHelper.getDomainValue(
				PropertiesHelper.EPG_IMG_SERVER_TEST, HTTP_HEAD).trim();

		// type is fixed to "stb" and IS_OUT_TEST to false, so as written HTTP_HEAD always takes
		// the EPG_STB_TEST value.
		type = "stb";// stb phone
		IS_OUT_TEST = false;
		if (type.equals("phone")) {
			HTTP_HEAD = HTTP_HEAD_EPG_SERVER_TEST;
		} else if (type.equals("stb")) {
			HTTP_HEAD = HTTP_HEAD_EPG_STB_TEST;
			if (IS_OUT_TEST) {
				HTTP_HEAD = HTTP_HEAD_EPG_SERVER_TEST;
			}
		}

		USER_HEAD = LOGIN_REGIST_TEST;
		System.out.println("<<<<<<<<<" + HTTP_HEAD + "; USER_HEAD = "
				+ USER_HEAD + "; UPDATE_HEAD = " + UPDATE_HEAD);

		String pauseValue = PropertiesHelper.getDomainValue(
				PropertiesHelper.PAUSE_SUPPORT, "yes");
		if (pauseValue.equals("yes")) {
			isSupportPause = true;
		} else {
			isSupportPause = false;
		}

		String liveDiff = PropertiesHelper.getDomainValue(
				PropertiesHelper.LIVE_DIFF,
				Constant.NATIVE_PLAY_TIME_DIFF + "").trim();

		// The trim removes surrounding spaces first; any other non-integer text makes parseInt
		// throw, which fails UrlFactory's class initialization. On success the value replaces
		// Constant.NATIVE_PLAY_TIME_DIFF for the whole app.
		Constant.NATIVE_PLAY_TIME_DIFF = Integer.parseInt(liveDiff);
		VERSION_TYPE_VALUE = PropertiesHelper.getDomainValue(
				PropertiesHelper.VERSION_TYPE_KEY,
				Constant.VersionType.JoySee);

		ACCREDIT_HTTP_HEAD = PropertiesHelper.getDomainValue(
				PropertiesHelper.ACCREDIT, HTTP_HEAD);

		// Built from ACCREDIT_HTTP_HEAD, so the accredit host can differ from the EPG head.
		URL_ACCREDIT = ACCREDIT_HTTP_HEAD
				+ "/iasis/rzis/authenticate!doLogin.action?id={0}";

		URL_PROGRAMS_BY_TVID = HTTP_HEAD
				+ "/epgiis/epgMessage!doTvProgramMsg.action?"
				+ "tvId={0}&playType={1}&page={2}&pageSize={3}&startTime={4}&endTime={5}&terminalType={6}&photoType={7}";

		URL_PROGRAMS_BY_TVID_NEW = HTTP_HEAD
				+ "/epgiis/epgMessage!doTvProgramMsg.action?"
				+ "tvId={0}&playType={1}&page={2}&pageSize={3}&startTime={4}&endTime={5}&terminalType={6}&photoType={7}";

		URL_PROGRAMS_BY_TYPE = HTTP_HEAD
				+ "/epgiis/epgMessage!doProgramTypeMsg.action?"
				+ "programTypeCode={0}&playType={1}&page={2}&pageSize={3}&typeCode={4}&terminalType={5}&photoType={6}";

		// These %s templates must go through String.format; MessageFormat would leave %s
		// untouched.
		URL_LOGIN = USER_HEAD
				+ "/mtvis/userMessage!doLogin.action?userName=%s&password=%s";
		URL_RESET_PASSWORD = USER_HEAD
				+ "/mtvis/userMessage!doResetPassword.action?userName=%s";
		URL_REGIST = USER_HEAD
				+ "/mtvis/userMessage!doregister.action?userName=%s&niceName=%s&password=%s";
		URL_EXIT_LOGIN = USER_HEAD
				+ "/mtvis/userMessage!doLogoff.action?userId=%s";
		URL_SIGN = USER_HEAD
				+ "/mtvis/userMessage!doSigned.action?userId=%s";
		URL_UPDATE_USER_INFO = USER_HEAD
				+ "/mtvis/userMessage!doInfoModify.action?userId=%s&password=%s&niceName=%s&sex=%s&eMail=%s&address=%s&telephone=%s&image=%s";
		URL_MODIFY_PASSWORD = USER_HEAD
				+ "/mtvis/userMessage!doInfoModify.action?userId=%s&password=%s";

		URL_UPDATE = UPDATE_HEAD
				+ "/ois/omsinterface/localConfigAo!doGetConfigFile.action?"
				+ "sn=&packageName={0}&versionCode={1}&domainName={2}";

		// Built from HTTP_HEAD_M3U8 as initialized, so the m3u8 URLs take no value from the
		// properties read above.
		URL_M3U8 = HTTP_HEAD_M3U8
				+ "/m3u8?begintime={0}&duration={1}&mode={2}&id={3}&version=1";

		URL_M3U8_LIVE = HTTP_HEAD_M3U8 + "/m3u8?id={0}&version=1";

		URL_PROGRAMS_MENU = HTTP_HEAD
				+ "/epgiis/epgInterface/programMenu!doget.do?flag=1"
				+ "&id={0}&tvTypeCode={1}&tvId={2}&programTypeCode={3}&programId={4}&startTime={5}&endTime={6}&page={7}&pageSize={8}&photoType={9}";

		URL_PROGRAMS_MENU_NEW = HTTP_HEAD
				+ "/epgiis/epgInterface/programMenu!doget.do?flag=1"
				+ "&id={0}&tvTypeCode={1}&tvId={2}&programTypeCode={3}&programId={4}&isInclude={5}&startTime={6}&endTime={7}&page={8}&pageSize={9}&photoType={10}";

		// The field is declared further down with no initializer, so this null stays until the
		// first getMACAddress call fills it.
		macAddress = null;
	}

	public static String getAccreditURL(String id) {
		return MessageFormat.format(URL_ACCREDIT, id);
	}

	public static String getUpdateUrl(String packageName, String versionCode,
			String domainName) {
		return MessageFormat.format(URL_UPDATE, packageName, versionCode,
				domainName);
	}

	public static String getProgramsByTvId(String tvId, String playType,
			String page, String pageSize, String startTime, String endTime,
			String terminalType, String photoType) {

		// Each space in the two times becomes '+', so "x y" turns into "x+y". The other arguments
		// are inserted as given, and a null startTime or endTime throws NullPointerException.
		return MessageFormat.format(URL_PROGRAMS_BY_TVID, tvId, playType, page,
				pageSize, startTime.replace(" ", "+"), endTime
						.replace(" ", "+"), terminalType, photoType);
	}

	public static String getProgramsByType(String programTypeCode,
			String playType, String page, String pageSize, String typeCode,
			String terminalType, String photoType) {

		return MessageFormat.format(URL_PROGRAMS_BY_TYPE, programTypeCode,
				playType, page, pageSize, typeCode, terminalType, photoType);
	}

	public static String getLoginUrl(String userName, String password) {
		// Arguments are URL-encoded first, so "a b&c" becomes "a+b%26c" and stays within one
		// parameter; a null argument appears as the text null.
		return String.format(URL_LOGIN, encodeParam(userName),
				encodeParam(password));
	}

	public static String getResetPasswordUrl(String userName) {
		return String.format(URL_RESET_PASSWORD, encodeParam(userName));
	}

	public static String getExitLoginUrl(String userId) {
		return String.format(URL_EXIT_LOGIN, encodeParam(userId));
	}

	public static String getSignUrl(String userId) {
		return String.format(URL_SIGN, encodeParam(userId));
	}

	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		// Every Java platform must support UTF-8, so the catch branch that returns the raw value
		// is not expected to run.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 直播回看
	 */
	public static String getM3u8(String begintime, String duration,
			String mode, String id) {
		return MessageFormat.format(URL_M3U8, begintime, duration, mode, id);
	}

	/**
	 * 直播
	 */
	public static String getM3u8Live(String id) {
		return MessageFormat.format(URL_M3U8_LIVE, id);
	}

	static String macAddress;

	/** 读取 eth0 的 MAC 地址，读取失败时使用固定的默认值 */
	public synchronized static String getMACAddress() {
		// The class-level lock means concurrent first calls read the interface once, and all later
		// calls return the cached string.
		if (macAddress == null) {
			try {
				// A missing eth0 makes getByName return null, and an interface without a hardware
				// address returns null bytes; either one throws inside the try and reaches the
				// fallback.
				byte[] mac_hex = NetworkInterface.getByName("eth0")
						.getHardwareAddress();

				macAddress = "";
				// Each byte becomes two uppercase hex digits with no separators, negatives shown
				// unsigned, so bytes 0x0A and -1 give "0AFF" and a full address gives 12
				// characters. Fewer than six bytes throws and also takes the fallback.
				for (int i = 0; i < 6; i++) {
					macAddress += String.format("%02X", mac_hex[i]);
				}
			} catch (Exception e) {
				// The fallback is cached as well, so later calls never retry the interface.
				macAddress = "010203040506";
			}
		}
		return macAddress;
	}
}
