package com.oblezo.for_login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import portal.PortalServer;

/**
 * Starts the portal stand-in once and points portal.url at it, or at a portal of fixed replies;
 * waits on the screens' threads.
 */
final class TestPortal {
	static final String OK = "{\"code\":\"1000\",\"data\":\"t\"}";
	/** Replies that fail at tk.do, encrypt.do or login.do: an unknown code, a plain string, none, no JSON. */
	static final String[][] FAILURES = { { "{\"code\":\"9000\",\"data\":\"\"}" }, { "\"x\"" }, { OK, null },
			{ OK, "{\"code\":\"9000\",\"data\":\"e\"}" }, { OK, OK, null }, { OK, OK, "oops" } };
	/**
	 * Reply i answers PATHS[i]; the screens ask in this order, which the check in
	 * failuresCloseTheDialog relies on.
	 */
	static final List<String> PATHS = Arrays.asList("/mobileapp/tk.do", "/mobileapp/encrypt.do", "/mobileapp/login.do");
	/** The paths that the fixed portal was asked since the last answer(..). */
	static final List<String> asked = new CopyOnWriteArrayList<String>();
	private static PortalServer server;
	private static int port;
	private static HttpServer fixed;
	/**
	 * volatile: written by the test thread, read by the server's handler thread.
	 */
	private static volatile String[] bodies;

	static synchronized void start() throws Exception {
		// One server per JVM, so tokens issued in one test stay live in the next.
		if (server == null) {
			server = new PortalServer(Paths.get("stubs", "portal", "users.txt"));
			// Port 0 lets the system pick a free port.
			port = server.start(0);
		}
		// Set on every call, since answer(..) may have pointed portal.url at the fixed portal.
		System.setProperty("portal.url", "http://127.0.0.1:" + port + "/mobileapp/");
	}

	/** Points portal.url at a portal that answers tk.do, encrypt.do, login.do with these bodies; null or none: 500. */
	static synchronized void answer(String... replies) throws IOException {
		if (fixed == null) {
			fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			fixed.createContext("/mobileapp/", exchange -> {
				int i = PATHS.indexOf(exchange.getRequestURI().getPath());
				asked.add(exchange.getRequestURI().getPath());
				// Paths past the replies get 500: { OK } and { OK, null } both fail at encrypt.do.
				String body = i < bodies.length ? bodies[i] : null;
				if (body == null) {
					// -1: no body.
					exchange.sendResponseHeaders(500, -1);
				} else {
					// 0: length not known up front; the body is streamed.
					exchange.sendResponseHeaders(200, 0);
					exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
				}
				exchange.close();
			});
			fixed.start();
		}
		// Replies and the record are reset before portal.url points here, so each round starts
		// clean.
		bodies = replies;
		asked.clear();
		System.setProperty("portal.url", "http://127.0.0.1:" + fixed.getAddress().getPort() + "/mobileapp/");
	}

	/** Logs in against each failure: the loading dialog closes, the button is free, the portal is asked no further. */
	static void failuresCloseTheDialog(Activity activity, Callable<Dialog> loading) throws Exception {
		final View button = activity.findViewById(R.id.btn_login);
		for (String[] replies : FAILURES) {
			answer(replies);
			button.performClick();
			// Done when the dialog has closed and the button takes clicks again.
			await(() -> loading.call().isShowing() || !button.isClickable() ? null : "");
			// Leaves time for a late request, so the check below would see it.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			// Asked exactly as far as the failing step: { OK, OK, null } asks all three paths.
			assertEquals(Arrays.toString(replies), PATHS.subList(0, replies.length), asked);
		}
	}

	/** Idles the main looper until the call gives a non-null result, for at most 10 s. */
	static <T> T await(Callable<T> call) throws Exception {
		// 200 rounds of 50 ms: about 10 s, not counting idle time.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = call.call();
			if (result != null) {
				return result;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static Intent nextStarted(final Activity activity) throws Exception {
		return await(() -> shadowOf(activity).getNextStartedActivity());
	}

	/** The query that the portal pages take: tk and at = MD5("SAIC_" + tk). */
	static String signed(String tk) {
		return "tk=" + tk + "&at=" + PortalServer.md5("SAIC_" + tk);
	}
}
