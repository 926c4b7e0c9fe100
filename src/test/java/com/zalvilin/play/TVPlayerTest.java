/*
 * Plays channel 101 through TVPlayer against the back-end server and reads back the playlist that
 * the local WebService serves. The tests cover live windows, time-shift, recorded spans, seeking,
 * stale answers, state codes, errors, hour switches and quality. Each test gets fresh singletons
 * from TestHost, a TVPlayer on a JkMediaPlayer, and a WebService on port 9089 that tearDown
 * destroys. Segment begin times are epoch seconds aligned to 10 s, read from URLs of the form
 * live_B_E_NN.ts, and most waits turn the main looper through TestHost.waitFor while real time
 * passes.
 */
package com.zalvilin.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceView;

import com.zalvilin.TestHost;
import com.zalvilin.m3u8.manager.M3u8Manager;
import com.zalvilin.m3u8.manager.SwitchSourceListener;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TVPlayerTest {

	private TestHost host;
	private TVPlayer player;

	@Before
	public void setUp() throws Exception {
		// The TestHost constructor must run first so that the player sees fresh M3u8Manager and
		// M3u8Provider singletons.
		host = new TestHost();
		player = new TVPlayer(RuntimeEnvironment.getApplication(), new JkMediaPlayer(),
				new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
		// startWebService returns only once port 9089 accepts connections.
		host.startWebService();
	}

	@After
	public void tearDown() {
		// Destroying the service frees port 9089 for the next test.
		host.stop();
	}

	/** The playlist that the WebService serves at the URL the player was given. */
	private static String served() throws Exception {
		// The number in the path is M3u8Manager's play count, which matches the URL given to the
		// player; WebServerTest shows that any path returns the same playlist.
		String url = "http://localhost:9089/sdk/" + M3u8Manager.getInstance().getPlayCount() + ".m3u8";
		return new String(((HttpURLConnection) new URL(url).openConnection()).getInputStream()
				.readAllBytes(), "UTF-8");
	}

	/** Begin times of the playlist's segments. */
	private static List<Long> segments(String m3u8) {
		List<Long> begins = new ArrayList<Long>();
		// MULTILINE makes ^ and $ match per line; one optional path part such as 800k/ may come
		// before live_, and the first number is taken, so .../800k/live_1000_1009_01.ts gives
		// 1000.
		Matcher m = Pattern.compile("^http://m3u8\\.example/(?:\\w+/)?live_(\\d+)_\\d+_\\d\\d\\.ts$",
				Pattern.MULTILINE).matcher(m3u8);
		while (m.find()) {
			begins.add(Long.parseLong(m.group(1)));
		}
		return begins;
	}

	private static long sequence(String m3u8) {
		Matcher m = Pattern.compile("#EXT-X-MEDIA-SEQUENCE:(\\d+)").matcher(m3u8);
		// Fails with the playlist as the message when the tag is missing.
		assertTrue(m3u8, m.find());
		return Long.parseLong(m.group(1));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	@Test
	public void livePlayServesThreeSegmentsThenTheWindowSlides() throws Exception {
		player.play("101");
		TestHost.waitFor(() -> player.isPlaying());
		String first = served();
		List<Long> begins = segments(first);
		assertEquals(3, begins.size());
		// The media sequence starts at the first segment's begin time.
		assertEquals(begins.get(0).longValue(), sequence(first));
		assertTrue(M3u8Manager.getInstance().isLive());

		// once the server holds a newer segment, a tick slides the window by one
		while (now() / 10 * 10 - 10 <= begins.get(2)) {
			// Waits until now, rounded down to 10 s and minus 10, passes the third begin time:
			// with a third begin of 1000 the wait ends once now reaches 1020.
			Thread.sleep(100);
		}
		// Advances the looper clock by 10 s so that the tick posted there runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// After a slide the sequence grows by one, while the first begin time grows by 10.
		TestHost.waitFor(() -> sequence(served()) == sequence(first) + 1);
		List<Long> slid = segments(served());
		assertEquals(begins.subList(1, 3), slid.subList(0, 2));
		// The new third segment begins 10 s after the old one, so 1000 becomes 1010.
		assertEquals(begins.get(2) + 10, slid.get(2).longValue());
	}

	@Test
	public void timeShiftServesPastSegmentsOrPlaysLiveInsideTheDelay() throws Exception {
		long start = now() - 3600;
		player.play("101", new Date(start * 1000));
		TestHost.waitFor(() -> player.isPlaying());
		assertFalse(M3u8Manager.getInstance().isLive());
		// The first segment begins at the start time rounded down to 10 s: 1234567 gives 1234560.
		assertEquals(start / 10 * 10, segments(served()).get(0).longValue());

		// A start 5 s ago falls inside the delay and counts as live.
		player.play("101", new Date((now() - 5) * 1000));
		assertTrue(M3u8Manager.getInstance().isLive());
		// The newest served segment then begins no more than 20 s before now.
		TestHost.waitFor(() -> segments(served()).get(2) >= now() - 20);
	}

	@Test
	public void recordedPlaybackServesTheWholeSpanAndSeeksInsideIt() throws Exception {
		final boolean[] seekComplete = { false };
		player.setOnSeekCompleteListener(new ITVPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete() {
				seekComplete[0] = true;
			}
		});
		// Aligned to 10 s and an hour back, so 60 s make exactly six segments.
		long begin = now() / 10 * 10 - 3600;
		player.play("101", new Date(begin * 1000), new Date((begin + 60) * 1000));
		// The duration is in seconds here, while PlayControl positions are in milliseconds.
		TestHost.waitFor(() -> player.getDuration() == 60);
		String m3u8 = served();
		assertEquals(6, segments(m3u8).size());
		assertEquals(begin, segments(m3u8).get(0).longValue());
		// The closing tag marks a finished list, unlike the live ones.
		assertTrue(m3u8.trim().endsWith("#EXT-X-ENDLIST"));

		player.seekto(new Date((begin + 30) * 1000));
		// Seeking to begin + 30 s gives 30000 ms at once, before the seek completes.
		assertEquals(30000, PlayControl.getInstance().getCurrentPosition());
		TestHost.waitFor(() -> seekComplete[0]);
		PlayControl.getInstance().seekBy(5000);
		// seekBy adds 5000 ms to the 30000.
		assertEquals(35000, PlayControl.getInstance().getCurrentPosition());
		// a slider value out of MAX_SEEKBAR_LENGTH
		PlayControl.getInstance().seekTo(250);
		// A slider value of 250 lands at 15000 ms, a quarter of the 60 s span.
		assertEquals(15000, PlayControl.getInstance().getCurrentPosition());
	}

	@Test
	public void aPlaybackAnswerArrivingAfterANewerPlayIsDropped() throws Exception {
		long begin = now() / 10 * 10 - 3600;
		// Flushes pending tasks so that the check below sees only the first play's answer.
		shadowOf(Looper.getMainLooper()).idle();
		player.play("101", new Date(begin * 1000), new Date((begin + 60) * 1000));
		// the first answer waits on the main looper while the second play is asked for
		for (int i = 0; i < 750 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			// Waits up to 750 rounds of 20 ms, 15 s in all, until a task is queued on the main
			// looper.
			Thread.sleep(20);
		}
		// A second span, 10 minutes earlier, is asked for while the first answer is still queued.
		player.play("101", new Date((begin - 600) * 1000), new Date((begin - 540) * 1000));
		// Running that queued answer must not set a playlist, because a newer play has superseded
		// it.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertNull(M3u8Manager.getInstance().m3u8Content);
		TestHost.waitFor(() -> player.getDuration() == 60);
		// Only the second play's span, which starts 600 s earlier, reaches the served playlist.
		assertEquals(begin - 600, segments(served()).get(0).longValue());
	}

	@Test
	public void pauseResumeAndStopGiveTheirStateCodes() throws Exception {
		player.play("101");
		TestHost.waitFor(() -> player.isPlaying());
		// Pause, resume and stop each change the state code at once, without any turn of the
		// looper.
		player.pause();
		assertEquals(ITVPlayer.TVSTATE_PAUSED, player.getCurrentState());
		assertFalse(player.isPlaying());
		player.resume();
		assertEquals(ITVPlayer.TVSTATE_PLAYING, player.getCurrentState());
		assertTrue(player.isPlaying());
		player.stop();
		assertEquals(ITVPlayer.TVSTATE_STOPED, player.getCurrentState());
		assertFalse(player.isPlaying());
	}

	@Test
	public void playerErrorReachesTheErrorListener() throws Exception {
		final int[] error = { 0 };
		player.setOnErrorListener(new ITVPlayer.OnErrorListener() {
			@Override
			public boolean onError(int what, int extra) {
				error[0] = what;
				return true;
			}
		});
		// With the WebService destroyed nothing serves the playlist URL, so the media player
		// fails.
		host.stop();
		player.play("101");
		TestHost.waitFor(() -> error[0] != 0);
		assertEquals(ITVPlayer.TVSTATE_ERROR, player.getCurrentState());
	}

	@Test
	public void timeShiftAcrossAFullHourSwitchesSource() throws Exception {
		final long[] switched = { -1 };
		M3u8Manager.getInstance().setSwitchSourceListener(new SwitchSourceListener() {
			@Override
			public void switchSource(long time) {
				switched[0] = time;
			}
		});
		// Start of the previous full hour: with now at 7300 it is 3600, the play begins at 3580,
		// and the switch is reported at 3600.
		long hour = now() / 3600 * 3600 - 3600;
		player.play("101", new Date((hour - 20) * 1000));
		TestHost.waitFor(() -> switched[0] != -1);
		assertEquals(hour, switched[0]);
	}

	@Test
	public void chosenQualityRateIsCarriedByLaterRequests() throws Exception {
		final List<ITVPlayer.PlayQuality> heard = new ArrayList<ITVPlayer.PlayQuality>();
		player.setQualityChangedListener(new ITVPlayer.OnQualityChangedListener() {
			@Override
			public void onQualityChanged(ITVPlayer.PlayQuality originalQuality) {
				heard.add(originalQuality);
			}
		});
		player.play("101");
		TestHost.waitFor(() -> player.isPlaying());
		// The first playlist has no 800k path part.
		assertFalse(served().contains("/800k/"));

		player.setCurrentQuality(ITVPlayer.PlayQuality.HIGH);
		// Choosing HIGH plays again, which raises the play count to 2, and the new playlist uses
		// 800k paths.
		TestHost.waitFor(() -> M3u8Manager.getInstance().getPlayCount() == 2 && served().contains("/800k/live_"));
		assertEquals(ITVPlayer.PlayQuality.HIGH, player.getCurrentQuality());
		// The listener hears the quality from before the change, NONE, and hears it once.
		assertEquals(Arrays.asList(ITVPlayer.PlayQuality.NONE), heard);

		player.play("101");
		// A later play keeps the chosen rate: count 3 and three 800k segments.
		TestHost.waitFor(() -> M3u8Manager.getInstance().getPlayCount() == 3 && player.isPlaying());
		assertEquals(3, segments(served()).size());
		assertTrue(served().contains("/800k/live_"));
	}

	@Test
	public void playerEventsReachTheListenersAndSetTheState() throws Exception {
		final Map<String, Object> registered = new HashMap<String, Object>();
		IMediaPlayer media = (IMediaPlayer) Proxy.newProxyInstance(IMediaPlayer.class.getClassLoader(),
				new Class<?>[] { IMediaPlayer.class }, (proxy, method, args) -> {
					// Every listener that TVPlayer registers on the media player is kept by setter
					// name, so the test can fire the events itself.
					if (method.getName().startsWith("setOn")) {
						registered.put(method.getName(), args[0]);
					}
					return method.getReturnType() == boolean.class ? false
							: method.getReturnType() == int.class ? 0 : null;
				});
		// No surface holder is passed, because the media player here is a proxy.
		TVPlayer tv = new TVPlayer(RuntimeEnvironment.getApplication(), media, null);
		final List<String> heard = new ArrayList<String>();
		tv.setOnInfoListener((what, extra) -> heard.add("info " + what));
		tv.setOnBufferingUpdateListener(percent -> heard.add("buffering " + percent));
		tv.setOnVideoSizeChangedListener((width, height) -> heard.add("size " + width + "x" + height));
		tv.setOnPreparedListener(() -> heard.add("prepared"));
		tv.setOnCompletionListener(() -> heard.add("completion"));

		((IMediaPlayer.OnPreparedListener) registered.get("setOnPreparedListener")).onPrepared(media);
		assertEquals(ITVPlayer.TVSTATE_PREPARED, tv.getCurrentState());
		IMediaPlayer.OnInfoListener info = (IMediaPlayer.OnInfoListener) registered.get("setOnInfoListener");
		// Each event leaves the state code asserted after it, and the listeners hear the events in
		// the order they were fired.
		info.onInfo(media, 701, 0);
		assertEquals(2, tv.getCurrentState());
		info.onInfo(media, 702, 0);
		assertEquals(1, tv.getCurrentState());
		info.onInfo(media, 3, 0);
		assertEquals(4, tv.getCurrentState());
		((IMediaPlayer.OnVideoSizeChangedListener) registered.get("setOnVideoSizeChangedListener"))
				.onVideoSizeChanged(media, 1920, 1080);
		// A size change also puts the state back to 1.
		assertEquals(1, tv.getCurrentState());
		((IMediaPlayer.OnBufferingUpdateListener) registered.get("setOnBufferingUpdateListener"))
				.onBufferingUpdate(media, 50);
		((IMediaPlayer.OnCompletionListener) registered.get("setOnCompletionListener")).onCompletion(media);
		assertEquals(ITVPlayer.TVSTATE_PLAY_COMPLETE, tv.getCurrentState());
		assertEquals(Arrays.asList("prepared", "info 701", "info 702", "info 3", "size 1920x1080",
				"buffering 50", "completion"), heard);
	}
}
