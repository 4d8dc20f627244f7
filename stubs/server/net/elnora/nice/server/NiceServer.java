/*
 * Stand-in for the app's backend, which cannot be had: a small working HTTP server on the JDK's
 * com.sun.net.httpserver, data in memory seeded from data.json beside this folder. It answers the
 * paths and parameters that the app sends, with the JSON that the app reads, always HTTP 200.
 * Billing is not rebuilt: orders stay unpaid unless a test marks one paid itself.
 */
package net.elnora.nice.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NiceServer {

	/** One path of the backend: takes the request, gives the JSON (or bytes) to answer. */
	public interface Api {
		Object handle(Request request) throws Exception;
	}

	public final Db db;
	private final Map<String, Api> routes = new HashMap<String, Api>();
	private final HttpServer http;

	public NiceServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		db = new Db(host());
		AccountApi.register(this);
		RecordApi.register(this);
		StoreApi.register(this);
		ServiceApi.register(this);
		SocialApi.register(this);
		KnowledgeApi.register(this);
		ProfileApi.register(this);
	}

	public void route(String path, Api api) {
		routes.put(path, api);
	}

	/** The address the app's nice.host setting takes, ending in "/". */
	public String host() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public NiceServer start() {
		http.start();
		return this;
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Request request = new Request(this, ex);
			Object answer;
			if (path.startsWith("img/")) {
				answer = placeholder();
			} else if (path.startsWith("upload/")) {
				answer = db.uploads.get(path.substring(7));
			} else {
				Api api = routes.get(path);
				answer = api == null ? fail(404000, "no such path: " + path) : api.handle(request);
			}
			if (answer instanceof byte[]) {
				body = (byte[]) answer;
				type = "image/png";
			} else {
				body = (answer instanceof String ? (String) answer : JSON.toJSONString(answer))
						.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = JSON.toJSONString(fail(500000, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A plain grey square for every picture address the server hands out. */
	private static byte[] placeholder() throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x9e, 0xc9, 0x8f));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** {"r_e":200000,"r_c":content} */
	public static JSONObject ok(Object content) {
		return answer(200000, content);
	}

	public static JSONObject fail(int code, String message) {
		return answer(code, message);
	}

	public static JSONObject answer(int code, Object content) {
		JSONObject o = new JSONObject(true);
		o.put("r_e", code);
		o.put("r_c", content);
		return o;
	}

	/** The parameters of one call: the query string, and a urlencoded or multipart body. */
	public static class Request {
		public final NiceServer server;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(NiceServer server, HttpExchange ex) throws IOException {
			this.server = server;
			decode(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(ex.getRequestBody());
			if (type != null && type.startsWith("multipart/form-data"))
				Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), params, files);
			else if (body.length > 0)
				decode(new String(body, StandardCharsets.ISO_8859_1));
		}

		private void decode(String query) throws IOException {
			if (query == null)
				return;
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int intParam(String name, int otherwise) {
			try {
				return Integer.parseInt(param(name).trim());
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		public double doubleParam(String name) {
			try {
				return Double.parseDouble(param(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** The calling user, or null for a guest or an unknown uid. */
		public JSONObject user() {
			return server.db.user(param("uid"));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
