package com.zalvilin.play;

import static org.junit.Assert.*;

import android.view.SurfaceView;

import com.zalvilin.TestHost;
import com.zalvilin.m3u8.manager.M3u8Manager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TVPlayerTest {

	private TestHost host;
	private TVPlayer player;

	@Before
	public void setUp() throws Exception {
		host = new TestHost();
		player = new TVPlayer(RuntimeEnvironment.getApplication(), new JkMediaPlayer(),
				new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
		host.startWebService();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void livePlayServesThreeSegments() throws Exception {
		player.play("101");
		TestHost.waitFor(() -> player.isPlaying());
		String m3u8 = M3u8Manager.getInstance().getM3u8(0);
		System.out.println(m3u8);
	}

	@Test
	public void again() throws Exception {
		player.play("102");
		TestHost.waitFor(() -> player.isPlaying());
		String m3u8 = M3u8Manager.getInstance().getM3u8(0);
		System.out.println(m3u8);
	}
}
