/*
 * Drives one TVPlayer playback end to end and prints the local playlist URL the player received,
 * that playlist's text, the player's state, and the playlist again later. The back-end server is
 * started and set as proxy before anything else runs, the JkMediaPlayer subclass copies each data
 * source into playerUrl, and the WebService is created from the intent the TVPlayer constructor
 * asked to start. The start and end properties choose the play variant, and the main looper is
 * turned by hand so that queued callbacks run.
 */
package com.zalvilin.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;

import com.zalvilin.play.JkMediaPlayer;
import com.zalvilin.play.TVPlayer;
import com.zalvilin.service.WebService;
import com.zalvilin.util.DateFormat;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Plays a channel as an app would, with Robolectric as the Android host:
 * mvn -q test -Dtest=PlayExample -Dchannel=ID [-Dstart="yyyy-MM-dd HH:mm:ss" [-Dend="..."]]
 */
@RunWith(RobolectricTestRunner.class)
public class PlayExample {

	/**
	 * Written by setDataSource, which may run off the test thread, so it is volatile for the reads
	 * below.
	 */
	private volatile String playerUrl;

	@Test
	public void play() throws Exception {
		// Port 0 lets the server take any free port; useAsProxy runs before the player exists so
		// that the player's requests go to this server.
		BackendServer.start(0).useAsProxy();
		Context context = RuntimeEnvironment.getApplication();
		// The anonymous subclass records each data source before passing it on, so the URL can be
		// fetched below.
		JkMediaPlayer mediaPlayer = new JkMediaPlayer() {
			@Override
			public void setDataSource(String path) {
				playerUrl = path;
				super.setDataSource(path);
			}
		};
		TVPlayer player = new TVPlayer(context, mediaPlayer, new SurfaceView(context).getHolder());
		// the host starts the service that TVPlayer asked for
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// There is an intent to take only once TVPlayer has been built; onStartCommand gets flags
		// 0 and start id 1.
		Robolectric.buildService(WebService.class, started).create().startCommand(0, 1);

		// With no start the channel plays on its own; start alone chooses the one-date play and
		// start with end the two-date play, and both parse with DateFormat.format_1.
		String channel = System.getProperty("channel", "101373");
		String start = System.getProperty("start");
		String end = System.getProperty("end");
		if (start == null) {
			player.play(channel);
		} else if (end == null) {
			player.play(channel, DateFormat.stringToDate(start, DateFormat.format_1));
		} else {
			player.play(channel, DateFormat.stringToDate(start, DateFormat.format_1),
					DateFormat.stringToDate(end, DateFormat.format_1));
		}
		// Polls for up to 20 s until the player reports a positive duration, turning the main
		// looper each round so posted callbacks run; on timeout it carries on and prints whatever
		// state was reached.
		long deadline = System.currentTimeMillis() + 20000;
		while (player.getDuration() <= 0 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("player URL: " + playerUrl);
		System.out.println(fetch(playerUrl));
		System.out.println("state: " + player.getCurrentState() + ", playing: " + player.isPlaying()
				+ ", duration: " + player.getDuration() + " s");

		// Ten real seconds let background work go on, then idleFor moves the looper's clock 10 s
		// ahead so the timed tasks posted to it fire, and 2 s more let them finish before the
		// playlist is read again.
		Thread.sleep(10000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Thread.sleep(2000);
		System.out.println("10 s later:");
		System.out.println(fetch(playerUrl));
	}

	private static String fetch(String url) throws Exception {
		// Null when setDataSource was never called within the wait.
		if (url == null) {
			return "(no URL: the player was given none)";
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		int code = connection.getResponseCode();
		// Any status but 200 yields only the code, not the body.
		return code == 200 ? new String(connection.getInputStream().readAllBytes(), "UTF-8")
				: "HTTP " + code;
	}
}
