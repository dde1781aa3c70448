/*
 * Stand-in for the app's backend at server.example/web/ (Constants.SERVER_URL_SECURE), which can't
 * be had. It answers https on port 443 of this machine; the build's JVM settings point
 * server.example here (jdk.net.hosts.file) and trust its certificate (javax.net.ssl.trustStore,
 * stub.keystore holds its key). Users that register are kept in memory, wash cards are read from
 * stubs/washcards.json and images by id from stubs/images/<id>.png. Tests start it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerStandIn {

	private static final String API = "/web/servlet/api/";
	/** Registered users by username, each the fields it registered with. */
	public static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
	/** The log entries received, oldest first. */
	public static final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>());
	private static JSONObject washcards;
	private static HttpsServer server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		washcards = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/washcards.json")), StandardCharsets.UTF_8));
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext(API, ServerStandIn::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] reply = null;
		try {
			String path = exchange.getRequestURI().getPath().substring(API.length());
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			JSONObject user = loggedIn(exchange.getRequestHeaders().getFirst("Authorization"));
			JSONObject answer;
			if (path.equals("image")) {
				answer = null;
				type = "image/png";
				reply = image(Integer.parseInt(query.get("id")), Integer.parseInt(query.get("size")));
			} else if (path.equals("totalwash") && "get".equals(query.get("action"))) {
				JSONObject card = user == null ? null : washcards.optJSONObject(user.getString("username"));
				answer = card != null ? card : new JSONObject();
			} else if (path.equals("user") && "get".equals(query.get("action"))) {
				answer = user == null ? error("USERNAME_OR_PASSWORD_INVALID") : copy(user, "password").put("status", "ok");
			} else if (path.equals("user")) {
				answer = user(body(exchange), user);
			} else if (path.equals("log")) {
				JSONObject entry = body(exchange);
				logs.add(entry);
				System.out.println("log " + entry.optString("level") + " " + entry.optString("tag") + " "
						+ entry.optString("message").replace('\n', ' '));
				answer = ok();
			} else {
				answer = error("UNKNOWN_REQUEST");
				status = 404;
			}
			if (answer != null) {
				reply = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = e instanceof IOException ? 404 : 500;
			reply = e.toString().getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** POST servlet/api/user, by its action. */
	private static JSONObject user(JSONObject request, JSONObject user) throws JSONException {
		switch (request.getString("action")) {
		case "register":
			String username = request.getString("username");
			String password = request.getString("password");
			if (users.containsKey(username)) {
				return error("USERNAME_EXISTS");
			}
			if (password.trim().length() < 5 || password.contains(" ")) {
				return error("PASSWORD_INVALID");
			}
			users.put(username, copy(request, "action"));
			return ok();
		case "update":
			if (user == null) {
				return error("USERNAME_OR_PASSWORD_INVALID");
			}
			JSONObject fields = copy(request, "action", "username");
			for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
				String key = keys.next();
				user.put(key, fields.get(key));
			}
			return ok();
		case "login":
			JSONObject auth = request.getJSONObject("auth");
			JSONObject found = users.get(auth.getString("usr"));
			if (found == null || !found.getString("password").equals(auth.getString("pwd"))) {
				return error("USERNAME_OR_PASSWORD_INVALID");
			}
			JSONObject answer = ok();
			for (String key : new String[] { "firstname", "lastname", "telephone", "email", "externalId" }) {
				answer.put(key, found.opt(key));
			}
			return answer;
		case "logout":
			return ok();
		default:
			return error("UNKNOWN_ACTION");
		}
	}

	/** The registered user whose HTTP Basic login the request carries, or null. */
	private static JSONObject loggedIn(String authorization) throws JSONException {
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return null;
		}
		String login = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
		int colon = login.indexOf(':');
		JSONObject user = colon < 0 ? null : users.get(login.substring(0, colon));
		return user != null && user.getString("password").equals(login.substring(colon + 1)) ? user : null;
	}

	/** The PNG of that id, scaled down to fit size pixels on its longest side. */
	private static byte[] image(int id, int size) throws IOException {
		BufferedImage image = ImageIO.read(new File("stubs/images/" + id + ".png"));
		double scale = Math.min(1.0, (double) size / Math.max(image.getWidth(), image.getHeight()));
		int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = scaled.createGraphics();
		graphics.drawImage(image, 0, 0, width, height, null);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png", out);
		return out.toByteArray();
	}

	private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
		return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static JSONObject copy(JSONObject object, String... without) throws JSONException {
		JSONObject copy = new JSONObject(object.toString());
		for (String key : without) {
			copy.remove(key);
		}
		return copy;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", "ok");
	}

	private static JSONObject error(String error) throws JSONException {
		return new JSONObject().put("status", "error").put("error", error);
	}
}
