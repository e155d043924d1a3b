/*
 * Loads the portal's forgot-password page in a full-screen WebView after fetching a fresh token.
 * onCreate configures the WebView and measures the screen, then doFortk posts the screen size and
 * a version on a worker thread. The JSON reply either ends the activity or yields the token that
 * signs the page URL, which is then loaded on the UI thread. Back steps through WebView history
 * until the entry page, where two presses within two seconds exit, and page script can close the
 * activity through a bridge.
 */
package com.oblezo.for_update_pwd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.oblezo.for_login.R;
import com.oblezo.submit_utils.MD5;
import com.oblezo.submit_utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("SetJavaScriptEnabled")
public class UpdatePwdActivity extends Activity {
	int mScreenHeigh;
	int mScreenWidth;
	/**
	 * Token from the "data" field of the token reply, written on the worker thread and read on the
	 * UI thread.
	 */
	String tk_String;
	private volatile boolean isExit = false;
	private Handler mHandler = new Handler();
	/**
	 * Set when the token reply's code is "8000"; the UI step then shows a timeout toast and
	 * finishes.
	 */
	boolean finishActivity;
	WebView wView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to precede setContentView, so windowSet runs first.
		windowSet();
		setContentView(R.layout.login_update_pw);
		initWebView(R.id.wv_updete_pwd);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeigh = dm.heightPixels;
		// The bridge is added after the worker starts, but the page load is posted to the UI
		// thread and cannot run until onCreate returns, so the bridge is in place first.
		doFortk();
		wView.addJavascriptInterface(new JavaScriptInterface(), "for_back");
	}

	private void initWebView(int webViewId) {
		wView = (WebView) findViewById(webViewId);
		final WebSettings wSet = wView.getSettings();
		wSet.setJavaScriptEnabled(true);
		// 设置此属性，可任意比例缩放
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(false);
		wSet.setAppCacheEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Images stay blocked until the first page finishes, when onPageFinished unblocks them.
		wSet.setBlockNetworkImage(true);
		wView.clearCache(true);
		wView.setWebViewClient(new WebViewClient() {
			int index = 0;
			// ProgressDialog.show displays the dialog as soon as this client is built, before the
			// first page starts.
			final Dialog progressDialog = ProgressDialog.show(UpdatePwdActivity.this, null,
				getString(R.string.web_loading));

			// 使网页与应用一体
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True is always returned: portal https links load in this view, other links go to
				// an external app via ACTION_VIEW, and a missing app is only logged.
				if (isPortalUrl(url)) {
					view.loadUrl(url);// 使用webview加载
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressDialog.setCancelable(true);
				// The dialog shows on the first page start only, which leaves index at 1; each later
				// start raises it further.
				if (index == 0) {
					progressDialog.show();
					index++;
				}
				else
					index++;
				System.out.println(index);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Dismissal and image unblocking happen only while index is 1, that is, when the
				// first page finishes before another page has started.
				if (progressDialog != null)
					if (index == 1) {
						wSet.setBlockNetworkImage(false);
						progressDialog.dismiss();
					}

			}

		});
	}

	/**
	 * True only for https URLs on the portal host, both compared ignoring case.
	 */
	private static boolean isPortalUrl(String url) {
		Uri uri = Uri.parse(url);
		return "https".equalsIgnoreCase(uri.getScheme())
				&& "www.loan-portal.example".equalsIgnoreCase(uri.getHost());
	}

	public void doFortk() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Request fields are "verssion"=1 followed by height and width in pixels, e.g.
				// 1920 and 1080.
				NameValuePair pairOfheight = new BasicNameValuePair("height",
						String.valueOf(mScreenHeigh));
				NameValuePair pairOfwidth = new BasicNameValuePair("width", String.valueOf(mScreenWidth));
				NameValuePair pairOfverssion = new BasicNameValuePair("verssion", "1");
				List<NameValuePair> listOfverssion = new ArrayList<NameValuePair>();
				listOfverssion.add(pairOfverssion);
				listOfverssion.add(pairOfheight);
				listOfverssion.add(pairOfwidth);
				String stateOftk = NetUtils.tkOfPost(listOfverssion);
				// A null reply or a JSON error leaves finishActivity false and tk_String
				// unchanged, so the page load below still runs with whatever tk_String holds.
				if (stateOftk != null) {
					JSONTokener jsonParser = new JSONTokener(stateOftk);
					JSONObject information;
					try {
						information = new JSONObject(jsonParser);
						String code = information.getString("code");
						if (code.equals("8000")) {
							finishActivity = true;
						}
						tk_String = information.getString("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Views may only be touched on the UI thread, so the outcome is handed over with
				// runOnUiThread.
				UpdatePwdActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (finishActivity == true) {
							Toast.makeText(UpdatePwdActivity.this, "连接超时", 2000).show();
							UpdatePwdActivity.this.finish();
						} else {
							MD5 md5 = new MD5();
							// At is the MD5 of "SAIC_" plus the token, and both go into the query
							// string of the page URL.
							String signString = "SAIC_" + tk_String;
							String postData = ("tk=" + tk_String + "&at=" + md5
								.Md5(signString));
							wView = (WebView) findViewById(R.id.wv_updete_pwd);
							wView.loadUrl(
								"https://www.loan-portal.example/mobileapp/forgetPassword.do?"
										+ postData);
						}
					}
				});

			}
		});
		thread.start();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println(wView.getOriginalUrl());
		// Back on the entry forgot-password page, or with no page loaded yet, goes to the
		// double-press exit; elsewhere it steps back in WebView history. Back returns false, other
		// keys return isExit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String originalUrl = wView.getOriginalUrl();
			if (originalUrl == null || originalUrl
					.contains("https://www.loan-portal.example/mobileapp/forgetPassword.do?")) {
				finishTheApp();
			} else {
				wView.goBack();
			}
			return false;
		}
		return isExit;
	}

	private void finishTheApp() {
		// The first press sets isExit and starts a 2000 ms Timer that clears it and ends its own
		// thread; a second press before then finishes the activity.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer toExit = new Timer();
			toExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					toExit.cancel();
				}
			}, 2000);

		} else {
			finish();
		}
	}

	private void windowSet() {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏android状态栏
	}

	/**
	 * Exposed to page script as "for_back"; the call arrives off the UI thread, so finish is
	 * posted to mHandler, which was created on the UI thread.
	 */
	final class JavaScriptInterface {
		/** Close this activity from the web page */
		public void finishCurrentActivity() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					finish();
					overridePendingTransition(R.anim.stay, R.anim.right_out);
				}
			});

		}
	}
}
