package com.oblezo.for_login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import portal.PortalServer;

/** Starts the portal stand-in once and points portal.url at it; waits on the screens' threads. */
final class TestPortal {
	private static PortalServer server;

	static synchronized void start() throws Exception {
		if (server == null) {
			server = new PortalServer(Paths.get("stubs", "portal", "users.txt"));
			System.setProperty("portal.url", "http://127.0.0.1:" + server.start(0) + "/mobileapp/");
		}
	}

	/** Idles the main looper until the call gives a non-null result, for at most 10 s. */
	static <T> T await(Callable<T> call) throws Exception {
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
