/*
 * Stand-in for the loan portal's mobile service (tk.do, encrypt.do, login.do), which can't be had
 * here. JDK only. Start it from the project root with
 *     java stubs/portal/PortalServer.java [port]
 * It listens on 127.0.0.1 only, under /mobileapp/, and reads its users from stubs/portal/users.txt.
 * The at signature is not checked: its secret is the portal's.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PortalServer {
	static final long TOKEN_LIFE_MS = 1800 * 1000L;

	private final Map<String, Long> tokens = new ConcurrentHashMap<>();
	private final Map<String, String[]> users = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public PortalServer(Path usersFile) throws IOException {
		for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 3 && !fields[0].startsWith("#")) {
				users.put(fields[0], new String[] { fields[1], fields[2] });
			}
		}
	}

	/** Starts listening on the port (0: a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/mobileapp/tk.do", exchange -> answer(exchange, "1000", newToken()));
		server.createContext("/mobileapp/encrypt.do", exchange -> {
			Map<String, String> form = form(exchange);
			String tk = form.get("tk");
			if (!live(tk)) {
				answer(exchange, "8000", "");
			} else {
				answer(exchange, "1000", md5(tk + form.get("key")));
			}
		});
		server.createContext("/mobileapp/login.do", exchange -> {
			Map<String, String> form = form(exchange);
			String tk = form.get("tk");
			String[] user = users.get(form.get("loginName"));
			if (!live(tk)) {
				answer(exchange, "8000", "");
			} else if (user == null || !md5(tk + user[0]).equals(form.get("loginPassword"))) {
				answer(exchange, "1100", "");
			} else if (!user[1].equals("yes")) {
				answer(exchange, "5101", "");
			} else {
				answer(exchange, "1000", "");
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private String newToken() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b & 0xff));
		}
		tokens.put(token.toString(), System.currentTimeMillis());
		return token.toString();
	}

	private boolean live(String tk) {
		Long issued = tk == null ? null : tokens.get(tk);
		return issued != null && System.currentTimeMillis() - issued <= TOKEN_LIFE_MS;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String code, String data) throws IOException {
		byte[] body = ("{\"code\":\"" + code + "\",\"data\":\"" + data + "\"}")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		PortalServer portal = new PortalServer(Paths.get("stubs", "portal", "users.txt"));
		System.out.println("Portal stand-in listening on http://127.0.0.1:" + portal.start(port)
				+ "/mobileapp/");
	}
}
