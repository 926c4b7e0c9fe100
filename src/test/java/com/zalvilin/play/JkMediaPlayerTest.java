/*
 * Walks JkMediaPlayer through its states against the back-end server and pins the getCurrentState
 * code that each step leaves. Calls made in the wrong state change nothing, a data source moves
 * the player from IDLE to 1, prepareAsync reports onPrepared through the main looper, and start
 * begins playing.
 */
package com.zalvilin.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.zalvilin.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JkMediaPlayerTest {

	@Test
	public void wrongStateCallsAreIgnoredAndPreparedPlayerStartsPlaying() throws Exception {
		TestHost.backend();
		final JkMediaPlayer player = new JkMediaPlayer();
		final boolean[] prepared = { false };
		player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				prepared[0] = true;
			}
		});
		// Before any data source is set, start, prepareAsync and seekTo leave state 0 and duration
		// -1.
		player.start();
		player.prepareAsync();
		player.seekTo(1000);
		assertEquals(0, player.getCurrentState());
		assertFalse(player.isPlaying());
		assertEquals(-1, player.getDuration());

		player.setDataSource("http://m3u8.example/m3u8?id=101&version=1");
		assertEquals(1, player.getCurrentState());
		// A second data source replaces the first while the player stays in state 1.
		player.setDataSource("http://m3u8.example/other");
		player.prepareAsync();
		// onPrepared arrives only once waitFor turns the main looper.
		TestHost.waitFor(() -> prepared[0]);
		assertEquals(3, player.getCurrentState());
		player.start();
		assertEquals(4, player.getCurrentState());
		assertTrue(player.isPlaying());
		assertEquals(30000, player.getDuration());

		// reset forgets the duration, a rejected path leaves the player IDLE, release leaves it
		// RELEASED with its size getters still answering
		player.reset();
		player.setDataSource("");
		assertEquals(0, player.getCurrentState());
		player.setDataSource("http://m3u8.example/other");
		// After reset and a new source the duration reads 0, not the -1 of a new player.
		assertEquals(0, player.getDuration());
		player.release();
		assertEquals(9, player.getCurrentState());
		assertEquals(0, player.getVideoWidth() + player.getVideoHeight());
	}

	@Test
	public void uriDataSourceLeavesItInitialized() {
		JkMediaPlayer player = new JkMediaPlayer();
		// A Uri source reaches the same state as a string path.
		player.setDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("android.resource://com.zalvilin/raw/channel"));
		assertEquals(1, player.getCurrentState());
	}
}
