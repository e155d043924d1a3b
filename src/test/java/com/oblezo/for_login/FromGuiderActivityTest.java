/*
 * Robolectric tests of the guide screen's last page. Pressing its experience button swaps one
 * layout for the login form, which then checks its input, logs in against the local portal and
 * hands the token to WebActivity1. setUp starts the portal first so that portal.url is set. It
 * then advances the main looper 600 ms, so any work the click posted with a delay has run before a
 * test checks the views.
 */
package com.oblezo.for_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.oblezo.beam.TkString;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FromGuiderActivityTest {
	FromGuiderActivity activity;

	@Before
	public void setUp() throws Exception {
		TestPortal.start();
		activity = Robolectric.setupActivity(FromGuiderActivity.class);
		activity.findViewById(R.id.btn_go_for_experience).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void experienceButtonShowsTheLoginForm() {
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_guider_page4_2).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.page4_pamas3).getVisibility());
	}

	@Test
	public void formLogsInAndChecksInput() throws Exception {
		// Sleeps past the 2000 ms fast-click window. That window is static, so an earlier click
		// could otherwise swallow this one and its toast.
		Thread.sleep(2100);
		activity.login.performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

		activity.editor_username.setText("13800000001");
		activity.editor_password.setText("secret1");
		activity.login.performClick();
		// Polls because the login reply arrives off the main thread.
		Intent intent = TestPortal.nextStarted(activity);
		assertEquals(WebActivity1.class.getName(), intent.getComponent().getClassName());
		assertNotNull(((TkString) intent.getSerializableExtra("tk")).getTK());
		assertTrue(intent.getLongExtra("tktime", 0) > 0);
	}

	@Test
	public void portalFailuresCloseTheLoadingDialog() throws Exception {
		activity.editor_username.setText("13800000001");
		activity.editor_password.setText("secret1");
		// Valid input gets each attempt past the input checks, so every failure reply in the table
		// is actually reached.
		TestPortal.failuresCloseTheDialog(activity, () -> activity.dialog);
	}
}
