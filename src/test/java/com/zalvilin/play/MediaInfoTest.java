/*
 * Checks that MediaInfo equality and hash code rest on the begin time alone: null and other types
 * are never equal, an entry without a begin time differs from one with it, and a different TV id
 * does not matter.
 */
package com.zalvilin.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class MediaInfoTest {

	@Test
	public void entriesAreEqualByBeginTimeAndCompareSafelyWithAnything() {
		MediaInfo a = new MediaInfo();
		MediaInfo b = new MediaInfo();
		assertFalse(a.equals(null));
		assertFalse(a.equals("2026-12-16 09:00:00"));
		a.setBegintime("2026-12-16 09:00:00");
		assertFalse(b.equals(a));
		b.setBegintime("2026-12-16 09:00:00");
		b.setTvId("102");
		assertEquals(a, b);
		assertTrue(new HashSet<MediaInfo>(Collections.singleton(a)).contains(b));
	}
}
