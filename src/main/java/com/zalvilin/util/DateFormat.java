package com.zalvilin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * DateFormat is description to deal with the date
 * 
 */
public class DateFormat {

	/**
	 * 时间格式<br>
	 * <li>
	 * yyyy-MM-dd HH:mm:ss</li><br>
	 * The constant name is format_1.<br>
	 * Value is 'yyyy-MM-dd HH:mm:ss'.<br>
	 */
	public static final String format_1 = "yyyy-MM-dd HH:mm:ss";
	/**
	 * 时间格式<br>
	 * <li>
	 * yyyy年MM月dd日 HH时mm分ss秒</li><br>
	 * The constant name is format_2.<br>
	 * Value is 'yyyy年MM月dd日 HH时mm分ss秒'.<br>
	 */
	public static final String format_2 = "yyyy年MM月dd日 HH时mm分ss秒";
	/**
	 * 时间格式<br>
	 * <li> yyyy年MM月dd日</li><br>
	 * The constant name is format_3.<br>
	 * Value is 'yyyy年MM月dd日'.<br>
	 */
	public static final String format_3 = "yyyy年MM月dd日";
	/**
	 * 时间格式<br>
	 * <li> MM月dd日</li><br>
	 * The constant name is format_4.<br>
	 * Value is 'MM月dd日'.<br>
	 */
	public static final String format_4 = "MM月dd日";
	/**
	 * 时间格式<br>
	 * <li> yyyy-MM-dd HH:mm</li><br>
	 * The constant name is format_5.<br>
	 * Value is 'yyyy-MM-dd HH:mm'.<br>
	 */
	public static final String format_5 = "yyyy-MM-dd HH:mm";
	/**
	 * 时间格式<br>
	 * <li>yyyy-MM-dd</li><br>
	 * The constant name is format_6.<br>
	 * Value is 'yyyy-MM-dd'.<br>
	 */
	public static final String format_6 = "yyyy-MM-dd";
	/**
	 * 时间格式<br>
	 * <li>HH:mm</li><br>
	 * The constant name is format_7.<br>
	 * Value is 'HH:mm'.<br>
	 */
	public static final String format_7 = "HH:mm";
	/**
	 * 时间格式<br>
	 * <li>MM月dd日 HH:mm</li><br>
	 * The constant name is format_8.<br>
	 * Value is 'MM月dd日 HH:mm'.<br>
	 */
	public static final String format_8 = "MM月dd日 HH:mm";
	/**
	 * 时间格式<br>
	 * <li>MM/dd</li><br>
	 * The constant name is format_9.<br>
	 * Value is 'MM/dd'.<br>
	 */
	public static final String format_9 = "MM/dd";
	/**
	 * 时间格式<br>
	 * <li>MM 月 dd 日</li><br>
	 * The constant name is format_10.<br>
	 * Value is 'MM 月 dd 日'.<br>
	 */
	public static final String format_10 = "MM 月 dd 日";
	/**
	 * 时间格式<br>
	 * <li>MM 月 dd 日 HH:mm</li><br>
	 * The constant name is format_11.<br>
	 * Value is 'MM 月 dd 日 HH:mm'.<br>
	 */
	public static final String format_11 = "MM 月 dd 日 HH:mm";
	/**
	 * 时间格式<br>
	 * <li>yyyy/MM/dd</li><br>
	 * The constant name is format_12.<br>
	 * Value is 'yyyy/MM/dd'.<br>
	 */
	public static final String format_12 = "yyyy/MM/dd";
	/**
	 * 时间格式<br>
	 * <li>MM.dd</li><br>
	 * The constant name is format_13.<br>
	 * Value is 'MM.dd'.<br>
	 */
	public static final String format_13 = "MM.dd";

	/**
	 * convert date to string
	 * 
	 * @param date
	 * @param formatStr
	 * @return if date is null, return null
	 */
	public static String dateToString(Date date, String formatStr) {
		if (date == null)
			return null;
		// A new SimpleDateFormat per call, since instances are not thread-safe; it uses the
		// default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		return sdf.format(date);
	}

	/**
	 * convert long to string
	 * 
	 * @param time
	 * @param formatStr
	 * @return
	 */
	public static String longToString(long time, String formatStr) {
		// time is milliseconds since the epoch.
		return dateToString(new Date(time), formatStr);
	}

