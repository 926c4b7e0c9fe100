package com.zalvilin.play;

import static org.junit.Assert.assertEquals;

import com.zalvilin.TestHost;
import com.zalvilin.util.SystemTime;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PlayControlTest {

	private static void pass(int seconds) {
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
		assertEquals(15000, control.getLivePosition());
		control.start();
		pass(5);
		assertEquals(20000, control.getLivePosition());

		control.stop();
		assertEquals(0, control.getLivePosition());
	}
}
