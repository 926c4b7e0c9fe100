/*
 * Checks that a segment named live_B_E_NN gives begin time B and a duration of E minus B plus one:
 * 1797415219 - 1797415210 + 1 = 10 seconds.
 */
package com.zalvilin.m3u8.manager;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class M3u8ProviderTest {

	@Test
	public void parseStringTakesBeginTimeAndInclusiveDuration() {
		ArrayList<TsBean> list = M3u8Provider.getInstance().parseString(
				"#EXTM3U\n#EXTINF:10,\nhttp://h/live_1797415210_1797415219_01.ts\n#EXT-X-ENDLIST\n");
		assertEquals(1, list.size());
		assertEquals(1797415210L, list.get(0).beginTime);
		assertEquals(10, list.get(0).duration);
		assertEquals("http://h/live_1797415210_1797415219_01.ts", list.get(0).tsUrl);
	}
}
