/*
 * Shows a full-screen three-tab host whose tabs each hold a WebView signed into the portal with a
 * token passed in by the launching intent. onCreate reads the token, builds the tabs and WebViews,
 * then toWeb clears cookies, derives the signed form body and posts it to the first tab. Switching
 * tabs posts the same body to that tab's page again. Page script calls back through a bridge to
 * open a sub page for result or to close the activity, and onActivityResult acts on the sub page's
 * reply. Two back presses within two seconds close the activity.
 */
package com.oblezo.for_login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.oblezo.beam.TkString;
import com.oblezo.others.MyTabHost;
import com.oblezo.submit_utils.MD5;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

public class WebActivity1 extends BaseActivity {
	WebView view1;
	WebView view2;
	WebView view3;
	MyTabHost tabHost;
	/**
	 * Raw token from the "tk" intent extra; every signed request is derived from it.
	 */
	String tkString;
	MD5 md5 = new MD5();
	/**
	 * Form body of the shape "tk=<token>&at=<MD5 of "SAIC_" + token>", set once in toWeb and
	 * reused by every tab post.
	 */
	String postData;
	String signString;
	/**
	 * Token time from the "tktime" extra, 0 when absent, forwarded unchanged to each sub page.
	 */
	long tktime;

	/**
	 * Created on the UI thread, so runnables the script bridge posts here run on the UI thread.
	 */
	Handler mHandler = new Handler();
	int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		windowSet();
		setContentView(R.layout.activity_tabhost);

