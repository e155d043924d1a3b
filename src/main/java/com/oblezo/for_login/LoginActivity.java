/*
 * Runs a full-screen login screen that signs a user in through three chained server requests:
 * fetch a token, encrypt the password with it, then submit the login. The click handler validates
 * input, shows a loading dialog and calls doFortk(View), which hands off to doForencrypt and then
 * doPostforlogin; each step does its network call on a new background thread and continues on the
 * UI thread. The steps share state through fields: the token, the encrypted password pair, the
 * start time of the attempt and the toastOrNot failure flag. Two links open further screens, and a
 * successful login saves the user name and starts WebActivity1 with the token.
 */
package com.oblezo.for_login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.oblezo.beam.TkString;
import com.oblezo.for_update_pwd.UpdatePwdActivity;
import com.oblezo.others.IsFastClick;
import com.oblezo.others.IsNetOk;
import com.oblezo.submit_utils.MD5;
import com.oblezo.submit_utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class LoginActivity extends Activity {

	EditText editor_username;
	EditText editor_password;
	Button btn_login;
	TextView tv_forget;
	TextView tv_toloan;
	// Loading dialog created on each login click; whichever step ends the request chain dismisses
	// it.
	Dialog dialog;
	
	
	Handler myHandler;
	TabHost tabHost;
	WebView wView;
	
	// Shared hasher for the "at" signature values sent with the encrypt and login requests.
	MD5 md5 = new MD5();
	float version = 1; 
	
	// Token from the most recent token request, reused by every later request and by the browser
	// links.
	String tk_String;
	BasicNameValuePair pairOftk;
	
	String signString;
	String inf;
	BasicNameValuePair pairOfinf;
	List<NameValuePair> listOfinf;
	
	String stateOfencrypt;
	// Holds the "loginPassword" pair built from the encrypt response; doPostforlogin only submits
	// when it is non-null.
	NameValuePair pairOfencrypt;
	
	// Display size in pixels, sent with the token request and used to size the network-error and
	// 5101 dialogs.
	int mScreenWidth;
	int mScreenHeigh;
	
	String username;
	NameValuePair pairOfusername;
	List<NameValuePair> userAndpass;
	String stateOflogin;
	Handler mHandler = new Handler();
	// Set on each login click; every step measures elapsed time from it, so the limit covers the
	// whole chain rather than each request.
	long startTime;
	long endTime;
	// Limit in milliseconds for the whole login chain. For example, a token reply at 3000 ms
	// continues, but a login reply at 7500 ms is treated as a network failure.
	long limitTime=7000;
	
	// Time the token response was parsed; passed to WebActivity1 on a successful login.
	long tktime;
	// Dialog width as a fraction of screen width; on a 1080 px wide screen the dialog is 864 px.
	private double dialog_scale = 0.8;
	// Set by a code 8000 reply or a JSON parse error so the next UI step shows the retry toast. It
	// is cleared only on that failure path, ready for the next attempt.
	boolean toastOrNot ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);
		
		editor_username = (EditText) findViewById(R.id.et_username);
		editor_password = (EditText) findViewById(R.id.et_password);
		tv_forget = (TextView) findViewById(R.id.tv_forget_password);
		tv_toloan = (TextView) findViewById(R.id.tv_toloan);
		
		 // Prefills the user name saved under "name" by a successful login; an empty default
		 // leaves the field blank.
		 SharedPreferences remdname = getPreferences(Activity.MODE_PRIVATE);
		 String name_str = remdname.getString("name", "");
		 if(!name_str.equals("")){
			 editor_username.setText(name_str);
		 }
		 
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();    
        wm.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeigh = dm.heightPixels;
   
		
		btn_login = (Button) findViewById(R.id.btn_login);
		// The click listener is attached only when the button's label equals this text.
		if(btn_login.getText().equals("登录")){
			
			btn_login.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					// Without a connection, shows a custom dialog whose text view closes it, and
					// no request is made.
					if(! IsNetOk.net(LoginActivity.this)){
						final AlertDialog net_out_Dialog = new AlertDialog.Builder(LoginActivity.this).create();
						
						net_out_Dialog.show();
						LayoutParams params = net_out_Dialog.getWindow()
								.getAttributes();
						params.width = (int) (mScreenWidth * dialog_scale);
						net_out_Dialog.getWindow().setAttributes(params);
						net_out_Dialog.getWindow().setContentView(
								R.layout.net_out_alerdialog);
						TextView net_out = (TextView) net_out_Dialog.findViewById(
								R.id.login_net_out);
						net_out.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								net_out_Dialog.dismiss();
							}
						});

					}else{
					// The button is made unclickable so repeated taps cannot start a second chain;
					// every exit path below turns it back on.
					startTime = System.currentTimeMillis();
					btn_login.setClickable(false);
					username = editor_username.getText().toString();
					String password = editor_password.getText().toString();
					if (username.equals("")) {
						// When isFastClick() returns true the toast is skipped and the button is
						// only re-enabled.
						if (IsFastClick.isFastClick()){
							btn_login.setClickable(true);
						 }else{
						 Toast.makeText(LoginActivity.this, "请输入用户名", 2000).show();
						 btn_login.setClickable(true);
						 }
					} else if (username.length()<11){
						if (IsFastClick.isFastClick()){
							btn_login.setClickable(true);
						 }else{
						 Toast.makeText(LoginActivity.this, "账号不完整，请重输", 2000).show();
						 btn_login.setClickable(true);
						 }
					}else if (password.equals("")) {
						if (IsFastClick.isFastClick()){
							btn_login.setClickable(true);
						 }else{
						 Toast.makeText(LoginActivity.this, "请输入密码", 2000).show();
						 btn_login.setClickable(true);
						 }
					} else {
						
						Toast.makeText(LoginActivity.this, "正在登录", Toast.LENGTH_SHORT).show();
						
						// The loading dialog is cancelable, drawn over an undimmed background and
						// sized to its content.
						LinearLayout myLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_process_dialog_anim, null);
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LoginActivity.this);
						dialog = dialogBuilder.show();
						dialog.setCancelable(true);
						LayoutParams params = dialog.getWindow().getAttributes();
			            params.dimAmount = 0.0f;    
			            params.width = LayoutParams.WRAP_CONTENT;  
			            params.height = LayoutParams.WRAP_CONTENT;  
			            dialog.getWindow().setAttributes(params); 
						dialog.setContentView(myLayout);
						
						doFortk(v);
						
						
					}
				}}
			});
		}
		// Opens UpdatePwdActivity when online; the password field is cleared on leaving the
		// screen.
		tv_forget.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(! IsNetOk.net(LoginActivity.this)){
					final AlertDialog net_out_Dialog = new AlertDialog.Builder(LoginActivity.this).create();
					
					net_out_Dialog.show();
					LayoutParams params = net_out_Dialog.getWindow()
							.getAttributes();
					params.width = (int) (mScreenWidth * dialog_scale);
					net_out_Dialog.getWindow().setAttributes(params);
					net_out_Dialog.getWindow().setContentView(
							R.layout.net_out_alerdialog);
					TextView net_out = (TextView) net_out_Dialog.findViewById(
							R.id.login_net_out);
					net_out.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							net_out_Dialog.dismiss();
						}
					});
				}else{
				Intent intent = new Intent(LoginActivity.this, UpdatePwdActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				editor_password.setText("");
			}}
		});
		// Calls the no-argument doFortk(), which fetches a token and opens a browser view instead
		// of logging in.
		tv_toloan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(! IsNetOk.net(LoginActivity.this)){
					final AlertDialog net_out_Dialog = new AlertDialog.Builder(LoginActivity.this).create();
					
					net_out_Dialog.show();
					LayoutParams params = net_out_Dialog.getWindow()
							.getAttributes();
					params.width = (int) (mScreenWidth * dialog_scale);
					net_out_Dialog.getWindow().setAttributes(params);
					net_out_Dialog.getWindow().setContentView(
							R.layout.net_out_alerdialog);
					TextView net_out = (TextView) net_out_Dialog.findViewById(
							R.id.login_net_out);
					net_out.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							net_out_Dialog.dismiss();
						}
					});

				}else{
				doFortk();
				}
			}
		});
	}
	// First login step: posts the version and screen size to get a token, then either continues to
	// doForencrypt on the UI thread or stops the chain.
	private void doFortk(final View v) {
		new Thread(new Runnable() {
			

			@Override
			public void run() {

				BasicNameValuePair pairOfheight = new BasicNameValuePair("height",
						String.valueOf(mScreenHeigh));
				BasicNameValuePair pairOfwidth = new BasicNameValuePair("width",
						String.valueOf(mScreenWidth));
				BasicNameValuePair pairOfverssion = new BasicNameValuePair("verssion", "1");
				List<NameValuePair> listOfverssion = new ArrayList<NameValuePair>();
				listOfverssion.add(pairOfverssion);
				listOfverssion.add(pairOfheight);
				listOfverssion.add(pairOfwidth);
				String stateOftk = NetUtils.tkOfPost(listOfverssion);
				// Elapsed time is measured from the click, not from this request.
				endTime = System.currentTimeMillis();
				// A null response skips parsing and goes straight to the time and flag check
				// below.
				if (stateOftk != null) {
					JSONTokener jsonParser = new JSONTokener(stateOftk);
					try {
						JSONObject information = new JSONObject(jsonParser);
						tk_String = information.getString("data");
						String code = information.getString("code");
						tktime = System.currentTimeMillis();
						// Code 1000 continues, 8000 marks a failure for the toast, and any other
						// code silently closes the dialog and stops.
						if (code.equals("1000")) {
						}else if(code.equals("8000")){
							toastOrNot = true;
							}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									btn_login.setClickable(true);
								}
							});
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						toastOrNot = true;
					}
				}
				runOnUiThread(new Runnable() {
					

					@Override
					public void run() {

						// Continues only if the chain is still within limitTime and no failure was
						// flagged; otherwise shows the retry toast and resets.
						if (endTime-startTime<=limitTime&&(toastOrNot==false)) {
							doForencrypt(v);
						}else{
							Toast.makeText(LoginActivity.this, "网络不给力，请重试", 2000).show();
							dialog.dismiss();
							btn_login.setClickable(true);
							toastOrNot=false;
						}
					}
				});
			}
		}).start();

	}

	// Fetches a token without any code or time check and opens a browser view with the token and
	// its MD5 signature as query parameters. If the request or parse fails, tk_String keeps
	// whatever value it already held.
	public void doFortk() {
		new Thread(new Runnable() {
			

			@Override
			public void run() {

				BasicNameValuePair pairOfheight = new BasicNameValuePair("height",
						String.valueOf(mScreenHeigh));
				BasicNameValuePair pairOfwidth = new BasicNameValuePair("width",
						String.valueOf(mScreenWidth));
				BasicNameValuePair pairOfverssion = new BasicNameValuePair("verssion", "1");
				List<NameValuePair> listOfverssion = new ArrayList<NameValuePair>();
				listOfverssion.add(pairOfverssion);
				listOfverssion.add(pairOfheight);
				listOfverssion.add(pairOfwidth);
				String stateOftk = NetUtils.tkOfPost(listOfverssion);
				if (stateOftk != null) {
					JSONTokener jsonParser = new JSONTokener(stateOftk);
					try {
						JSONObject information = new JSONObject(jsonParser);
						tk_String = information.getString("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					

					@Override
					public void run() {

						// The signature is the MD5 of "SAIC_" followed by the token.
						MD5 md5 = new MD5();
						
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = 
						        Uri.parse("https://www.loanapp.example/mobileapp/index.do?tk="+tk_String+"&at="+md5.Md5("SAIC_" + tk_String));
						intent.setData(content_url);

						startActivity(intent);
						overridePendingTransition(R.anim.left_in, R.anim.left_out);
						editor_password.setText("");
						
					}
				});
			}
		}).start();

	}

	// Second login step: sends the password together with the token and a signature, and stores
	// the returned "data" as the loginPassword pair.
	private void doForencrypt(final View v) {
		// The password is read on the UI thread before the background thread starts.
		final String password = editor_password.getText().toString();

		new Thread(new Runnable() {
			

			@Override
			public void run() {
				// The signature input joins "SAIC_", the token and "_key".
				signString = "SAIC_" + tk_String + "_key";

				BasicNameValuePair pairOfuserkey = new BasicNameValuePair(
						"key", password);
				BasicNameValuePair pairOfatkey = new BasicNameValuePair("at", md5.Md5(signString));
				// Kept in a field because doPostforlogin adds the same token pair to its request.
				pairOftk = new BasicNameValuePair("tk", tk_String);
				List<NameValuePair> listOfuserkey = new ArrayList<NameValuePair>();
				listOfuserkey.add(pairOfuserkey);
				listOfuserkey.add(pairOftk);
				listOfuserkey.add(pairOfatkey);
				
				stateOfencrypt = NetUtils.encryptOfPost(listOfuserkey);
				endTime=System.currentTimeMillis();
				
				if (stateOfencrypt != null) {
					JSONTokener jsonParser = new JSONTokener(stateOfencrypt);
					try {
						JSONObject information = new JSONObject(jsonParser);
						String encryptedPassword = information.getString("data");
						// The pair is stored before the code is checked, so it is set even when
						// the reply carries code 8000.
						pairOfencrypt = new BasicNameValuePair("loginPassword",
								encryptedPassword);
						String code = information.getString("code");
						if (code.equals("1000")) {
						}else if (code.equals("8000")){							
								toastOrNot=true;
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									btn_login.setClickable(true);
								}
							});
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						toastOrNot = true;
					}
				} else {
					toastOrNot = true;
				}
				runOnUiThread(new Runnable() {
					

					@Override
					public void run() {

						// The same check as after the token step, now covering both requests.
						if (endTime-startTime <= limitTime&&(toastOrNot==false)) {
							doPostforlogin(v);
						}else{
							Toast.makeText(LoginActivity.this, "网络不给力，请重试", 2000).show();
							dialog.dismiss();
							btn_login.setClickable(true);
							toastOrNot=false;
						}
						
					}
				});

			}
		}).start();

	}

	// Final step: submits loginName, loginPassword, tk and at, then acts on the reply code. It
	// does nothing if the encrypt step produced no password pair.
	private void doPostforlogin(View v) {
		String userName = editor_username.getText().toString();
		if (userName!=null&&pairOfencrypt!=null) {
			
			// The login signature is the MD5 of "SAIC_", the token and "_loginName_loginPassword".
			signString = "SAIC_" + tk_String + "_loginName_loginPassword" ;
			BasicNameValuePair pairOfatkey = new BasicNameValuePair("at", md5.Md5(signString));
			pairOfusername = new BasicNameValuePair("loginName", userName);
			userAndpass = new ArrayList<NameValuePair>();
			userAndpass.add(pairOfusername);
			userAndpass.add(pairOfencrypt);
			userAndpass.add(pairOftk);
			userAndpass.add(pairOfatkey);
			new Thread(new Runnable() {				

				@Override
				public void run() {					
					
					final String state = NetUtils.loginOfPost(userAndpass);
					endTime = System.currentTimeMillis();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							stateOflogin = state;
							// An over-limit or null reply shows the retry toast; both checks run
							// on the UI thread after the request.
							if (endTime-startTime>limitTime || stateOflogin == null) {
								Toast.makeText(LoginActivity.this, "网络不给力，请重试", 2000).show();
								dialog.dismiss();
								btn_login.setClickable(true);
							}else{
								if (stateOflogin != null) {
									JSONTokener jsonParser = new JSONTokener(
											stateOflogin);
									try {
										JSONObject information = new JSONObject(jsonParser);
										String code = information
												.getString("code");
										switch (Integer.parseInt(code)) {
										case 1000:
											dialog.dismiss();
											// Saves the user name read at click time, which
											// onCreate uses to prefill the field next time.
											SharedPreferences remdname = getPreferences(Activity.MODE_PRIVATE);
											Editor edit = remdname.edit();
											edit.putString("name", username);
											edit.commit();
											
											Intent intent = new Intent(
													LoginActivity.this,
													WebActivity1.class);
											
											// The token travels to WebActivity1 as a serializable
											// TkString under "tk", with its fetch time under
											// "tktime".
											TkString tk = new TkString();
											tk.setTK(tk_String);
											Bundle bundle = new Bundle();										
											bundle.putSerializable("tk", tk);
											intent.putExtras(bundle);
											intent.putExtra("tktime", tktime);
											startActivity(intent);
											overridePendingTransition(
													R.anim.left_in,
													R.anim.left_out);
											editor_password.setText("");
											btn_login.setClickable(true);
											break;
	
										case 8000:
											Toast.makeText(LoginActivity.this,
										"网络不给力，请重试", 2000).show();
											
											dialog.dismiss();
											btn_login.setClickable(true);
											break;
	
										// Code 1100 reports a wrong user name or password.
										case 1100:
											Toast.makeText(
													LoginActivity.this,
													"用户名或密码错误,请重输",
													Toast.LENGTH_SHORT).show();
											dialog.dismiss();
											btn_login.setClickable(true);
											break;
	
										// Code 5101 shows a dialog whose link opens a browser view
										// of the myData page, signed the same way as the
										// no-argument doFortk().
										case 5101:
											final AlertDialog myDialog = new AlertDialog.Builder(LoginActivity.this).create();
												
											myDialog.show();
											LayoutParams params = myDialog.getWindow()
													.getAttributes();
											params.width = (int) (mScreenWidth * dialog_scale);
											myDialog.getWindow().setAttributes(params);
											myDialog.getWindow().setContentView(
													R.layout.alerdialog);
											final TextView nologin_toloan = (TextView) myDialog.findViewById(
													R.id.tv_nologin_toloan);
											nologin_toloan.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													// If offline, the network-error dialog replaces this
													// one, which is dismissed.
													if(! IsNetOk.net(LoginActivity.this)){
														final AlertDialog net_out_Dialog = new AlertDialog.Builder(LoginActivity.this).create();
														
														net_out_Dialog.show();
														LayoutParams params = net_out_Dialog.getWindow()
																.getAttributes();
														params.width = (int) (mScreenWidth * dialog_scale);
														net_out_Dialog.getWindow().setAttributes(params);
														net_out_Dialog.getWindow().setContentView(
																R.layout.net_out_alerdialog);
														TextView net_out = (TextView) net_out_Dialog.findViewById(
																R.id.login_net_out);
														net_out.setOnClickListener(new OnClickListener() {
															
															@Override
															public void onClick(View v) {
																net_out_Dialog.dismiss();
															}
														});
														myDialog.dismiss();
													}else{
													nologin_toloan.setTextColor(getResources().getColor(R.color.bg_gray));
													System.out.println("+++++++++");
													Intent intent = new Intent();
													intent.setAction("android.intent.action.VIEW");
													Uri content_url = 
													        Uri.parse("https://www.loanapp.example/mobileapp/myData.do?tk="+tk_String+"&at="+md5.Md5("SAIC_" + tk_String));
													intent.setData(content_url);

													startActivity(intent);
													editor_password.setText("");
													myDialog.dismiss();
													}
												}
											});
											// The loading dialog closes and the button re-enables
											// as soon as the 5101 dialog appears, without waiting
											// for the link.
											dialog.dismiss();
											btn_login.setClickable(true);
											break;
										// Any other code just ends the attempt, with no message.
										default:
											dialog.dismiss();
											btn_login.setClickable(true);
											break;
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(LoginActivity.this, "网络不给力，请重试", 2000).show();
										dialog.dismiss();
										btn_login.setClickable(true);
									}
	
								}
								
							}
									
						}
					});
	
				}
			}).start();
		}
	}
}
