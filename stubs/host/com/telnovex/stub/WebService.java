/*
 * Stand-in for the app's own web service, for the tests and the start. It listens on 127.0.0.1 and is reached
 * through the JVM's proxy setting (http.proxyHost/https.proxyHost), as a device's proxy would carry the app's
 * requests: every host name the app uses (and its fixed 192.168.1.x addresses) lands here, routed by path.
 * CONNECT is answered with TLS under a certificate this JVM is set to trust. State lives in memory, seeded from
 * stubs/data/seed/*.json; the route classes beside this one compute each answer from that state and the request.
 */
package com.telnovex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class WebService {
	/** One request as the service sees it: path, form fields and uploaded files. */
	public static class Request {
		public String method, path, query = "", host;
		/** Whether it came over TLS (after a CONNECT). */
		public boolean secure;
		public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		public final Map<String, String> form = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public byte[] body = new byte[0];

		/** The path's parts after the route's prefix, empty parts kept ("a//b" has an empty part, as has "/" after a prefix ending in "/"). */
		public String[] args(String prefix) {
			String rest = path.substring(prefix.length());
			if (rest.startsWith("/") && !prefix.endsWith("/")) {
				rest = rest.substring(1);
			}
			if (rest.endsWith("/")) {
				rest = rest.substring(0, rest.length() - 1);
			}
			return rest.isEmpty() ? new String[0] : rest.split("/", -1);
		}

		public String arg(String prefix, int i) {
			String[] a = args(prefix);
			return i < a.length ? decode(a[i]) : "";
		}
	}

	public static class Response {
		public int status = 200;
		public String type = "application/json; charset=utf-8";
		public byte[] body;

		public static Response json(Object o) {
			Response r = new Response();
			r.body = (o instanceof String ? (String) o : JSON.toJSONString(o)).getBytes(StandardCharsets.UTF_8);
			return r;
		}

		public static Response of(String type, byte[] body) {
			Response r = new Response();
			r.type = type;
			r.body = body;
			return r;
		}
	}

	public interface Route {
		Response answer(Request request) throws Exception;
	}

	private static WebService running;

	private final Map<String, Route> routes = new java.util.concurrent.ConcurrentSkipListMap<>((a, b) -> b.length() != a.length() ? b.length() - a.length() : a.compareTo(b));
	/** Every request received, for tests that check what reached the service. */
	public final List<Request> received = new CopyOnWriteArrayList<>();
	/** Connections being answered now. */
	public final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
	private ServerSocket server;
	private SSLContext tls;

	/** Starts the one service of this JVM (once) and points the proxy setting at it; a later call seeds its state anew. */
	public static synchronized WebService start() {
		if (running == null) {
			running = new WebService();
			running.listen();
		}
		running.routes.clear();
		running.received.clear();
		for (Class<?> routeClass : Routes.ALL) {
			try {
				routeClass.getMethod("register", WebService.class).invoke(null, running);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return running;
	}

	/** The running service, or null. */
	public static WebService current() {
		return running;
	}

	/** Registers an answer for every path that starts with prefix (the longest prefix wins). */
	public void route(String prefix, Route route) {
		routes.put(prefix, route);
	}

	/** The seed data of one area, stubs/data/seed/{name}.json. */
	public static JSONObject seed(String name) {
		try (InputStream in = WebService.class.getResourceAsStream("/seed/" + name + ".json")) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject ok(Object data) {
		JSONObject o = new JSONObject(true);
		o.put("Result", 1);
		o.put("data", data);
		return o;
	}

	public static JSONObject error(String message) {
		JSONObject o = new JSONObject(true);
		o.put("Result", 0);
		o.put("ResultErr", message);
		return o;
	}

	public static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void listen() {
		try {
			server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			tls = tlsContext();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		String port = String.valueOf(server.getLocalPort());
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
			System.setProperty(scheme + ".nonProxyHosts", "");
		}
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					busy.incrementAndGet();
					Thread t = new Thread(() -> {
						serve(s);
						busy.decrementAndGet();
					}, "stand-in service");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "stand-in service accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** A key and self-signed certificate for the service's host names, made with the JDK's keytool, trusted by this JVM. */
	private static SSLContext tlsContext() throws Exception {
		File store = new File(System.getProperty("java.io.tmpdir"), "telnovex-stand-in-" + ProcessHandle.current().pid() + ".p12");
		store.deleteOnExit();
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "service", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "2", "-dname", "CN=stand-in service", "-ext", "SAN=dns:app.example,dns:service.example,dns:app.service.example,dns:app.helpdesk.example,dns:app.newsfeed.example,dns:app.disclose,dns:api.sample.example,dns:app.newsportal.example,dns:app.foodshake.example,dns:events.example,dns:api.example,dns:photo.example,dns:api.helpdesk.example,dns:api.circles.example,dns:localhost",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
				.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			Request request = read(in);
			if (request == null) {
				return;
			}
			if ("CONNECT".equals(request.method)) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), true);
				secure.setUseClientMode(false);
				in = secure.getInputStream();
				out = secure.getOutputStream();
				request = read(in);
				if (request == null) {
					return;
				}
				request.secure = true;
			}
			write(out, answer(request));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Response answer(Request request) {
		received.add(request);
		try {
			for (Map.Entry<String, Route> e : routes.entrySet()) {
				if (request.path.startsWith(e.getKey())) {
					return e.getValue().answer(request);
				}
			}
			if (request.path.matches("(?i).*\\.(png|jpe?g|gif|bmp)$")) {
				return Response.of("image/png", png(0x40B6DA));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Response r = Response.json(error(String.valueOf(e)));
			r.status = 500;
			return r;
		}
		Response r = Response.of("text/plain", ("no such page: " + request.path).getBytes(StandardCharsets.UTF_8));
		r.status = 404;
		return r;
	}

	private static void write(OutputStream out, Response r) throws IOException {
		String head = "HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + r.type
				+ "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(r.body);
		out.flush();
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
	}

	private static Request read(InputStream in) throws IOException {
		String first = line(in);
		if (first == null || first.isEmpty()) {
			return null;
		}
		String[] parts = first.split(" ");
		Request r = new Request();
		r.method = parts[0];
		String target = parts[1];
		for (String h; (h = line(in)) != null && !h.isEmpty();) {
			int colon = h.indexOf(':');
			r.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
		}
		if (target.startsWith("http://") || target.startsWith("https://")) {
			int slash = target.indexOf('/', target.indexOf("//") + 2);
			r.host = target.substring(target.indexOf("//") + 2, slash < 0 ? target.length() : slash);
			target = slash < 0 ? "/" : target.substring(slash);
		} else {
			r.host = r.headers.getOrDefault("Host", target);
		}
		int q = target.indexOf('?');
		r.path = q < 0 ? target : target.substring(0, q);
		if (q >= 0) {
			r.query = target.substring(q + 1);
			parseForm(r.query, r.form);
		}
		int length = Integer.parseInt(r.headers.getOrDefault("Content-Length", "0"));
		if ("chunked".equalsIgnoreCase(r.headers.get("Transfer-Encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int size; (size = Integer.parseInt(line(in).trim(), 16)) > 0; line(in)) {
				b.write(in.readNBytes(size));
			}
			line(in);
			r.body = b.toByteArray();
		} else if (!"CONNECT".equals(r.method)) {
			r.body = in.readNBytes(length);
		}
		String type = r.headers.getOrDefault("Content-Type", "");
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(r.body, StandardCharsets.UTF_8), r.form);
		} else if (type.startsWith("multipart/form-data")) {
			parseMultipart(r, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		}
		return r;
	}

	private static void parseForm(String s, Map<String, String> form) {
		for (String pair : s.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static void parseMultipart(Request r, String boundary) {
		byte[] body = r.body;
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Integer> starts = new ArrayList<>();
		for (int i = 0; i + mark.length <= body.length; i++) {
			int j = 0;
			while (j < mark.length && body[i + j] == mark[j]) {
				j++;
			}
			if (j == mark.length) {
				starts.add(i);
				i += mark.length - 1;
			}
		}
		for (int k = 0; k + 1 < starts.size(); k++) {
			int from = starts.get(k) + mark.length + 2, to = starts.get(k + 1) - 2;
			String part = new String(body, from, Math.max(0, to - from), StandardCharsets.ISO_8859_1);
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String name = value(head, "name"), file = value(head, "filename");
			byte[] content = java.util.Arrays.copyOfRange(body, from + split + 4, to);
			if (file != null) {
				r.files.put(name + ":" + file, content);
			} else {
				r.form.put(name, new String(content, StandardCharsets.UTF_8));
			}
		}
	}

	private static String value(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	/** An uploaded photo, or where none was uploaded a plain PNG of the given colour. */
	public static Response photo(byte[] uploaded, int placeholder) {
		return uploaded == null ? Response.of("image/png", png(placeholder)) : Response.of("image/jpeg", uploaded);
	}

	/** A small plain PNG: one solid square of the given colour. */
	public static byte[] png(int rgb) {
		int size = 16;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		byte[] buf = new byte[4096];
		int n = deflater.deflate(buf);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", java.util.Arrays.copyOf(buf, n));
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, data.length);
		out.writeBytes(t);
		out.writeBytes(data);
		int32(out, crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, long v) {
		out.writeBytes(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v });
	}
}
