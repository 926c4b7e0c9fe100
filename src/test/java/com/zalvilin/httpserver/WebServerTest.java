/*
 * Starts a WebServer on a free port with two handlers, the playlist handler for every path and a
 * file handler for paths under /data, and checks the status and body of each kind of request. The
 * playlist text comes from M3u8Manager's shared m3u8Content, which the test sets and clears. The
 * server is closed in finally, so a failed assertion does not leave the port bound.
 */
package com.zalvilin.httpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvilin.TestHost;
import com.zalvilin.m3u8.manager.M3u8Manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import org.apache.http.protocol.HttpRequestHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServerTest {

	private int port;

	private String get(String path, int status) throws Exception {
		// Retries a refused connection every 100 ms, since the server may not accept yet; the 52nd
		// refusal, about 5 s in, is rethrown.
		for (int tries = 0;; tries++) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
			try {
				assertEquals(status, c.getResponseCode());
				// HttpURLConnection throws from getInputStream on an error status, so the body of
				// a 404 is read from the error stream.
				InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream();
				return new String(in.readAllBytes(), "UTF-8");
			} catch (ConnectException e) {
				if (tries > 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void servesPlaylistAnyPathAndFilesUnderDocRoot() throws Exception {
		File docRoot = Files.createTempDirectory("sdk").toFile();
		new File(docRoot, "data").mkdir();
		FileOutputStream out = new FileOutputStream(new File(docRoot, "data/a.ts"));
		out.write("segment".getBytes("UTF-8"));
		out.close();
		port = TestHost.closedPort();
		HashMap<String, HttpRequestHandler> handlers = new HashMap<String, HttpRequestHandler>();
		handlers.put("*", new HttpAppHandler(""));
		// The more specific /data* pattern takes /data/a.ts away from the catch-all *, which the
		// assertions below rely on.
		handlers.put("/data*", new HttpFileHandler(docRoot.getPath()));
		WebServer server = new WebServer(port, docRoot.getPath(), handlers);
		server.start();
		try {
			// With no playlist held, any playlist path answers 404.
			M3u8Manager.getInstance().m3u8Content = null;
			assertTrue(get("/sdk/1.m3u8", 404).contains("Error 404"));

			M3u8Manager.getInstance().m3u8Content = "#EXTM3U\r\n#EXTINF:10,\r\nhttp://h/live_1_10_01.ts\r\n";
			assertEquals(M3u8Manager.getInstance().m3u8Content, get("/sdk/2.m3u8", 200));
			// Any path answers with the playlist, not only a path ending in .m3u8.
			assertEquals(M3u8Manager.getInstance().m3u8Content, get("/any/path", 200));

			assertEquals("segment", get("/data/a.ts", 200));
			assertTrue(get("/data/missing.ts", 404).contains("Error 404"));
		} finally {
			server.close();
		}
	}
}
