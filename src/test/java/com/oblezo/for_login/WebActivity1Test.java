/*
 * Robolectric tests of the tabbed home screen that WebActivity1 shows after login, given a token
 * and its issue time. Each tab's WebView posts the signed token to a portal page. A WebView shadow
 * therefore records every postUrl as url?body, in a static list that setUp clears. The tests cover
 * the tab posts, link handling in the first tab, the bridge that opens NewWebActivity and reacts
 * to its off result, and the double back press.
 */
package com.oblezo.for_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.oblezo.beam.TkString;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebActivity1Test.PostRecordingWebView.class)
public class WebActivity1Test {
	static final String PORTAL = "https://www.loan-portal.example/mobileapp/";

	/** Records WebView.postUrl, which Robolectric's WebView does not. */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		/**
		 * Static because Robolectric creates the shadow instances itself. Clearing it in setUp
		 * keeps earlier posts from shifting index 0.
		 */
		static final List<String> posts = new ArrayList<String>();

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			// Rebuilds the form url?query that TestPortal.signed produces, so posts compare as
			// plain strings.
			posts.add(url + "?" + new String(postData));
		}
	}

	WebActivity1 activity;
	/**
	 * Kept so a test can check that a sub-page receives exactly this tktime.
	 */
	long tktime = System.currentTimeMillis();

	@Before
	public void setUp() {
		PostRecordingWebView.posts.clear();
		TkString tk = new TkString();
		tk.setTK("abc");
		// TkString is Serializable, so it can travel in the intent as the tk extra.
		Intent intent = new Intent().putExtra("tk", tk).putExtra("tktime", tktime);
		activity = Robolectric.buildActivity(WebActivity1.class, intent).setup().get();
	}

	@Test
	public void tabsPostTheSignedToken() {
		// The first tab posts during setup. Switching to tab 1 posts again, so that post is the
		// last one recorded.
		assertEquals(PORTAL + "myIndex.do?" + TestPortal.signed("abc"), PostRecordingWebView.posts.get(0));
		activity.tabHost.setCurrentTab(1);
		assertEquals(PORTAL + "myLoanData.do?" + TestPortal.signed("abc"),
				PostRecordingWebView.posts.get(PostRecordingWebView.posts.size() - 1));
	}

	@Test
	public void firstTabKeepsPortalLinksAndDialsTel() {
		ShadowWebView view = shadowOf(activity.view1);
		// A portal link is loaded in the same WebView, so it returns true and becomes the last
		// loaded URL.
		assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(activity.view1, PORTAL + "help.do"));
		assertEquals(PORTAL + "help.do", view.getLastLoadedUrl());
		view.getWebViewClient().shouldOverrideUrlLoading(activity.view1, "tel:10086");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals(Uri.parse("tel:10086"), dial.getData());
		// With checkActivities on, starting the dial intent throws when nothing can take it. The
		// tel link must still count as handled.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(activity.view1, "tel:10086"));
	}

	@Test
	public void bridgeOpensSubPageAndItsResultRefreshesOrCloses() {
		WebActivity1.JavaScriptInterface bridge = (WebActivity1.JavaScriptInterface) shadowOf(activity.view1)
				.getJavascriptInterface("finishTheAPP");
		// 33 is passed on as web_num, together with this screen's own tktime.
		bridge.startNewActivity(33);
		shadowOf(Looper.getMainLooper()).idle();
		Intent sub = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(NewWebActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals(33, sub.getIntExtra("web_num", 0));
		assertEquals(tktime, sub.getLongExtra("tktime", 0));

		// refresh reloads the first tab with a load of the signed URL, not a post, so it shows up
		// as the last loaded URL.
		shadowOf(activity).receiveResult(sub, 0, new Intent().putExtra("off", "refresh"));
		assertEquals(PORTAL + "myIndex.do?" + TestPortal.signed("abc"),
				shadowOf(activity.view1).getLastLoadedUrl());
		// norefresh only shows the session-ended toast and keeps the screen open. off, next,
		// finishes it.
		shadowOf(activity).receiveResult(sub, 0, new Intent().putExtra("off", "norefresh"));
		assertEquals("由于您操作时间过长，已与服务器断开连接，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		shadowOf(activity).receiveResult(sub, 0, new Intent().putExtra("off", "off"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void subPageTimeOutOrBridgeCloses() {
		// Calls onActivityResult directly with request code 0. timeOut finishes the screen even
		// though no sub-page was started.
		shadowOf(activity).callOnActivityResult(0, 0, new Intent().putExtra("off", "timeOut"));
		assertTrue(activity.isFinishing());

		// A second screen is built from the same intent because the first is already finishing.
		// The bridge on its third tab closes it as well.
		WebActivity1 other = Robolectric.buildActivity(WebActivity1.class, activity.getIntent()).setup().get();
		((WebActivity1.JavaScriptInterface) shadowOf(other.view3).getJavascriptInterface("finishTheAPP"))
				.finishTheApp();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
	}

	@Test
	public void backTwiceCloses() {
		// The first back press only shows a toast. A second press straight after finishes the
		// screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
