/*
 * Robolectric tests of the login screen. They cover the input checks and their toasts, the
 * no-network dialog, a good login and a wrong password. They also cover portal failures and the
 * two ways the screen opens portal pages in a browser. setUp calls TestPortal.start before each
 * activity, which points portal.url back at the local portal even after a test switched it to
 * fixed replies.
 */
package com.oblezo.for_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.oblezo.beam.TkString;
import com.oblezo.submit_utils.NetUtils;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		TestPortal.start();
		activity = Robolectric.setupActivity(LoginActivity.class);
	}

	/**
	 * Fills both fields and clicks login. The caller waits for whatever the click starts.
	 */
	private void logIn(String name, String password) {
		activity.editor_username.setText(name);
		activity.editor_password.setText(password);
		activity.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void inputChecksAndNoNetwork() throws Exception {
		// Sleeps past the static 2000 ms fast-click window so that the first click shows its
		// toast.
		Thread.sleep(2100);
		activity.findViewById(R.id.btn_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		// A second click within 2000 ms counts as fast and shows no toast, so the count stays at
		// one.
		activity.findViewById(R.id.btn_login).performClick();
		assertEquals(1, ShadowToast.shownToastCount());

		Thread.sleep(2100);
		// Ten digits, one fewer than the other names use, gives the incomplete-account toast
		// instead of the missing-name one.
		logIn("1380000000", "");
		assertEquals("账号不完整，请重输", ShadowToast.getTextOfLatestToast());

		Thread.sleep(2100);
		logIn("13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network IsNetOk gives false, so the next click shows a dialog instead of
		// posting.
		shadowOf(manager).setActiveNetworkInfo(null);
		activity.findViewById(R.id.btn_login).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.login_net_out).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void rightPasswordOpensHomeAndRemembersName() throws Exception {
		logIn("13800000001", "secret1");
		Intent intent = TestPortal.nextStarted(activity);
		assertEquals(WebActivity1.class.getName(), intent.getComponent().getClassName());
		String tk = ((TkString) intent.getSerializableExtra("tk")).getTK();
		// Only a live token the portal issued gets code 1000 from encrypt.do. An unknown or
		// expired tk gets 8000, so this proves the extra holds a real token.
		NameValuePair[] pairs = { new BasicNameValuePair("key", "x"), new BasicNameValuePair("tk", tk) };
		String reply = NetUtils.encryptOfPost(Arrays.asList(pairs));
		assertEquals("1000", new JSONObject(reply).getString("code"));
		assertTrue(intent.getLongExtra("tktime", 0) > 0);

		// A new activity shows the last name that logged in, so the name outlives the activity
		// that stored it.
		LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("13800000001", next.editor_username.getText().toString());
	}

	@Test
	public void wrongPasswordToastsAndReenablesButton() throws Exception {
		logIn("13800000001", "wrong");
		// The portal answers a wrong password with 1100. await polls until the matching toast is
		// the latest, because the reply arrives off the main thread.
		TestPortal.await(() -> "用户名或密码错误,请重输".equals(ShadowToast.getTextOfLatestToast()) ? "" : null);
		assertTrue(activity.findViewById(R.id.btn_login).isClickable());
	}

	@Test
	public void portalFailuresCloseTheLoadingDialog() throws Exception {
		activity.editor_username.setText("13800000001");
		activity.editor_password.setText("secret1");
		TestPortal.failuresCloseTheDialog(activity, () -> activity.dialog);
		// Each failure replaces the previous toast, so only the last one is checked here.
		assertEquals("网络不给力，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userWithoutLoanGetsDialogThatOpensPortal() throws Exception {
		logIn("13800000002", "secret2");
		// The dialog is found by its tv_nologin_toloan view, because a different dialog may be the
		// latest one first.
		final Dialog dialog = TestPortal.await(() -> ShadowDialog.getLatestDialog()
				.findViewById(R.id.tv_nologin_toloan) != null ? ShadowDialog.getLatestDialog() : null);
		dialog.findViewById(R.id.tv_nologin_toloan).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		String url = intent.getDataString();
		String tk = intent.getData().getQueryParameter("tk");
		// tk is read back from the URL because the test cannot know it in advance. The whole URL
		// is compared, including the at signature.
		assertEquals("https://www.loanapp.example/mobileapp/myData.do?" + TestPortal.signed(tk), url);
	}

	@Test
	public void lookWithoutLoggingInOpensPortalIndex() throws Exception {
		activity.findViewById(R.id.tv_toloan).performClick();
		Intent intent = TestPortal.nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		String tk = intent.getData().getQueryParameter("tk");
		// 32 characters is the hex length of the portal's 16-byte tokens.
		assertEquals(32, tk.length());
		assertEquals("https://www.loanapp.example/mobileapp/index.do?" + TestPortal.signed(tk),
				intent.getDataString());
	}
}
