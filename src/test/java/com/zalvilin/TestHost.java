/*
 * Test setup shared by the test classes: one back-end server per JVM set as proxy, fresh
 * singletons for each test that builds a TestHost, the WebService on port 9089, and waiting loops
 * that turn Robolectric's main looper.
 */
package com.zalvilin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalvilin.service.WebService;
import com.zalvilin.util.SystemTime;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.BackendServer;

/**
 * The host's part for tests: the back end's stand-in behind the proxy settings, the WebService
 * that TVPlayer asks for, and the main looper turned while waiting.
 */
public class TestHost {

	/**
	 * Static so every test in the JVM reuses one server; useAsProxy runs on every call because a
	 * test may change the proxy properties, as DataProviderTest does.
	 */
	private static BackendServer backend;
	private ServiceController<WebService> webService;

	/** Starts the back end's stand-in once and points the proxy settings at it. */
	public static void backend() throws IOException {
		if (backend == null) {
			backend = BackendServer.start(0);
		}
		backend.useAsProxy();
	}

	/** Fresh singletons: Robolectric ends the looper threads of the test before. */
	public TestHost() throws Exception {
		backend();
		// -1 is the same value PlayControlTest sets before it calls getTimeDiff.
		SystemTime.time_diff = -1;
		DataProvider.sid = "";
		for (String name : new String[] { "com.zalvilin.m3u8.manager.M3u8Manager",
				"com.zalvilin.m3u8.manager.M3u8Provider" }) {
			// Each class must keep a static field named instance; set(null, null) clears it so the
			// next getInstance builds a new one, and a renamed field fails here with
			// NoSuchFieldException.
			Field instance = Class.forName(name).getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	public void startWebService() throws Exception {
		// startCommand(0, 1) passes flags 0 and start id 1.
		webService = Robolectric.buildService(WebService.class,
				new Intent(RuntimeEnvironment.getApplication(), WebService.class))
				.create().startCommand(0, 1);
		// the server binds on its own thread: wait until it accepts
		waitFor(() -> {
			// 9089 is the port that the tests' playlist URLs name; try-with-resources closes the
			// probe connection at once.
			try (Socket socket = new Socket("localhost", 9089)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	public void stop() {
		// Null when startWebService was never called.
		if (webService != null) {
			webService.destroy();
		}
	}

	/** A port that nothing listens on. */
	public static int closedPort() throws IOException {
		// Port 0 makes the system pick a free port, and closing the socket on return leaves
		// nothing bound to it.
		try (ServerSocket probe = new ServerSocket(0)) {
			return probe.getLocalPort();
		}
	}

	/** Turns the main looper until the condition holds, at most 15 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		// The condition is checked before each turn, so a condition that is already true costs no
		// wait; after 15 s the test fails even if the last turn would have made it true, and an
		// exception thrown by the condition ends the wait.
		while (!condition.call()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
