package com.sylefen.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server, which can't be had: a small HTTP server on loopback at the
 * addresses of res/xml/cfg.xml. It answers the calls the app makes from its data, seeded from
 * stubs/data.json and kept in memory. Each area of the app registers its calls (the *Api classes);
 * files under stubs/files are served at WEB_ADDRESS + "files/".
 */
public class StubServer {

	/** One call: its form, query and multipart text fields, and the multipart files. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> headers = new HashMap<String, String>();

		Request(String path) {
			this.path = path;
		}

		public String get(String name) {
			return params.get(name);
		}

		public int getInt(String name, int defValue) {
			try {
				return Integer.parseInt(params.get(name));
			} catch (Exception e) {
				return defValue;
			}
		}
	}

	public interface Call {
		/** The reply's body; null answers 404. */
		String answer(Request request) throws Exception;
	}

	private static StubServer running;

	public final JSONObject data;
	public final String webPath;
	public final String newWebPath;
	/** The paths of the calls answered since the last reset, in order. */
	public final List<String> served = Collections.synchronizedList(new ArrayList<String>());
	public final int port;
	private final Map<String, Call> calls = new LinkedHashMap<String, Call>();
	private final Map<Pattern, Call> patternCalls = new LinkedHashMap<Pattern, Call>();
	private HttpServer server;

	public StubServer() throws IOException {
		String cfg = new String(Files.readAllBytes(Paths.get("src/main/res/xml/cfg.xml")), StandardCharsets.UTF_8);
		URI web = URI.create(tag(cfg, "WEB_ADDRESS"));
		port = web.getPort();
		webPath = web.getPath();
		newWebPath = URI.create(tag(cfg, "WEB_ADDRESS_NEW")).getPath();
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
		StartApi.register(this);
		AccountApi.register(this);
		CourseApi.register(this);
		UserApi.register(this);
		TaskApi.register(this);
		ExamApi.register(this);
		QaApi.register(this);
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		m.find();
		return m.group(1).trim();
	}

	/** The server on the cfg.xml port, started once per JVM with fresh data. */
	public static synchronized StubServer start() throws IOException {
		if (running == null) {
			running = new StubServer();
			running.listen();
		}
		return running;
	}

	/** Puts the seed data back, so that each test starts from the same server state. */
	public synchronized void reset() throws IOException {
		JSONObject fresh = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
		data.clear();
		data.putAll(fresh);
		served.clear();
	}

	/** A call at WEB_ADDRESS + action, e.g. "QueryTag.action". */
	public void on(String action, Call call) {
		calls.put(webPath + action, call);
	}

	/** A call at WEB_ADDRESS_NEW + a path pattern, e.g. "school/hot/\\d+". */
	public void onNew(String pathPattern, Call call) {
		patternCalls.put(Pattern.compile(Pattern.quote(newWebPath) + pathPattern), call);
	}

	/** The body as the app's StringUtil.decodeUtf8 reads it: URL-encoded UTF-8. */
	public static String encoded(Object reply) {
		try {
			return URLEncoder.encode(reply instanceof String ? (String) reply : JSON.toJSONString(reply), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void log(String line) {
		System.out.println("[server] " + line);
	}

	private void listen() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		log("listening on 127.0.0.1:" + port);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith(webPath + "files/")) {
				// One request at a time, files too: a test holds the server to keep a download waiting.
				synchronized (this) {
					serveFile(exchange, new File("stubs/files", path.substring((webPath + "files/").length())));
				}
				return;
			}
			Request request = read(exchange, path);
			Call call = calls.get(path);
			for (Map.Entry<Pattern, Call> e : patternCalls.entrySet()) {
				if (call == null && e.getKey().matcher(path).matches()) {
					call = e.getValue();
				}
			}
			String body;
			synchronized (this) {
				body = call == null ? null : call.answer(request);
			}
			served.add(path);
			log(path + " " + request.params + " -> " + (body == null ? "404" : body.length() > 200 ? body.substring(0, 200) + "..." : body));
			send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, new byte[0]);
		}
	}

	private static Request read(HttpExchange exchange, String path) throws IOException {
		Request request = new Request(path);
		for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
			request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
		}
		parseForm(exchange.getRequestURI().getRawQuery(), request.params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = request.headers.get("content-type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replaceAll(";.*", "").replace("\"", ""), request);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), request.params);
		}
		return request;
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (split < 0 || !name.find()) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4, part.length() - 2);
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				request.files.put(name.group(1), bytes);
			} else {
				request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static void serveFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		long from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			from = Long.parseLong(range.substring(6, range.indexOf('-')));
		}
		byte[] bytes = new byte[(int) (file.length() - from)];
		RandomAccessFile in = new RandomAccessFile(file, "r");
		in.seek(from);
		in.readFully(bytes);
		in.close();
		log("file " + file.getName() + " from " + from);
		send(exchange, from > 0 ? 206 : 200, bytes);
	}

	private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs the server alone until the process is stopped. */
	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}
}
