package com.oblezo.for_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void inputChecksAndNoNetwork() throws Exception {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		activity.findViewById(R.id.btn_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

		Thread.sleep(2100);
		activity.editor_username.setText("1380000000");
		activity.findViewById(R.id.btn_login).performClick();
		assertEquals("账号不完整，请重输", ShadowToast.getTextOfLatestToast());

		Thread.sleep(2100);
		activity.editor_username.setText("13800000001");
		activity.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		activity.findViewById(R.id.btn_login).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.login_net_out).performClick();
		assertFalse(dialog.isShowing());
	}
}