	/**
	 * convert string to date
	 * 
	 * @param strDate
	 * @param formatStr
	 *            the pattern the string is written in
	 * @return if strDate is null or empty, or does not match the format
	 *         string, return null
	 */
	public static Date stringToDate(String strDate, String formatStr) {
		// Null or empty input returns null without parsing.
		if (strDate == null || strDate.equals(""))
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		Date result = null;
		try {
			// Parsing is lenient and ignores trailing text, so "2020-13-01" under format_6 rolls
			// over into the next year.
			result = sdf.parse(strDate);
		} catch (ParseException e) {
			// A parse failure is printed and the method returns null.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * reverse format one date string
	 * 
	 * @param one
	 * @param formatStr
	 * @return
	 */
	public static String stringToString(String one, String formatStr) {
		if (one == null || one.equals(""))
			return null;

		// Input must be in format_1; if it does not parse, the result is null.
		Date date = DateFormat.stringToDate(one, DateFormat.format_1);
		return DateFormat.dateToString(date, formatStr);

	}

	/**
	 * convert long to date
	 * 
	 * @param time
	 * @param formatStr
	 * @return
	 */
	public static Date longToDate(long time, String formatStr) {
		// The round trip truncates to the pattern's precision; with format_6 the time falls back
		// to local midnight.
		return stringToDate(dateToString(new Date(time), formatStr), formatStr);
	}

	/**
	 * convert string to long
	 * 
	 * @param strDate
	 * @param formatStr
	 *            the pattern the string is written in
	 * @return if strDate is null or empty, or does not match the format
	 *         string, return 0L
	 */
	public static long stringToLong(String strDate, String formatStr) {
		// Empty or unparseable input gives 0L, the same value as the epoch itself.
		if (strDate == null || strDate.equals(""))
			return 0L;
		Date result = stringToDate(strDate, formatStr);
		if (result == null)
			return 0L;
		else
			return dateToLong(result);
	}

	/**
	 * convert date to long
	 * 
	 * @param date
	 * @return if date is null, return 0L
	 */
	public static long dateToLong(Date date) {
		if (date == null) {
			return 0L;
		} else
			return date.getTime();
	}

	/**
	 * get the week for all day of the date
	 * 
	 * @param date
	 * @return
	 */
	public static List<Date> dateToWeek(Date date) {
		if (date == null)
			return null;
		// 0 is Sunday through 6 Saturday, in the default time zone.
		int dayOfWeek = date.getDay();
		List<Date> result = new ArrayList<Date>();
		// Steps back to the Sunday of this week at the same time of day; 6 × 86,400,000 still fits
		// in an int.
		Long millis = date.getTime() - dayOfWeek * 24 * 3600 * 1000;

		// Offsets 1..7 give Monday through the following Sunday, so a Sunday input yields the next
		// week.
		for (int i = 1; i <= 7; i++) {
			Date date2 = new Date();
			date2.setTime(millis + i * 24 * 3600 * 1000);
			result.add(i - 1, date2);
		}
		return result;
	}

	/**
	 * get the week string of the date
	 * 
	 * @param one
	 *            时间
	 * @param formatStr
	 *            时间格式
	 * @return
	 */
	public static String getWeek(String one, String formatStr) {
		if (one == null || one.equals(""))
			return null;

		// Input must start with yyyy-MM-dd; "EEEE" gives the full weekday name in the default
		// locale.
		Date date = stringToDate(one, DateFormat.format_6);
		if (date == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		return sdf.format(cal.getTime());
	}

	/**
	 * 获取当前日期时间是 本周的第几天
	 * 
	 * @param time
	 *            时间
	 * @return 1周日; 2周一; 3周二; 4周三; 5周四; 6周五; 7周六; 0 when time does not parse
	 */
	public static int getWeekNum(String time) {
		// time must be in format_1.
		Date date = DateFormat.stringToDate(time, DateFormat.format_1);
		if (date == null)
			return 0;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// Calendar counts SUNDAY as 1 through SATURDAY as 7, matching the labels below.
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 获取当前时间是星期几
	 * 
	 * @param date
	 * @return
	 */
	public static String getWeekStr(String date) {
		if (date == null || date.equals("")) {
			return null;
		} else {
			int week = getWeekNum(date);
			String str = "";
			switch (week) {
			case 1:
				str = "周日";
				break;
			case 2:
				str = "周一";
				break;
			case 3:
				str = "周二";
				break;
			case 4:
				str = "周三";
				break;
			case 5:
				str = "周四";
				break;
			case 6:
				str = "周五";
				break;
			case 7:
				str = "周六";
				break;
			}
			return str;
		}
	}

	/**
	 * 获取当前时间是星期几(含昨天，今天)
	 * 
	 * @param date
	 *            时间
	 * @return
	 */
	public static String getWeekStrExtr(String date) {
		if (date == null || date.equals("")) {
			return null;
		} else {
			String str = "";
			// Today and yesterday in format_6; date itself must be in format_1.
			String realDateToT = DateFormat.getDay(DateFormat.format_6, 0);
			String realDateToF = DateFormat.getDay(DateFormat.format_6, -1);
			String getDate = DateFormat.stringToString(date, DateFormat.format_6);
			if (getDate == null) {
				return null;
			} else if (getDate.equals(realDateToT)) {
				str = "今天";
			} else if (getDate.equals(realDateToF)) {
				str = "昨天";
			} else {
				str = DateFormat.getWeekStr(date);
			}
			return str;
		}
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static Date getNow() {
		return new Date();
	}

	/**
	 * 依据周的标志获取当前的时间的具体日期
	 * 
	 * @param time
	 *            时间
	 * @param weekroot
	 * @param format
	 *            时间格式
	 * @return
	 */
	public static String getWeekBynum(String time, String weekroot, String format) {
		if (time == null || time.equals("")) {
			return null;
		} else {

			Date date = stringToDate(time, format);
			if (date == null)
				return null;
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// "0" is Sunday and "1".."6" are Monday..Saturday; any other value leaves the date as
			// parsed. The day moves within the calendar week of the default locale.
			if (weekroot.equals("1")) {
				cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			} else if (weekroot.equals("2")) {
				cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
			} else if (weekroot.equals("3")) {
				cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
			} else if (weekroot.equals("4")) {
				cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			} else if (weekroot.equals("5")) {
				cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			} else if (weekroot.equals("6")) {
				cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			} else if (weekroot.equals("0")) {
				cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			}
			return dateToString(cal.getTime(), format);
		}
	}

	/**
	 * 依据周的标志获取当前的时间的具体日期
	 * 
	 * @param weekroot
	 * @param format
	 *            时间格式
	 * @return
	 */
	public static String getWeekBynum(String weekroot, String format) {
		if (weekroot == null || weekroot.equals("")) {
			return null;
		} else {
			Calendar cal = Calendar.getInstance();

			cal.setTimeInMillis(SystemTime.currentTimeMillis());
			if (weekroot.equals("1")) {
				cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			} else if (weekroot.equals("2")) {
				cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
			} else if (weekroot.equals("3")) {
				cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
			} else if (weekroot.equals("4")) {
				cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			} else if (weekroot.equals("5")) {
				cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			} else if (weekroot.equals("6")) {
				cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			} else if (weekroot.equals("0")) {
				cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			}

			return dateToString(cal.getTime(), format);
		}
	}

	/**
	 * 获取当前的时间计算七天前的日期
	 * 
	 * @param format
	 * @return String
	 */
	public static String getBeforeSevenDay(String format) {
		if (format == null || format.equals("")) {
			return null;
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(SystemTime.currentTimeMillis());
			// Minus 6 because today counts as one of the seven; on the 10th this returns the 4th.
			cal.add(Calendar.DATE, -6);
			return dateToString(cal.getTime(), format);
		}
	}

	/**
	 * Returns today shifted by day days (negative goes back) in the given format; null for an
	 * empty format.
	 */
	public static String getDay(String format, int day) {
		if (format == null || format.equals("")) {
			return null;
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(SystemTime.currentTimeMillis());
			// Calendar.add carries across month and year ends, e.g. -1 on March 1 gives the last
			// day of February.
			cal.add(Calendar.DATE, day);
			return dateToString(cal.getTime(), format);
		}
	}

	/**
	 * Milliseconds of the start of tomorrow in the default time zone.
	 */
	public static Long getTomorrowBegin() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(SystemTime.currentTimeMillis());
		cal.add(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