		Intent intent = getIntent();
		TkString tk = (TkString) intent.getSerializableExtra("tk");
		tkString = tk.getTK();
		tktime = intent.getLongExtra("tktime", 0);
		// Order matters: the WebViews are configured before toWeb loads into them, and the tab
		// listener is attached only after toWeb has set postData, so setCurrentTab(0) inside
		// initTab fires no post.
		initTab();
		initWebView(R.id.wv_loan_view);
		initWebView(R.id.wv_finance);
		initWebView(R.id.wv_me);
		toWeb();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Each tab id maps to one WebView and one page, and selecting a tab posts its page
				// again every time rather than keeping the last visit.
				if (tabId.equals("tab_1")) {
					view1.postUrl("https://www.loan-portal.example/mobileapp/myIndex.do",
							EncodingUtils.getBytes(postData, "base64"));
				} else if (tabId.equals("tab_2")) {
					view2.postUrl("https://www.loan-portal.example/mobileapp/myLoanData.do",
							EncodingUtils.getBytes(postData, "base64"));
				} else if (tabId.equals("tab_3")) {
					view3.postUrl("https://www.loan-portal.example/mobileapp/myData.do",
							EncodingUtils.getBytes(postData, "base64"));
				}
			}
		});
	}

	private void toWeb() {
		view1 = (WebView) findViewById(R.id.wv_loan_view);
		view2 = (WebView) findViewById(R.id.wv_finance);
		view3 = (WebView) findViewById(R.id.wv_me);

		// Every view exposes the bridge under the name "finishTheAPP", so page script in any tab
		// can call startNewActivity and finishTheApp.
		view1.addJavascriptInterface(new JavaScriptInterface(this), "finishTheAPP");
		view2.addJavascriptInterface(new JavaScriptInterface(this), "finishTheAPP");
		view3.addJavascriptInterface(new JavaScriptInterface(this), "finishTheAPP");

		// Cookies are wiped before the first post, so that post carries none left from an earlier
		// session.
		removeCookie();

		// Example: token "abc" gives sign string "SAIC_abc" and body "tk=abc&at=" followed by the
		// MD5 of "SAIC_abc".
		signString = "SAIC_" + tkString;
		postData = "tk=" + tkString + "&at=" + md5.Md5(signString);
		view1.postUrl("https://www.loan-portal.example/mobileapp/myIndex.do",
				EncodingUtils.getBytes(postData, "base64"));

	}

	/**
	 * Builds three tabs, tab_1 to tab_3, each with an inflated header carrying its own icon and
	 * content from LinearLayout1 to LinearLayout3; the tab ids must match the strings checked in
	 * the tab listener.
	 */
	private void initTab() {
		tabHost = (MyTabHost) findViewById(R.id.home_tbhost);
		tabHost.setup();
		View view1 = getLayoutInflater().inflate(R.layout.tab_host_header, null);
		ImageView tab = (ImageView) view1.findViewById(R.id.tab_img);
		tab.setImageResource(R.drawable.loan_over_view_for_host);

		View view2 = getLayoutInflater().inflate(R.layout.tab_host_header, null);
		ImageView tab1 = (ImageView) view2.findViewById(R.id.tab_img);
		tab1.setImageResource(R.drawable.micro_finace_for_host);

		View view3 = getLayoutInflater().inflate(R.layout.tab_host_header, null);
		ImageView tab2 = (ImageView) view3.findViewById(R.id.tab_img);
		tab2.setImageResource(R.drawable.me_for_host);

		// A failure while adding tabs is only logged, leaving the host with whatever tabs were
		// added before it.
		try {
			tabHost.addTab(tabHost.newTabSpec("tab_1").setContent(R.id.LinearLayout1)
					.setIndicator(view1));
			tabHost.addTab(tabHost.newTabSpec("tab_2").setContent(R.id.LinearLayout2)
					.setIndicator(view2));
			tabHost.addTab(tabHost.newTabSpec("tab_3").setContent(R.id.LinearLayout3)
					.setIndicator(view3));
			tabHost.setCurrentTab(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies shared settings to one WebView; only the loan view of the first tab gets a client
	 * with a progress dialog and link routing, the other two keep default clients.
	 */
	private void initWebView(int webViewId) {
		WebView wView = (WebView) findViewById(webViewId);
		WebSettings wSet = wView.getSettings();
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(false);
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);
		wView.setVerticalScrollBarEnabled(false);
		wView.setHorizontalScrollBarEnabled(false);
		wSet.setAppCacheEnabled(true);
		// Cached content is used when present, otherwise the network.
		wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wSet.setJavaScriptEnabled(true);
		if (webViewId == R.id.wv_loan_view) {
			wView.setWebViewClient(new WebViewClient() {
				// ProgressDialog.show displays the dialog as soon as this client is built, during
				// onCreate, before any page starts.
				Dialog progressDialog = ProgressDialog.show(WebActivity1.this, null,
						getString(R.string.web_loading));
				int index = 0;

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler,
						SslError error) {
					// Cancelling makes the WebView abort any load whose certificate check fails.
					handler.cancel();
				}

				// 使网页与应用一体
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links are routed three ways and true is always returned, so the WebView
					// never follows a link on its own: "tel:" goes to a dialer via ACTION_VIEW,
					// portal https links load here, anything else opens an external app; a missing
					// handler app is only logged.
					if (url.startsWith("tel:")) {// 响应电话链接并自动弹出拨号界面
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					} else if (isPortalUrl(url)) {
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
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					progressDialog.setCancelable(true);
					// The first start shows the dialog and the second test then also passes, so
					// index goes from 0 to 2; each later start adds one.
					if (index == 0) {
						progressDialog.show();
						index++;
					}
					if (index != 0)
						index++;

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

				}

				@Override
				public void onLoadResource(WebView view, String url) {
					// The dialog is dismissed once the page reports a non-zero content height
					// while a resource loads; onPageFinished plays no part.
					if (view.getContentHeight() != 0) {
						progressDialog.dismiss();
					}
				}
			});
			wView.setWebChromeClient(new WebChromeClient() {
				// Activity progress runs from 0 to 10000, so the 0 to 100 page progress is scaled
				// by 100, e.g. 45 becomes 4500.
				public void onProgressChanged(WebView view, int progress) {
					// 这里的progress(0~100)即为页面加载进度值，一般可用于在加载页面过程中设置一个进度条
					// 为Activity的进度条更新进度
					WebActivity1.this.setProgress(progress * 100);
					System.out.println(progress * 100 + view.getUrl());
				}
			});
		}

	}

	/**
	 * True only for https URLs whose host is the portal host, both compared ignoring case; an http
	 * link to the same host is false and so opens externally.
	 */
	private static boolean isPortalUrl(String url) {
		Uri uri = Uri.parse(url);
		return "https".equalsIgnoreCase(uri.getScheme())
				&& "www.loan-portal.example".equalsIgnoreCase(uri.getHost());
	}

	/**
	 * Double-press exit flag, written by the Timer thread as well as the UI thread, hence
	 * volatile.
	 */
	private volatile boolean isExit = false;
	/**
	 * Clears isExit on any message it receives.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes to the double-press check and returns false; for other keys the current
		// isExit value is returned as the handled result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishTheApp();
			return false;
		}
		return isExit;
	}

	private void finishTheApp() {
		// The first press sets isExit and starts a 2000 ms timer that clears it; a second press
		// before then finishes the activity.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer toExit = new Timer();
			toExit.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread, not the UI thread; cancelling ends that thread.
					isExit = false;
					toExit.cancel();
				}
			}, 2000);

		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the one startNewActivity uses, and result code 0 equals
		// RESULT_CANCELED; the sub page's reply is read from the "off" extra.
		if (requestCode == 0 && resultCode == 0 && data != null) {
			Bundle bundle = data.getExtras();
			String back = bundle.getString("off");
			if (back != null && back.equals("off")) {
				finish();
			} else if (back != null && back.equals("refresh")) {
				// These locals shadow the fields but yield the same body, since tkString is
				// unchanged; this reload sends it as a GET query string instead of a post body.
				String signString = "SAIC_" + tkString;
				String postData = "tk=" + tkString + "&at=" + md5.Md5(signString);
				view1.loadUrl("https://www.loan-portal.example/mobileapp/myIndex.do?" + postData);
			} else if (back != null && back.equals("norefresh")) {
				Toast.makeText(this, "由于您操作时间过长，已与服务器断开连接，请重新登录", 2000).show();

			} else if (back != null && back.equals("timeOut")) {
				finish();
			}
		}
	}

	private void windowSet() {
		// requestWindowFeature has to precede setContentView, which is why onCreate calls
		// windowSet first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏android状态栏
	}

	private void removeCookie() {
		// The sync manager must be created before any CookieSyncManager.getInstance call; sync
		// then pushes the cleared store out.
		CookieSyncManager.createInstance(WebActivity1.this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieManager.getInstance().removeSessionCookie();
		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().startSync();

	}

	/**
	 * Script bridge whose methods are invoked off the UI thread, so each one posts its work to
	 * mHandler.
	 */
	final class JavaScriptInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/** Open the sub page with the given number from the web page */
		public void startNewActivity(final int num) {
			// Opens NewWebActivity for result with request code 0, passing the page number and
			// tktime; its reply arrives in onActivityResult.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(WebActivity1.this, NewWebActivity.class);
					intent.putExtra("web_num", num);
					intent.putExtra("tktime", tktime);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
				}
			});

		}

		/** Close this activity from the web page */
		public void finishTheApp() {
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
