/*
 * Robolectric tests of the sub-page screen. It loads a page chosen by web_num and closes its
 * loading dialog when the page finishes. It answers through a JavaScript bridge with an off extra
 * whose value depends on the session age in tktime. build sets tktime ageSeconds in the past, so
 * ages on either side of BaseActivity's 1770 s limit pick the branch.
 */
package com.oblezo.for_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewWebActivityTest {

	/**
	 * Returns an unstarted controller so that each test chooses how far to drive the lifecycle.
	 */
	private ActivityController<NewWebActivity> build(long ageSeconds) {
		Intent intent = new Intent().putExtra("web_num", 33)
				.putExtra("tktime", System.currentTimeMillis() - ageSeconds * 1000);
		return Robolectric.buildActivity(NewWebActivity.class, intent);
	}

	/**
	 * Fetches the object registered under finishTheActivity, so the tests call the same bridge the
	 * page would.
	 */
	private static NewWebActivity.JavaScriptInterface bridge(NewWebActivity activity) {
		return (NewWebActivity.JavaScriptInterface) shadowOf(activity.wv_newweb)
				.getJavascriptInterface("finishTheActivity");
	}

	/**
	 * Idles the main looper before checking, so any work the bridge hands to the main thread has
	 * run.
	 */
	private String finishWith1002(NewWebActivity activity) {
		bridge(activity).finishCurrentActivity(1002);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getResultIntent().getStringExtra("off");
	}

	@Test
	public void loadsPageByNumberAndRefreshesWhileSessionIsYoung() {
		NewWebActivity activity = build(10).setup().get();
		String url = shadowOf(activity.wv_newweb).getLastLoadedUrl();
		assertEquals("https://www.portal.example/mobile/help.do?deviceType=10", url);
		WebViewClient client = shadowOf(activity.wv_newweb).getWebViewClient();
		Dialog dialog = ShadowDialog.getLatestDialog();
		client.onPageStarted(activity.wv_newweb, url, null);
		client.onPageFinished(activity.wv_newweb, url);
		assertFalse(dialog.isShowing());
		// With checkActivities on, starting an intent that nothing can take throws, as with no
		// dialer. The tel link must still be reported as handled.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(activity.wv_newweb, "tel:10086"));
		assertEquals("refresh", finishWith1002(activity));
	}

	@Test
	public void oldSessionGivesNorefresh() {
		// Only create runs, so onResume cannot finish the screen with timeOut first. With the age
		// past the limit, the bridge answers 1002 with norefresh.
		assertEquals("norefresh", finishWith1002(build(1800).create().get()));
	}

	@Test
	public void bridgeClosesWithOrWithoutResult() {
		NewWebActivity activity = build(10).setup().get();
		bridge(activity).finishTheApp();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals("off", shadowOf(activity).getResultIntent().getStringExtra("off"));

		NewWebActivity plain = build(10).setup().get();
		bridge(plain).finishCurrentActivity();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(plain.isFinishing());
		// Without an argument no result is set, so the result intent stays null.
		assertEquals(null, shadowOf(plain).getResultIntent());
	}

	@Test
	public void resumedAfterSessionEndsReturnsTimeOut() {
		// 1771 s just exceeds 1770 because BaseActivity divides the elapsed milliseconds by 1000
		// first. Resuming during setup therefore finishes the screen with timeOut.
		NewWebActivity activity = build(1771).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals("timeOut", shadowOf(activity).getResultIntent().getStringExtra("off"));
	}
}
