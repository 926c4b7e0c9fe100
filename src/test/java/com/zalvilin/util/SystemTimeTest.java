/*
 * Checks that SystemTime.getTimeDiff sets time_diff from a time server's reply. Once calibrated,
 * currentTimeMillis follows Robolectric's shadow clock, including time spent in deep sleep.
 */
package com.zalvilin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import com.zalvilin.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SystemTimeTest {

	@Test
	public void calibratesFromTheTimeServersDateHeader() throws Exception {
		// The proxy points at a port where nothing listens, so the request fails, and that failure
		// must leave time_diff at its -1 starting value.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(TestHost.closedPort()));
		SystemTime.time_diff = -1;
		SystemTime.getTimeDiff();
		assertEquals(-1, SystemTime.time_diff);

		TestHost.backend();
		SystemTime.getTimeDiff();
		assertTrue(SystemTime.time_diff != -1);
		// After calibration, the result must lie within 2000 ms of the local clock.
		assertTrue(Math.abs(SystemTime.currentTimeMillis() - System.currentTimeMillis()) < 2000);
		// calibrated time runs on from the server's date with the uptime clock
		long before = SystemTime.currentTimeMillis();
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		// One hour of uptime adds exactly 3600 * 1000 ms.
		assertEquals(before + 3600 * 1000, SystemTime.currentTimeMillis());
		// and through the device's deep sleep
		ShadowSystemClock.simulateDeepSleep(Duration.ofHours(1));
		assertEquals(before + 2 * 3600 * 1000, SystemTime.currentTimeMillis());
	}
}
