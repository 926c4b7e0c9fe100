/*
 * Checks PlayControl's live position and its release while a play is under way. The first test
 * moves Robolectric's clock by set steps, so the expected positions are exact. The second drives a
 * recording proxy player.
 */
package com.zalvilin.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvilin.TestHost;
import com.zalvilin.util.SystemTime;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PlayControlTest {

	private static void pass(int seconds) {
		// Advances only Robolectric's system clock, not real time, so each step is exact.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
	}

	@Test
	public void livePositionLeavesOutBufferingAndPausedTime() throws Exception {
		TestHost.backend();
		SystemTime.time_diff = -1;
		SystemTime.getTimeDiff();
		PlayControl control = PlayControl.getInstance();
		control.setIMediaPlayer(new JkMediaPlayer());
		control.startPlay();
		pass(10);
		// Counting: 10 s of playing gives 10000 ms; the next 5 s of buffering add nothing; the 5 s
		// after buffEnd bring it to 15000.
		assertEquals(10000, control.getLivePosition());

		control.buffStart();
		pass(5);
		assertEquals(10000, control.getLivePosition());
		control.buffEnd();
		pass(5);
		assertEquals(15000, control.getLivePosition());

		// while paused, the end of buffering is not counted until start()
		control.pause();
		pass(5);
		control.buffEnd();
		pass(5);
		// Five seconds paused and 5 more after buffEnd add nothing; only the 5 s after start
		// count, which gives 20000.
		assertEquals(15000, control.getLivePosition());
		control.start();
		pass(5);
		assertEquals(20000, control.getLivePosition());

		control.stop();
		assertEquals(0, control.getLivePosition());
	}

	@Test
	public void releaseWaitsForAPlayUrlUnderWay() throws Exception {
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		IMediaPlayer media = (IMediaPlayer) Proxy.newProxyInstance(IMediaPlayer.class.getClassLoader(),
				new Class<?>[] { IMediaPlayer.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					if (method.getName().equals("reset")) {
						Thread.sleep(300);
					}
					// Primitive return types need a default, since a null returned for boolean or
					// int throws NullPointerException on unboxing.
					return method.getReturnType() == boolean.class ? false
							: method.getReturnType() == int.class ? 0 : null;
				});
		PlayControl control = PlayControl.getInstance();
		control.setIMediaPlayer(media);
		control.playUrl("http://localhost:9089/sdk/1.m3u8");
		TestHost.waitFor(() -> calls.contains("reset"));
		control.release();
		assertTrue(calls.toString(), calls.contains("prepareAsync"));
		// release must be the last call, after the prepareAsync of the play it waited for.
		assertEquals("release", calls.get(calls.size() - 1));
	}
}
