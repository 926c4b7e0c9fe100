/*
 * Stand-in for the operator's back end: the m3u8 server, the time server, the device sign-in
 * (accreditation) service and the EPG, user-centre and update servers, on the JDK's own HTTP
 * server. The library keeps its hosts (m3u8.example, epg.example:9000, ...): point the JVM's
 * http.proxyHost and http.proxyPort at this server and it answers their absolute URLs by path.
 * The sign-in is a plain stand-in: it hands out a fresh sid to any device.
 *
 * Run by itself: java stubs/server/backend/BackendServer.java PORT
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer implements HttpHandler {

	/** Length of a segment in seconds */
	private static final int SEGMENT = 10;

	private final HttpServer server;
	private final ServerSocket front;
	private final Set<String> issuedSids = ConcurrentHashMap.newKeySet();

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!front.isClosed()) {
				try {
					Socket client = front.accept();
					new Thread(() -> relay(client)).start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "BackendServer");
		accept.setDaemon(true);
		accept.start();
	}

	/**
	 * The JDK's server finds no context for an absolute URI with an empty path, such as the
	 * time server's http://m3u8.example that a proxy is sent: the front port adds the "/" and
	 * hands on one request a connection.
	 */
	private void relay(Socket client) {
		try (Socket inner = new Socket("127.0.0.1", server.getAddress().getPort()); Socket c = client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(),
					StandardCharsets.ISO_8859_1));
			String[] request = in.readLine().split(" ");
			URI uri = URI.create(request[1]);
			if (uri.getRawPath() != null && uri.getRawPath().isEmpty()) {
				request[1] = uri.getScheme() + "://" + uri.getRawAuthority() + "/"
						+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
			}
			StringBuilder head = new StringBuilder(String.join(" ", request)).append("\r\n");
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				if (!line.toLowerCase().contains("connection:")) {
					head.append(line).append("\r\n");
				}
			}
			inner.getOutputStream().write((head + "Connection: close\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			inner.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException | RuntimeException e) {
			// the client went away, or sent no request
		}
	}

	/** Starts a server on the port, 0 for any free one. */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	/** Points this JVM's HTTP proxy settings at the server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	public int port() {
		return front.getLocalPort();
	}

	public void stop() throws IOException {
		front.close();
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BackendServer backend = start(Integer.parseInt(args[0]));
		System.out.println("back end on 127.0.0.1:" + backend.port());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		int status = 200;
		String body;
		if (path.equals("/iasis/rzis/authenticate!doLogin.action")) {
			String sid = UUID.randomUUID().toString().replace("-", "");
			issuedSids.add(sid);
			body = "result:0,sid=" + sid + ";";
		} else if (path.equals("/m3u8")) {
			String sid = query.get("sid");
			if (sid != null && !issuedSids.contains(sid)) {
				status = 403;
				body = "unknown sid";
			} else {
				body = playlist(exchange.getRequestHeaders().getFirst("Host"), query);
			}
		} else {
			StringBuilder text = new StringBuilder(path).append('\n');
			for (Map.Entry<String, String> entry : query.entrySet()) {
				text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
			}
			body = text.toString();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Connection", "close");
		// the JDK's server adds the Date header that SystemTime calibrates from
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Live (no begintime): the last three complete segments before now. Otherwise the segments
	 * from begintime, rounded down, for duration seconds, none past now.
	 */
	private static String playlist(String host, Map<String, String> query) {
		long now = System.currentTimeMillis() / 1000;
		long lastComplete = now / SEGMENT * SEGMENT - SEGMENT;
		long from;
		long until;
		if (query.get("begintime") == null) {
			from = lastComplete - 2 * SEGMENT;
			until = lastComplete + SEGMENT;
		} else {
			from = Long.parseLong(query.get("begintime")) / SEGMENT * SEGMENT;
			until = from + Long.parseLong(query.getOrDefault("duration", "0"));
		}
		String rate = query.get("rate") == null ? "" : query.get("rate") + "/";
		StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:" + SEGMENT + "\n");
		text.append("#EXT-X-MEDIA-SEQUENCE:").append(from / SEGMENT).append('\n');
		for (long begin = from; begin < until && begin <= lastComplete; begin += SEGMENT) {
			// the source changes at each full hour: 01 in even UTC hours, 02 in odd ones
			String source = begin / 3600 % 2 == 0 ? "01" : "02";
			text.append("#EXTINF:").append(SEGMENT).append(",\n");
			text.append("http://").append(host).append('/').append(rate).append("live_")
					.append(begin).append('_').append(begin + SEGMENT - 1).append('_')
					.append(source).append(".ts\n");
		}
		return text.toString();
	}

	private static Map<String, String> parse(String rawQuery) {
		Map<String, String> query = new LinkedHashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}
}
