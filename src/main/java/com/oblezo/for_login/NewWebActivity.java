/*
 * Shows one of several fixed portal pages in a full-screen WebView, chosen by the integer
 * "web_num" extra, and closes with result code 0 and an "off" string extra that tells the caller
 * how it ended. onCreate reads the launch extras and calls initWebView, which installs a client
 * that shows a progress dialog, keeps portal links inside the view and hands other links to
 * external apps. Page script reaches the activity through the bridge object registered as
 * "finishTheActivity", whose methods post to mHandler before finishing. onResume also closes the
 * activity with "timeOut" when the inherited flag says so.
 */
package com.oblezo.for_login;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NewWebActivity extends BaseActivity {
	WebView wv_newweb ;
			int mScreenWidth ;
			int mScreenHeigh ;
	      /**
	       * Launch time in milliseconds from the "tktime" extra, 0 when absent;
	       * finishCurrentActivity(int) measures elapsed seconds from it.
	       */
	      long tktime;
	      String tk_String;
              /**
               * Created with the activity, so it runs posted tasks on the main thread, while
               * WebView calls bridge methods on a background thread.
               */
              Handler mHandler = new Handler();    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE ); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.new_web);
		
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		 DisplayMetrics dm = new DisplayMetrics();
	      wm.getDefaultDisplay().getMetrics(dm);
	      
	      mScreenWidth=dm.widthPixels;
	      mScreenHeigh=dm.heightPixels ;
		
		
		wv_newweb = (WebView) this.findViewById(R.id.wv_newweb); 
		
		// Must follow findViewById, since initWebView dereferences wv_newweb.
		initWebView();
		Intent intent = this.getIntent();
	   // The default 0 matches no case, so no page loads, but the dialog created in initWebView is
	   // already open.
	   int web_num = intent.getIntExtra("web_num", 0);
	   tktime = intent.getLongExtra("tktime", 0);
	    
	  // Registered before loadUrl so scripts on the first page can already call it, e.g.
	  // finishTheActivity.finishTheApp().
	  wv_newweb.addJavascriptInterface(new JavaScriptInterface(this), "finishTheActivity");
	   switch (web_num) {
		// Cases 21 and 12 load the same page.
		case 21:
			 wv_newweb.loadUrl("https://www.portal.example/mobile/secure/easyRepay.do?deviceType=10");
			 
			break;
		case 31:
			 wv_newweb.loadUrl("https://www.portal.example/mobile/secure/cCodeStatusPost.do?tab=information&deviceType=10");
			break;
		case 32:
			 wv_newweb.loadUrl("https://www.portal.example/mobile/secure/myMessages.do?deviceType=10");
			break;
		case 33:
			 wv_newweb.loadUrl("https://www.portal.example/mobile/help.do?deviceType=10");
			break;
		case 34:
			 wv_newweb.loadUrl("https://www.portal.example/mobile/laws.do?deviceType=10");
			break;
		case 35:
			 wv_newweb.loadUrl("https://www.portal.example/mobile/about.do?deviceType=10");
			break;
		case 11:
			wv_newweb.loadUrl("https://www.portal.example/mobile/secure/paymentTerm.do?deviceType=10");
			break;
		case 12:
			wv_newweb.loadUrl("https://www.portal.example/mobile/secure/easyRepay.do?deviceType=10");
			break;
		case 13:
			// This host and port 9066 are the only address besides the portal host that isAppPage
			// keeps inside the view.
			wv_newweb.loadUrl("https://203.0.113.10:9066/kwpi/page/mobile/qryAsset/qryAsset1.html");
			break;

		default:
			break;
		}
		
	  
		  
	}
	/**
	 * 自定义WebView
	 */
	private void initWebView() {
		WebSettings wSet = wv_newweb.getSettings();// 获取设置WebViewd的设置
		wSet.setJavaScriptEnabled(true);// 设置网页支持JavaSript脚本
		wSet.setSupportZoom(true); // 支持缩放
		wSet.setBuiltInZoomControls(false); // 不显示内置缩放控件

		wSet.setUseWideViewPort(true);// 使用宽视口
		wv_newweb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格，滚动条覆盖在视图边缘，不占用内容空间
		wv_newweb.setVerticalScrollBarEnabled(false);// 垂直滑动条是否有效
		wv_newweb.setHorizontalScrollBarEnabled(false);// 水平滑动条是否有效
		wv_newweb.setWebViewClient(new WebViewClient() {
			int index = 0;
			// ProgressDialog.show opens the dialog as soon as this client is built inside
			// initWebView, before any page starts.
			Dialog progressDialog = ProgressDialog.show(NewWebActivity.this,
					null, getString(R.string.web_loading));

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				handler.cancel(); // 证书无效时不加载
			}
			 
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Dial links open through ACTION_VIEW; when no app handles them the error is only
				// printed.
				if (url.startsWith("tel:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

				} else if (isAppPage(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Returning true stops WebView from loading the URL itself, so only the explicit
				// loadUrl above keeps navigation inside the view.
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressDialog.setCancelable(true);
				// The dialog is shown only on the first page start, which leaves index at 1; every
				// later start just raises index, so redirects and link loads never reopen it.
				if (index == 0) {
					progressDialog.show();
					index++;
				}
				else {
					index++;
				}
			}



			@Override 
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Dismisses only when exactly one page has started: load, then redirect, gives two
				// starts and index 2, so the first finish leaves the dialog open unless the URL is
				// the token error page.
				if (progressDialog != null && index == 1) {
					System.out.println(index);
					progressDialog.dismiss();
					System.out.println(wv_newweb.getOriginalUrl());
				}else
					if (progressDialog != null && url.equals("https://203.0.113.10:9066/kwpi/page/common/TokenError.html") ) {
						progressDialog.dismiss();}
			}
		});
	}

	private boolean isAppPage(String url) {
		Uri uri = Uri.parse(url);
		// http links and any other scheme go to external apps.
		if (!"https".equalsIgnoreCase(uri.getScheme())) {
			return false;
		}
		String host = uri.getHost();
		// getHost can be null; equalsIgnoreCase and equals then return false, so null hosts count
		// as external.
		if ("www.portal.example".equalsIgnoreCase(host)) {
			return true;
		}
		// The port must match exactly: without an explicit port getPort returns -1 and the link
		// leaves the app.
		return "203.0.113.10".equals(host) && uri.getPort() == 9066;
	}

	/**
	 * Reuses the launching intent to carry the "off" value back; result code 0 equals
	 * RESULT_CANCELED.
	 */
	public void finishThisActivity(String off) {
		Intent intent = this.getIntent();
		Bundle data = new Bundle();
		data.putString("off",off);
		intent.putExtras(data);
		// 添加数据
		this.setResult(0, intent); // 添加数据以及结果代码
		this.finish();
		overridePendingTransition(R.anim.stay, R.anim.right_out);
	}
	 protected void onResume() {
		 super.onResume();
		 // flag comes from BaseActivity; on "timeOut" every resume closes the activity and passes
		 // that value back.
		 if(flag.equals("timeOut"))//检验时间会话是否过期
			{
			 finishThisActivity(flag);
			}
	 }
	final class JavaScriptInterface {
		 Context mContext;

		 /** Instantiate the interface and set the context */
		 JavaScriptInterface(Context c) {
		   mContext = c;
		 }
		 public void finishCurrentActivity(){  
		       mHandler.post(new Runnable() {   
		              public void run() { 
		            	  finish();
			       			overridePendingTransition(R.anim.stay, R.anim.right_out);
		                }
		          });  
		        }
		 
		 /**
		  * Only code 1002 acts; any other code leaves the activity open.
		  */
		 public void finishCurrentActivity(final int finishCode){  
		       mHandler.post(new Runnable() {   
		              public void run() {
		            	  // With tktime ten minutes ago this is 600, at most 1770, so the result
		            	  // is "refresh"; with tktime 0 it counts from the epoch and gives
		            	  // "norefresh".
		            	  long elapsedSeconds = (System.currentTimeMillis()-tktime)/1000;
		            	 
		 		      
		            	  if(finishCode==1002){
		            		  Intent intent = NewWebActivity.this.getIntent();
		            		  Bundle data = new Bundle();
		          		   
		            		  System.out.println(elapsedSeconds);
		            		  if(elapsedSeconds<=1770){
		          		   data.putString("off","refresh");}
		            		  else{
		            			  data.putString("off","norefresh");  
		            		  }
		          		   intent.putExtras(data);
		          		  NewWebActivity.this.setResult(0,intent);
	            		  finish();
				       			overridePendingTransition(R.anim.stay, R.anim.right_out);
		            	  }
		            			 
		                }
		          });  
		        }
		 /**
		  * Reports "off" to the caller, unlike finishCurrentActivity(), which finishes without
		  * setting a result.
		  */
		 public void finishTheApp(){  
		       mHandler.post(new Runnable() {   
		              public void run() { 
		            		Intent intent = NewWebActivity.this.getIntent();
		            		Bundle data = new Bundle();
		          		   data.putString("off","off");
		          		   intent.putExtras(data);
		          		  NewWebActivity.this.setResult(0,intent);
	            		  finish();
				       			overridePendingTransition(R.anim.stay, R.anim.right_out);
		                }
		          });  
		        }
		 
		}

}
