/*
 * Checks that DateFormat's string, Date and long conversions agree on one timestamp, and that
 * coarser patterns drop the finer fields. It also checks that empty or unparseable input gives
 * null or 0 rather than an exception.
 */
package com.zalvilin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class DateFormatTest {

	@Test
	public void stringDateAndLongConversionsAgree() {
		String text = "2026-12-16 09:30:15";
		Date date = DateFormat.stringToDate(text, DateFormat.format_1);
		assertEquals(text, DateFormat.dateToString(date, DateFormat.format_1));
		long millis = DateFormat.stringToLong(text, DateFormat.format_1);
		assertEquals(date.getTime(), millis);
		assertEquals(text, DateFormat.longToString(millis, DateFormat.format_1));
		// With format_1 the extra 999 ms are dropped, so the result equals the whole-second date.
		assertEquals(date, DateFormat.longToDate(millis + 999, DateFormat.format_1));
		// format_5 keeps the minutes but not the seconds, so 09:30:15 becomes 09:30:00.
		assertEquals(DateFormat.stringToLong("2026-12-16 09:30:00", DateFormat.format_1),
				DateFormat.longToDate(millis, DateFormat.format_5).getTime());
		assertEquals("2026-12-16", DateFormat.stringToString(text, DateFormat.format_6));
	}

	@Test
	public void emptyOrUnparseableInputGivesNullOrZero() {
		assertNull(DateFormat.stringToDate("", DateFormat.format_1));
		assertNull(DateFormat.stringToDate("not a date", DateFormat.format_1));
		assertEquals(0L, DateFormat.stringToLong("not a date", DateFormat.format_1));
		assertEquals(0L, DateFormat.dateToLong(null));
		assertNull(DateFormat.dateToString(null, DateFormat.format_1));
	}
}
