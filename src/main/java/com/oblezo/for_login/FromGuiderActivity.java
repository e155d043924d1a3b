/*
 * Drives a guide page that, after an animated transition, shows a login form and two links, then
 * runs login as a chain of three network requests. A login click validates the input, shows a
 * loading dialog and calls doFortk(View) to fetch a token off the UI thread. Its UI-thread
 * callback calls doForencrypt, whose callback calls doPostforlogin, so each step starts only after
 * the one before has stored its result in the shared fields tk_String, tktime, pairOftk and
 * pairOfencrypt. startTime, endTime and toastOrNot are shared across the chain to decide when to
 * stop with a retry toast. The no-argument doFortk fetches a token without the dialog and opens a
 * browser page signed with an MD5 of that token.
 */
package com.oblezo.for_login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.oblezo.beam.TkString;
import com.oblezo.for_update_pwd.UpdatePwdActivity;
import com.oblezo.others.IsFastClick;
import com.oblezo.others.IsNetOk;
import com.oblezo.submit_utils.MD5;
import com.oblezo.submit_utils.NetUtils;
import com.oblezo.submit_utils.VerssionSet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FromGuiderActivity extends Activity {
	BasicNameValuePair pairOfinf;
	List<NameValuePair> listOfinf;
	MD5 md5=new MD5();
	String inf;
	BasicNameValuePair pairOftk;
	/**
	 * tk_String holds the token from the latest parsed token response and is read by doForencrypt,
	 * doPostforlogin and both browser links, so it must be set before those run; stateOflogin is
	 * written only on the UI thread in doPostforlogin.
	 */
	String tk_String,stateOflogin;
	String signString;
	NameValuePair pairOfusername,pairOfencrypt;
	List<NameValuePair> userAndpass;
	EditText editor_username,editor_password;
	/**
	 * startTime is stamped once per login click and endTime after each of the three requests, so
	 * endTime - startTime measures time since the click, not the length of one request.
	 */
	long startTime,endTime;
	/**
	 * Budget in milliseconds for the whole chain: if the token arrives 3000 ms after the click and
	 * the password request ends at 7500 ms, 7500 > 7000 and the chain stops with a retry toast
	 * before the login request is sent.
	 */
	long limitTime=7000;
	/**
	 * Set on a worker thread when a response carries code 8000 or cannot be parsed, then read on
	 * the UI thread; it goes back to false only in the branch that shows the retry toast.
	 */
	boolean toastOrNot;
	/**
	 * Time the token response was parsed in doFortk(View); on a successful login it is passed to
	 * WebActivity1 as the tktime extra.
	 */
	long tktime;
	TabHost tabHost;
	/**
	 * Loading dialog created by the login click; later steps dismiss it, so it must exist before
	 * doFortk(View) runs.
	 */
	Dialog dialog;
	WebView wView;
	TextView tv_forget,tv_toloan;
	/**
	 * Filled at the end of onCreate from the default display; sent as width and height with each
	 * token request and used to size the popup dialogs.
	 */
	int mScreenWidth,mScreenHeigh;
	/**
	 * Fraction of screen width given to popup dialogs: on a 1080-pixel-wide screen they get
	 * (int)(1080*0.8) = 864 pixels.
	 */
	private double	dialog_scale=0.8;	
	float version=VerssionSet.verssion;
	Button login;
	
	/**
	 * windowSet runs before setContentView because window features must be requested before
	 * content is added. The login form and its listeners are looked up and wired only inside the
	 * guide button's click handler, so none of them respond until that button has been tapped
	 * once. The screen size is measured at the end of onCreate, which is before any tap can run
	 * those handlers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		windowSet();
		setContentView(R.layout.guider_page41);
		final Button btn=(Button)findViewById(R.id.btn_go_for_experience);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the guide button stops a second tap from restarting the animations and
				// wiring the listeners again.
				btn.setClickable(false);
				RelativeLayout layouta=(RelativeLayout)findViewById(R.id.ll_guider_page4_1);
				RelativeLayout layoutb=(RelativeLayout)findViewById(R.id.ll_guider_page4_2);
			    Animation anima=AnimationUtils.loadAnimation(FromGuiderActivity.this, R.anim.aninaation_a);
			    // Keeps the first layout in its end state after the animation instead of snapping
			    // back.
			    anima.setFillAfter(true);
			    anima.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}	
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
			    Animation animb=AnimationUtils.loadAnimation(FromGuiderActivity.this, R.anim.aninaation_b);
			    animb.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}	
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// When the second animation ends, its layout is hidden and the
						// page4_pamas3 view is made visible.
						findViewById(R.id.ll_guider_page4_2).setVisibility(View.INVISIBLE);
						findViewById(R.id.page4_pamas3).setVisibility(View.VISIBLE);
					}
				});
			    layouta.startAnimation(anima);
			    layoutb.startAnimation(animb);																	
	    
		   login=(Button)findViewById(R.id.btn_login);
		   editor_username=(EditText)findViewById(R.id.et_username);
		   editor_password=(EditText)findViewById(R.id.et_password);
		   tv_forget=(TextView)findViewById(R.id.tv_forget_password);
		   tv_toloan=(TextView) findViewById(R.id.tv_toloan);
		
		//登录按钮
		if (login!=null&&login.getText().equals("登录"))
			{				
				// The handler is attached only if the button exists and its label equals the
				// literal in the check above, so a layout with a different label leaves the button
				// without a handler.
				login.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Connectivity is checked first; when offline, a dialog at 80% of screen
						// width is shown, tapping its text view dismisses it, and no login starts.
						boolean isok=IsNetOk.net(FromGuiderActivity.this);
					    if(!isok)
					    {
							final AlertDialog net_out_Dialog =  new AlertDialog.Builder(FromGuiderActivity.this).create();
							net_out_Dialog.show();
							WindowManager.LayoutParams params2=net_out_Dialog.getWindow().getAttributes();
							params2.width=(int)(mScreenWidth*dialog_scale);
							net_out_Dialog.getWindow().setAttributes(params2);
							net_out_Dialog.getWindow().setContentView(
								    R.layout.net_out_alerdialog);
							TextView net_out=(TextView) net_out_Dialog.findViewById(R.id.login_net_out);
							net_out.setOnClickListener(new OnClickListener() 
							{				
								@Override
								public void onClick(View v)
								{
									net_out_Dialog.dismiss();
								}
							});
					    }
						else
					    {							
						  // startTime is taken here so the 7000 ms limit covers every request from
						  // this click onward; the button stays disabled until some branch makes
						  // it clickable again.
						  startTime = System.currentTimeMillis();
						  login.setClickable(false);
						  String username = editor_username.getText().toString();
					      String password = editor_password.getText().toString();
						  // Checks run in order: empty username, username under 11 characters,
						  // then empty password. Each failure re-enables the button, and its toast
						  // is skipped when IsFastClick.isFastClick() returns true. For example, a
						  // 10-character username fails the second check even when a password was
						  // entered.
						  if (username.equals("")) 
						    {
							if(IsFastClick.isFastClick())
								login.setClickable(true);
							else
							{
							  Toast.makeText(FromGuiderActivity.this, "请输入用户名", 2000).show();
							  login.setClickable(true);
						    }
						}
							else if (username.length()<11)
						   {
							  if(IsFastClick.isFastClick())
								 login.setClickable(true);
							  else
							  {
								  Toast.makeText(FromGuiderActivity.this, "账号不完整，请重输", 2000).show();
								  login.setClickable(true);
							  }
						}
							else if (password.equals("")) 
						   {
								  if(IsFastClick.isFastClick())
									login.setClickable(true);
								 else
								 {
									 Toast.makeText(FromGuiderActivity.this, "请输入密码", 2000).show();
									 login.setClickable(true);
								}
						}
							else {
								// With all inputs present, a cancelable wrap-content loading
								// dialog with no dimming behind it is shown, then the token
								// request starts.
								Toast.makeText(FromGuiderActivity.this, "正在登录", 100).show();
								LinearLayout myLayout=(LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        				.inflate(R.layout.loading_process_dialog_anim, null);
						        Builder dialogBuilder=new AlertDialog.Builder(FromGuiderActivity.this);
						        dialog=dialogBuilder.show();
					            dialog.setCancelable(true);
					            WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
					            params.width=WindowManager.LayoutParams.WRAP_CONTENT;
					            params.height=WindowManager.LayoutParams.WRAP_CONTENT;
					            params.dimAmount=0;
					            dialog.getWindow().setAttributes(params);
					            dialog.setContentView(myLayout);
						      doFortk(v);
						   }
				   }
				}	
	});
		}
		//忘记密码按钮
		if (tv_forget!=null)
			{
				tv_forget.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						boolean isok=IsNetOk.net(FromGuiderActivity.this);
						if(!isok)
					    {
							final AlertDialog net_out_Dialog =  new AlertDialog.Builder(FromGuiderActivity.this).create();
							net_out_Dialog.show();
							WindowManager.LayoutParams params2=net_out_Dialog.getWindow().getAttributes();
							params2.width=(int)(mScreenWidth*dialog_scale);
							net_out_Dialog.getWindow().setAttributes(params2);
							net_out_Dialog.getWindow().setContentView(
								    R.layout.net_out_alerdialog);
							TextView net_out=(TextView) net_out_Dialog.findViewById(R.id.login_net_out);
							net_out.setOnClickListener(new OnClickListener() 
							{				
								@Override
								public void onClick(View v)
								{
									net_out_Dialog.dismiss();
								}
							});
					}
					   else
					   {
						// Opens the password page with a slide transition and clears the password
						// field so it is empty on return.
						Intent intent=new Intent(FromGuiderActivity.this,UpdatePwdActivity.class);
						startActivity(intent); 
						overridePendingTransition(R.anim.left_in, R.anim.left_out);
						editor_password.setText("");
					}
				}
			});
		}
		    // 免登录按钮
			   if (tv_toloan != null) 
				{
					tv_toloan.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							boolean isok = IsNetOk.net(FromGuiderActivity.this);
							if (!isok) 
							{
								final AlertDialog net_out_Dialog =  new AlertDialog.Builder(FromGuiderActivity.this).create();
								net_out_Dialog.show();
								WindowManager.LayoutParams params2=net_out_Dialog.getWindow().getAttributes();
								params2.width=(int)(mScreenWidth*dialog_scale);
								net_out_Dialog.getWindow().setAttributes(params2);
								net_out_Dialog.getWindow().setContentView(R.layout.net_out_alerdialog);
								TextView net_out=(TextView) net_out_Dialog.findViewById(R.id.login_net_out);
								net_out.setOnClickListener(new OnClickListener() 
								{				
									@Override
									public void onClick(View v)
									{
										net_out_Dialog.dismiss();
									}
								});
								} else 
								{
										// Uses the no-argument token request, which skips input
										// checks, the loading dialog and the time limit.
										doFortk();
								}
							}
						});
				}
	      }
	});
		
		//屏幕宽度，高度
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeigh=dm.heightPixels;
	}
	
	
	
		/**
		 * First login step: posts the screen size and a version value of 1, stores the token in
		 * tk_String and its arrival time in tktime, then on the UI thread either stops with a
		 * retry toast or passes the same view to doForencrypt.
		 */
		private void doFortk( final View v)
		{
			// The POST blocks, so it runs on a worker thread and posts its UI changes back through
			// runOnUiThread.
			new Thread(new Runnable() {
				public void run() {
					// 发起http post请求 接受收tk
					List<NameValuePair> listOfverssion = new ArrayList<NameValuePair>();
					BasicNameValuePair pairOfheight = new BasicNameValuePair(
							"height", String.valueOf(mScreenHeigh));
					BasicNameValuePair pairOfwidth = new BasicNameValuePair(
							"width", String.valueOf(mScreenWidth));
					BasicNameValuePair pairOfverssion = new BasicNameValuePair(
							"verssion", "1");
					listOfverssion.add(pairOfverssion);
					listOfverssion.add(pairOfheight);
					listOfverssion.add(pairOfwidth);
					String stateOftk = NetUtils.tkOfPost(listOfverssion);
					endTime = System.currentTimeMillis();
					// A null response skips parsing and sets no flag, so only the elapsed-time
					// check decides whether the chain goes on.
					if (stateOftk != null)
					{
						JSONTokener jsonParser = new JSONTokener(stateOftk);
						try {
							// 将JSON字符串解析成JSON对象
							JSONObject information = new JSONObject(jsonParser);
							// data is read before code, so a response without data throws
							// JSONException and is handled like a network failure through
							// toastOrNot.
							tk_String = information.getString("data");
							String code=information.getString("code");
							tktime=System.currentTimeMillis();
							// Code 1000 continues and 8000 sets toastOrNot so the UI step shows
							// the retry toast. Any other code dismisses the dialog, re-enables the
							// button without a message and ends the chain here.
							if(!code.equals("1000"))
							{
								if(code.equals("8000"))
								{
									 toastOrNot = true;
								}
								else
								{
									FromGuiderActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											dialog.dismiss();
											login.setClickable(true);
										}
									});
									return;
								}
							}
						} 
						catch(JSONException e)
						{
						e.printStackTrace();
						toastOrNot = true;
						}
					}
						FromGuiderActivity.this.runOnUiThread(new Runnable()
						{
							public void run() 
							{
								// Stops when more than 7000 ms have passed since the click or the
								// flag is set, clearing the flag so the next attempt starts clean.
								if (endTime - startTime > limitTime|| toastOrNot)
								{
								Toast.makeText(FromGuiderActivity.this, "网络不给力，请重试", 2000).show();
								dialog.dismiss();
								login.setClickable(true);
								toastOrNot = false;
								}
								else 
								{
									doForencrypt(
									v);
								}
							}
						});					
					}
			}).start();
		}
		
		//免登录时请求tk
		public void doFortk(){
			// Token request for the skip-login link: same parameters as doFortk(View) but no
			// timing or code checks. Whatever tk_String holds afterwards goes into the browser
			// URL, which is the earlier value if the request failed or data was missing. The at
			// parameter is the MD5 of a fixed prefix joined to that token.
			new Thread(new Runnable() {
				public void run() {
					BasicNameValuePair pairOfheight = new BasicNameValuePair(
							"height", String.valueOf(mScreenHeigh));
					BasicNameValuePair pairOfwidth = new BasicNameValuePair(
							"width", String.valueOf(mScreenWidth));
					BasicNameValuePair pairOfverssion = new BasicNameValuePair(
							"verssion", "1");
					List<NameValuePair> listOfverssion = new ArrayList<NameValuePair>();
					listOfverssion.add(pairOfverssion);
					listOfverssion.add(pairOfheight);
					listOfverssion.add(pairOfwidth);
					String stateOftk = NetUtils.tkOfPost(listOfverssion);
					if (stateOftk != null) {
						JSONTokener jsonParser = new JSONTokener(stateOftk);
						try {
							// 将JSON字符串解析成JSON对象
							JSONObject information = new JSONObject(jsonParser);
							tk_String = information.getString("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					FromGuiderActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							MD5 md5 = new MD5();
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri
									.parse("https://www.carloan.example/mobileapp/index.do?tk="
											+ tk_String
											+ "&at="
											+ md5.Md5("SIGN_SALT_" + tk_String));
							intent.setData(content_url);
							startActivity(intent);
							overridePendingTransition(R.anim.left_in, R.anim.left_out);
							// Clears the password field before leaving, as the other navigation
							// paths do.
							editor_password.setText("");
						}
					});
				}
			}).start();
		}

		/**
		 * Second step: sends the raw password with the token and an MD5 signature, and stores the
		 * encrypted password from the response as pairOfencrypt. pairOftk is also set here and
		 * reused by the login request, so this must run before doPostforlogin.
		 */
		private void doForencrypt(final View v) {
			// The password is read on the calling UI thread before the worker starts, so the
			// worker never touches the view.
			final String password = editor_password.getText().toString();
			new Thread(new Runnable() {
				public void run() {
					// The signed string is the fixed prefix, the token and the literal field name
					// key joined by underscores; it covers the field name, not the password value.
					signString = "SIGN_SALT_" + tk_String + "_" + "key";
					BasicNameValuePair pairOfuserkey = new BasicNameValuePair(
							"key", password);
					BasicNameValuePair pairOfatkey = new BasicNameValuePair("at",
							md5.Md5(signString));
					pairOftk = new BasicNameValuePair("tk", tk_String);
					List<NameValuePair> listOfuserkey = new ArrayList<NameValuePair>();
					listOfuserkey.add(pairOfuserkey);
					listOfuserkey.add(pairOftk);
					listOfuserkey.add(pairOfatkey);
					String stateOfencrypt = NetUtils.encryptOfPost(listOfuserkey);
					endTime = System.currentTimeMillis();
					if (stateOfencrypt != null) {
						JSONTokener jsonParser = new JSONTokener(stateOfencrypt);
						try {
							// 将JSON字符串解析成JSON对象
							JSONObject information = new JSONObject(jsonParser);
							String encryptedPassword = information.getString("data");
							String code=information.getString("code");
							Log.e("", code);
							// Same code handling as the token step: 1000 continues, 8000 flags a
							// retry toast, and any other code ends the chain without a message.
							if(!code.equals("1000"))
							{
								if(code.equals("8000"))
								{
									 toastOrNot = true;									
								}
								else
								{
									FromGuiderActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											dialog.dismiss();
											login.setClickable(true);
										}
									});
									return;
								}
							}
							// Reached for codes 1000 and 8000; with 8000 the pair is still stored,
							// but the UI step stops the chain because toastOrNot is set.
							pairOfencrypt = new BasicNameValuePair("loginPassword",
									encryptedPassword);
						} catch (JSONException e) {
							e.printStackTrace();
							toastOrNot = true;
						}					
					} else {
						// Unlike the token step, a null response here is treated as a network
						// failure.
						toastOrNot = true;
					}
					FromGuiderActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							if (endTime - startTime > limitTime || toastOrNot)
							{
								Toast.makeText(FromGuiderActivity.this, "网络不给力，请重试",
										2000).show();
								dialog.dismiss();
								login.setClickable(true);
								toastOrNot = false;
							} else 
							{
								doPostforlogin(v);
							}
						}
					});
				}
			}).start();
		}

		/**
		 * Final step, called on the UI thread: builds the login request from the username, the
		 * stored encrypted-password and token pairs and a signature, posts it on a worker thread,
		 * then branches on the numeric response code.
		 */
		private void doPostforlogin(final View v) {
			String userName=editor_username.getText().toString();
			// Returns early when doForencrypt has not stored an encrypted-password pair.
			if (userName==null ||  pairOfencrypt==null) 
			{
				return;
			}else
			{
					// Signs the prefix, the token and the two field names joined by underscores;
					// the username and password values are not part of the signed string.
					signString = "SIGN_SALT_" + tk_String + "_"+"loginName"+"_"+"loginPassword";
					BasicNameValuePair pairOfatkey = new BasicNameValuePair("at",
							md5.Md5(signString));
					pairOfusername = new BasicNameValuePair("loginName", userName);
					// Parameters are sent in the order loginName, loginPassword, tk, at.
					userAndpass = new ArrayList<NameValuePair>();
					userAndpass.add(pairOfusername);
					userAndpass.add(pairOfencrypt);
					userAndpass.add(pairOftk);
					userAndpass.add(pairOfatkey);
					new Thread(new Runnable() {
						public void run() {	
							final String state = NetUtils.loginOfPost(userAndpass);
							endTime = System.currentTimeMillis();
							FromGuiderActivity.this.runOnUiThread(new Runnable() {
								public void run() {									
									stateOflogin = state;
									// On the UI thread, more than 7000 ms since the click or no
									// response gives the retry toast; toastOrNot plays no part in
									// this step.
									if (endTime - startTime > limitTime || stateOflogin == null) 
									{
										Toast.makeText(FromGuiderActivity.this, "网络不给力，请重试",
												2000).show();
										dialog.dismiss();
										login.setClickable(true);
									}
									else if (stateOflogin != null) {
										// 创建JSONTokener
										JSONTokener jsonParser = new JSONTokener(
												stateOflogin);
										try {
											// 将JSON字符串解析成JSON对象
											JSONObject information = new JSONObject(jsonParser);
											String code=information.getString("code");
											// The code must be numeric text for Integer.parseInt.
											// 1100 means the credentials do not match, 1000 is
											// success, 8000 asks for a retry, 5101 opens a
											// skip-login prompt, and any other value only
											// dismisses the dialog and re-enables the button.
											switch (Integer.parseInt(code))
											{
														case 1100:
														// 账号密码不匹配
															Toast.makeText(FromGuiderActivity.this,"用户名或密码错误,请重输", Toast.LENGTH_SHORT).show();
															dialog.dismiss();
															login.setClickable(true);
														break;
														case 1000:
														// 成功登陆                    
															dialog.dismiss();
															// The token is passed as a serializable TkString
															// under the key tk, and tktime from the token step
															// goes along as a long extra.
															Intent intent = new Intent(FromGuiderActivity.this,WebActivity1.class);
															TkString tk=new TkString();
															tk.setTK(tk_String);
															Bundle bundle=new Bundle();
															bundle.putSerializable("tk", tk);
															intent.putExtras(bundle);
															intent.putExtra("tktime", tktime);
															startActivity(intent);
															overridePendingTransition(R.anim.left_in, R.anim.left_out);
															editor_password.setText("");
															login.setClickable(true);
														break;
														case 8000:
															Toast.makeText(FromGuiderActivity.this,"网络不给力，请重试", 2000).show();
															dialog.dismiss();
															login.setClickable(true);
														break;
												case 5101:
														// 免登录
												final AlertDialog myDialog = new AlertDialog.Builder(FromGuiderActivity.this).create();
												myDialog.show();
												WindowManager.LayoutParams params=myDialog.getWindow().getAttributes();
												params.width=(int)(mScreenWidth*dialog_scale);
												myDialog.getWindow().setAttributes(params);
												myDialog.getWindow().setContentView(
													    R.layout.alerdialog);
												final TextView nologin_toloan=(TextView) myDialog.findViewById(R.id.tv_nologin_toloan);
												nologin_toloan.setOnClickListener(new OnClickListener() {
													
													@Override
													public void onClick(View v) {
														boolean isok=IsNetOk.net(FromGuiderActivity.this);
														if(!isok)
													    {
															final AlertDialog net_out_Dialog =  new AlertDialog.Builder(FromGuiderActivity.this).create();
															net_out_Dialog.show();
															WindowManager.LayoutParams params2=net_out_Dialog.getWindow().getAttributes();
															params2.width=(int)(mScreenWidth*dialog_scale);
															net_out_Dialog.getWindow().setAttributes(params2);
															net_out_Dialog.getWindow().setContentView(
																    R.layout.net_out_alerdialog);
															TextView net_out=(TextView) net_out_Dialog.findViewById(R.id.login_net_out);
															net_out.setOnClickListener(new OnClickListener() 
															{				
																@Override
																public void onClick(View v)
																{
																	net_out_Dialog.dismiss();
																}
															});
														    myDialog.dismiss();
													    }
														else
														{
														nologin_toloan.setTextColor(getResources().getColor(R.color.bg_gray));
														Intent intent = new Intent();
														intent.setAction("android.intent.action.VIEW");
														Uri content_url = Uri
																.parse("https://www.carloan.example/mobileapp/myData.do?tk="
																		+ tk_String+"&at="+md5.Md5("SIGN_SALT_"+tk_String));
														intent.setData(content_url);
														startActivity(intent);
														editor_password.setText("");
														myDialog.dismiss();
														}
														}
												});
												dialog.dismiss();
												login.setClickable(true);
												break;
                                           default:
													dialog.dismiss();
													login.setClickable(true);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											Toast.makeText(FromGuiderActivity.this, "网络不给力，请重试", 2000).show();
											dialog.dismiss();
											login.setClickable(true);
										}
									} 
								}
								
							});
						}				
					}).start();
		    }						
	
	}

	//设置窗口全屏
	private void windowSet()
	{
		// Removes the title bar and makes the window fullscreen; requestWindowFeature throws if
		// called after content is set, which is why onCreate calls this before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
