/*
 * Robolectric tests of the forgotten-password screen, opened the way a user opens it: through the
 * login screen's forget-password link, with the intent that link started. The screen loads a page
 * signed with a portal token into its WebView, so setUp waits until a URL has been loaded. The
 * tests then check the signed query, the loading dialog, the double back press and the JavaScript
 * bridge that closes the screen.
 */
package com.oblezo.for_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblezo.for_update_pwd.UpdatePwdActivity;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest {
	/**
	 * The page address up to its query. Tests append the signed query themselves because tk
	 * differs on every run.
	 */
	static final String PAGE = "https://www.loan-portal.example/mobileapp/forgetPassword.do?";
	UpdatePwdActivity activity;
	WebView view;
	String url;

	@Before
	public void setUp() throws Exception {
		TestPortal.start();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.tv_forget_password).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(UpdatePwdActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(UpdatePwdActivity.class, intent).setup().get();
		view = activity.findViewById(R.id.wv_updete_pwd);
		// Polls because the page loads only after the portal replies, and that reply arrives off
		// the main thread.
		url = TestPortal.await(() -> shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void loadsSignedPageAndClosesDialogWhenItFinishes() {
		String tk = Uri.parse(url).getQueryParameter("tk");
		assertEquals(32, tk.length());
		// The full URL is compared, so an extra or reordered parameter fails the test.
		assertEquals(PAGE + TestPortal.signed(tk), url);

		WebViewClient client = shadowOf(view).getWebViewClient();
		Dialog dialog = ShadowDialog.getLatestDialog();
		client.onPageStarted(view, url, null);
		// The dialog is shown when the page starts loading and hidden once it finishes.
		assertTrue(dialog.isShowing());
		client.onPageFinished(view, url);
		assertFalse(dialog.isShowing());
		assertFalse(view.getSettings().getBlockNetworkImage());
	}

	@Test
	public void replyThatIsNoObjectStillLoadsThePage() throws Exception {
		// The portal replies with a JSON string instead of an object.
		TestPortal.answer("\"x\"");
		UpdatePwdActivity other = Robolectric.setupActivity(UpdatePwdActivity.class);
		WebView page = other.findViewById(R.id.wv_updete_pwd);
		// The page must still load. Only the prefix is checked because its query is not known
		// here.
		assertTrue(TestPortal.await(() -> shadowOf(page).getLastLoadedUrl()).startsWith(PAGE));
	}

	@Test
	public void backTwiceAtThePageCloses() {
		// The first back press only shows a toast. A second press straight after finishes the
		// screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bridgeCloses() throws Exception {
		// The bridge's class is not visible here, so its method is looked up and invoked by
		// reflection. setAccessible lets the call through even if that class is not public.
		Object bridge = shadowOf(view).getJavascriptInterface("for_back");
		Method finish = bridge.getClass().getMethod("finishCurrentActivity");
		finish.setAccessible(true);
		finish.invoke(bridge);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
