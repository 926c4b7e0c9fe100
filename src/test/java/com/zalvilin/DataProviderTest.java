/*
 * Checks DataProvider against the back-end server: a data request delivers text or an error code
 * to a DataListener, and sign-in sets or clears DataProvider.sid, which later M3u8Manager requests
 * carry. Each test waits for its listener through TestHost.waitFor, which turns the main looper so
 * that callbacks posted there run.
 */
package com.zalvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zalvilin.constant.UrlFactory;
import com.zalvilin.m3u8.manager.M3u8Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

	/** Records what a DataListener was told. */
	static class Result implements DataListener {
		/**
		 * Volatile so that writes made on any thread reach the polling in waitFor.
		 */
		volatile Object data;
		volatile Integer errRetCode;

		@Override
		public void onDataReady(Object data) {
			this.data = data;
		}

		@Override
		public void onNoData(int errRetCode) {
			this.errRetCode = errRetCode;
		}

		boolean done() {
			// Done once either callback has arrived; onDataReady(null) on its own does not count.
			return data != null || errRetCode != null;
		}
	}

	@Test
	public void getDataDeliversTheAnswerOrTheFailureState() throws Exception {
		TestHost.backend();
		Result epg = new Result();
		DataProvider.getInstance().getData(
				UrlFactory.getProgramsByType("1101", "1", "1", "10", "110199", "stb", "1"), epg);
		TestHost.waitFor(epg::done);
		assertTrue(((String) epg.data).startsWith("/epgiis/epgMessage!doProgramTypeMsg.action\n"));
		assertTrue(((String) epg.data).contains("programTypeCode=1101\n"));

		Result refused = new Result();
		// Nothing listens on that port, so the connection is refused; 3 is the IO-error state that
		// HttpHandlerStateListener defines.
		DataProvider.getInstance().getData("http://localhost:" + TestHost.closedPort() + "/x", refused);
		TestHost.waitFor(refused::done);
		assertEquals(Integer.valueOf(3), refused.errRetCode);
	}

	@Test
	public void signInSidIsCarriedByM3u8RequestsAndAnUnknownOneIsRefused() throws Exception {
		// The constructor resets sid and the M3u8 singletons and points the proxy at the back end.
		new TestHost();
		// a sign-in that fails clears the sid and reports 6
		DataProvider.sid = "stale";
		// The proxy port now names a closed port, so the sign-in request cannot connect.
		System.setProperty("http.proxyPort", String.valueOf(TestHost.closedPort()));
		Result failed = new Result();
		DataProvider.getInstance().login(failed);
		TestHost.waitFor(failed::done);
		assertEquals(Integer.valueOf(6), failed.errRetCode);
		assertEquals("", DataProvider.sid);

		// Points the proxy settings back at the server.
		TestHost.backend();
		// A null listener is allowed here; the test waits on sid instead.
		DataProvider.getInstance().login(null);
		TestHost.waitFor(() -> !DataProvider.sid.equals(""));

		Result served = new Result();
		M3u8Manager.getInstance().seekTo("101", 0, 0, served, "");
		TestHost.waitFor(served::done);
		// This is the playlist URL that the local WebService serves on port 9089.
		assertEquals("http://localhost:9089/sdk/1.m3u8", served.data);

		DataProvider.getInstance().setSid("not-issued");
		Result refused = new Result();
		M3u8Manager.getInstance().seekTo("101", 0, 0, refused, "");
		TestHost.waitFor(refused::done);
		assertEquals(Integer.valueOf(6), refused.errRetCode);
		// Unlike a failed sign-in, a refused M3u8 request keeps the sid.
		assertNotEquals("", DataProvider.sid);
	}
}
