/*
 * Signs a user in with account name and password, or through WeChat or QQ authorization, and on
 * success stores the profile and login state locally. Every route ends in the same two server
 * calls. First, a login call returns openid, userid and nick. Then a GetData request keyed by that
 * openid returns data that is parsed into a User. The User row is inserted or updated in FinalDb
 * by userid, the ids and nick go to the "login" preferences, the main activity's slide menu is
 * rebuilt if that activity exists, and the screen closes.
 */
package com.telnovex.activity.me;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.telnovex.R;
import com.telnovex.SlideMenuMainActivity;
import com.telnovex.activity.help.HelpToolActivity;
import com.telnovex.bean.User;
import com.telnovex.dialog.DefaultDialog;
import com.telnovex.listener.BaseUIListener;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import java.util.HashMap;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends SherlockActivity implements View.OnClickListener {
	private EditText ed_name, ed_password;
	private TextView login, registrate;
	private TextView findpassword;// 找回密码
	/**
	 * Filled from the first login response and read later by the nested GetData callback, which
	 * tags the User with userid and passes openid to setLoginState.
	 */
	String openid;
	String userid;
	String usernick;
	private Tencent mTencent;
	private ImageView sin_weibo;
	private ImageView layoutQQ;
	// 登录类型
	public static String loginType = "";
	// 服务器验证用户使用的openId
	public static String loginUserId = "";
	public static String loginAcctoken = null;
	public static String loginNickName = "";
	public static String loginHeadUrl = "";
	public static String loginSex = "";
	private FinalDb fd;

	// 微信id
	public static String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	private FinalHttp fh;
	private UserInfo mInfo = null;// qq空间登录的用户信息
	private String QQAcctoken;
	private String QQOpenid;
	/**
	 * Progress dialog created only when password login starts; the WeChat and QQ callbacks check
	 * it for null because on those routes it may never exist.
	 */
	Dialog dialog;
	String logincode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the local database that caches User rows; both the password route and login()
		// upsert into it by userid.
		fd = FinalDb.create(this, "ZhuHaiWeiShou", true, Util.DATA_VERSION, null);
		fh = new FinalHttp();
		setContentView(R.layout.newlogin);
		// Created here for the QHandler flow and created again on each QQlogin call, so
		// onActivityResult always forwards to the latest instance.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		init();
	}

	private void init() {
		getSupportActionBar().setIcon(R.drawable.navigationbar_backz_bule);
		ColorDrawable drawable = (ColorDrawable) this.getResources().getDrawable(R.color.greyishWhite);
		getSupportActionBar().setBackgroundDrawable(drawable);
		getSupportActionBar().setTitle("登陆/注册");
		getSupportActionBar().setHomeButtonEnabled(true);
		ed_name = (EditText) this.findViewById(R.id.ed_name);
		ed_password = (EditText) this.findViewById(R.id.ed_password);
		login = (TextView) this.findViewById(R.id.login);
		registrate = (TextView) this.findViewById(R.id.reginstrate);
		findpassword = (TextView) this.findViewById(R.id.findpassword);
		sin_weibo = (ImageView) this.findViewById(R.id.login_weibo);
		layoutQQ = (ImageView) this.findViewById(R.id.login_qq);
		login.setOnClickListener(this);
		findpassword.setOnClickListener(this);
		registrate.setOnClickListener(this);
		sin_weibo.setOnClickListener(this);
		layoutQQ.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:// 单击登录按钮

			// Both fields are read as typed, with no trimming, so a name of only spaces still
			// counts as non-empty.
			String name = ed_name.getText().toString();
			String password = ed_password.getText().toString();
			AjaxParams params = new AjaxParams();
			params.put("logincode", name);
			params.put("loginpwd", password);
			Log.i("log", name);
			Log.i("log", (name != null && !name.equals("") && password != null && !password
					.equals("")) + "");
			// An empty name or password shows a message and sends no request; otherwise the dialog
			// is shown before the POST.
			if (name != null && !name.equals("") && password != null
					&& !password.equals("")) {
				dialog = DefaultDialog.showview(this);
				dialog.show();
				fh.post("https://app.service.example/appmember/Login", params,
						new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Log.i("t", t);
								JSONObject jsobject = Util.GetJsonObject(t);
								if (jsobject != null) {
									// A Result of 1 marks success; any other value shows the
									// ResultErr text from the same reply and closes the dialog.
									if (jsobject.getIntValue("Result") == 1) {
										openid = jsobject.getString("openid");
										userid = jsobject.getString("userid");
										usernick = jsobject.getString("nick");
										// Second request: fetches the full profile for the openid
										// just returned. The dialog stays up until this answers,
										// and both of its callbacks dismiss it.
										fh.get(
												"http://app.service.example/appmember/GetData/"
														+ openid,
												new AjaxCallBack<String>() {
													public void onSuccess(
															String t) {
														super.onSuccess(t);
														Log.i("t1", t);
														dialog.dismiss();
														JSONObject jsobject = Util
																.GetJsonObject(t);
														if (jsobject != null) {
															if (jsobject
																	.getIntValue("Result") == 1) {
																String data = jsobject
																		.getString("data");
																// The data field is itself a JSON string of User
																// fields; userid is set afterwards because it comes
																// from the first response, not from data.
																User user = JSON
																		.parseObject(
																				data,
																				User.class);
																user.setUserid(userid);
																// Upsert keyed on userid: an existing row is updated
																// in place, otherwise a new row is saved, so
																// repeated logins by one user do not add rows.
																if (fd
																		.findAllByWhere(
																				User.class,
																				"userid=" + "\"" + userid + "\"")
																		.size() > 0) {
																	fd.update(
																			user,
																			"userid=" + "\"" + userid + "\"");
																} else {
																	fd.save(user);
																}
																SendMessage
																		.sendMessage(
																				LoginActivity.this,
																				"登陆成功");
																// Stores the nick from the fetched profile, not the
																// nick field of the login reply.
																setLoginState(
																		openid,
																		userid,
																		user.getNick());
																// The main activity is reached through its static
																// field; when it is alive its slide menu is rebuilt
																// before this screen finishes.
																if(SlideMenuMainActivity.mainActivity != null){
																	SlideMenuMainActivity.mainActivity.addslideMenu();
																}
																LoginActivity.this.finish();
															} else {
																SendMessage
																		.sendMessage(
																				LoginActivity.this,
																				jsobject.getString("ResultErr"));
															}
														}
													};

													public void onFailure(
															Throwable t,
															int errorNo,
															String strMsg) {
														dialog.dismiss();
														SendMessage
																.sendMessage(
																		LoginActivity.this,
																		"请求失败");
													};
												});
									} else {
										dialog.dismiss();
										SendMessage
												.sendMessage(LoginActivity.this,
														jsobject.getString("ResultErr"));
									}
								} else {
									// A reply that Util.GetJsonObject cannot turn into an object
									// only closes the dialog; no message is shown.
									dialog.dismiss();
								}
							}

							// A network failure of the first request closes the dialog without a
							// message.
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								dialog.dismiss();
							};
						});
			} else {
				SendMessage.sendMessage(this,"密码或者账号不能为空");
			}
			break;

		case R.id.findpassword:// 单击找回密码
			// Opens the password recovery web page in HelpToolActivity, passing the URL, the title
			// and a "translate" value of right, with a slide-in animation.
			Intent intent = new Intent(this, HelpToolActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("translate", "right");
			bundle.putString("Url", "http://app.service.example/appmember/findpassword");
			bundle.putString("Name", "找回密码");
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_end);
			break;
		// This view starts a WeChat authorization through ShareSDK; the SDK is initialised just
		// before the platform object is built.
		case R.id.login_weibo:
			SendMessage.showToast(this,"正在跳转请稍等！");
			ShareSDK.initSDK(this);
			authorize(new Wechat(this));
			break;
		case R.id.login_qq:
			SendMessage.showToast(this,"正在跳转请稍等！");
			QQlogin();
			break;
		case R.id.reginstrate:
			startActivity(new Intent(this, RegistrateActivty.class));
			break;
		default:
			break;
		}
	}

	//登陆成功后设置登录的状态
	private void setLoginState(String openid,String userid,String usernick) {
		SharedPreferences preferences = getSharedPreferences("login",
				MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("isLogin", true);
		edit.putString("openid", openid);
		edit.putString("userid", userid);
		edit.putString("usernick",usernick);
		edit.clear();
		edit.commit();
	}

	private void retoWX() {
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
	}

	// 登陆接口
	private void login(AjaxParams params) {
		fh.post("https://app.service.example/appmember/OauthLogin", params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(final String t) {
						super.onSuccess(t);
						Log.i("log", t);
						JSONObject jsobject = Util.GetJsonObject(t);
						if (jsobject != null) {
							if (jsobject.getIntValue("Result") == 1) {
								openid = jsobject.getString("openid");
								userid = jsobject.getString("userid");
								logincode = jsobject.getString("logincode");
								usernick = jsobject.getString("nick");
								fh.get(
										"http://app.service.example/appmember/GetData/"
												+ openid,
										new AjaxCallBack<String>() {
											@Override
											public void onSuccess(String t) {
												Log.i("t1", t);
												super.onSuccess(t);
												// The dialog may be null here because only the
												// password route creates it.
												if (dialog != null&&dialog.isShowing()) {
													dialog.dismiss();
												}
												JSONObject jsobject = Util
														.GetJsonObject(t);
												if (jsobject != null) {
													if (jsobject
															.getIntValue("Result") == 1) {
														String data = jsobject
																.getString("data");
														User user = JSON
																.parseObject(
																		data,
																		User.class);
														user.setUserid(userid);
														// Same userid upsert as the password route, so a
														// user who switches between password and third-party
														// login keeps one row.
														if (fd.findAllByWhere(
																User.class,
																"userid=" + "\""+ userid + "\"").size() > 0) {
															fd.update(
																	user,
																	"userid=" + "\""+ userid + "\"");
														} else {
															fd.save(user);
														}
														SendMessage
																.sendMessage(
																		LoginActivity.this,
																		"登陆成功");
														// 获取的用户信息写入sharepreference
														setLoginState(openid,
																userid,user.getNick());
														if (SlideMenuMainActivity.mainActivity != null) {
															SlideMenuMainActivity.mainActivity
																	.addslideMenu();
														}
														LoginActivity.this.finish();
													} else {
														SendMessage
																.sendMessage(
																		LoginActivity.this,
																		jsobject.getString("ResultErr"));
													}
												}

											}

											@Override
											public void onFailure(Throwable t,
													int errorNo, String strMsg) {
												if (dialog != null&&dialog.isShowing()) {
													dialog.dismiss();
												}
 
												SendMessage.sendMessage(
														LoginActivity.this,
														"请求失败");
											};
										});
							} else {
								SendMessage.sendMessage(LoginActivity.this,
										jsobject.getString("ResultErr"));
							}
						} else {
							// An unparseable OauthLogin reply closes the dialog if shown and gives
							// no message.
							if (dialog != null&&dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						SendMessage.sendMessage(LoginActivity.this, "请求失败");
						if (dialog != null) {
							dialog.dismiss();
						}
					}

				});
	}

	/**
	 * Any authorization the platform already holds is removed first, so each tap asks for a fresh
	 * one. showUser then runs the flow and reports to the listener set here. onComplete reads the
	 * token and profile from the platform's db and hands them to login().
	 */
	private void authorize(Platform plat) {
		if (plat.isValid()) {
			plat.removeAccount();
		}
		plat.setPlatformActionListener(new PlatformActionListener() {

			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Log.i("onError------", "=====================");
				if (dialog != null&&dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.i("arg2", arg1 + "");
				arg2.printStackTrace();
				Log.i("arg2", "------------------");
			}

			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				Log.i("arg2", arg2 + "");
				SendMessage.showToast(LoginActivity.this,"正在登陆");
				Log.i("arg0.getDb().getUserGender()", arg0.getDb()
						.getUserGender()
						+ "");
				// 微信登录需要验证信息
				AjaxParams params = new AjaxParams();
				params.put("loginType", "WX");
				params.put("loginAcctoken", arg0.getDb().getToken());
				params.put("loginNickName", arg0.getDb().getUserName());
				params.put("loginHeadUrl", arg0.getDb().getUserIcon());
				// Sex codes: "m" becomes "0", "f" becomes "1" and null becomes an empty string;
				// any other non-null value adds no loginSex parameter at all.
				if (arg0.getDb().getUserGender() != null) {
					if (arg0.getDb().getUserGender().equals("m")) {
						params.put("loginSex", "0");
					} else if (arg0.getDb().getUserGender().equals("f")) {
						params.put("loginSex", "1");
					}
				} else {
					params.put("loginSex", "");
				}
				// The platform's own user id is sent as loginUserId, the key the server uses to
				// identify third-party users.
				params.put("loginUserId", arg0.getDb().getUserId());
				login(params);
			}

			public void onCancel(Platform arg0, int arg1) {
				if (dialog != null&&dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	/**
	 * Starts QQ login only when the new Tencent instance has no valid session; with a valid
	 * session the tap does nothing beyond the toast from onClick. On success it keeps openid and
	 * access token in fields, then requests the QQ profile through a BaseUIListener bound to
	 * mHandler.
	 */
	public void QQlogin() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", new IUiListener() {
				@Override
				public void onError(UiError arg0) {	
					Log.i("dialog------------------------", dialog + "");
					if (dialog != null) {
						dialog.dismiss();
					}
				}

				@Override
				public void onComplete(Object arg0) {
					SendMessage.showToast(LoginActivity.this,"正在登陆");
					JSONObject QQUser = Util.GetJsonObject(arg0.toString());
					if (QQUser != null) {
						// Kept in fields because the profile reply arrives later in mHandler,
						// which needs both to build the OauthLogin parameters.
						QQOpenid = QQUser.getString("openid");
						QQAcctoken = QQUser.getString("access_token");
						UserInfo info = new UserInfo(LoginActivity.this,mTencent.getQQToken());
						info.getUserInfo(new BaseUIListener(LoginActivity.this,
								mHandler));
					}
				}
				@Override
				public void onCancel() {
					Log.i("dialog-----------------------", dialog + "");
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.reginstrate, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// The home icon closes the screen with a slide-out animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(0, R.anim.push_right_in);
			break;

		// The register item opens RegistrateActivty, then runs on into default, which only breaks.
		case R.id.reginstrate:
			Intent intent = new Intent();
			intent.setClass(this, RegistrateActivty.class);
			startActivity(intent);

		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Message codes that mHandler switches on; ON_CANCEL has no case of its own and falls to
	 * default.
	 */
	private static final int ON_COMPLETE = 0;
	private static final int ON_ERROR = 1;
	private static final int ON_CANCEL = 2;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_COMPLETE:
				// msg.obj holds the QQ profile reply as text. Gender "男" becomes "0" and any other
				// value "1", matching the WeChat codes where "m" gives "0". openid and token come
				// from the fields set by QQlogin.
				Object response = msg.obj;
				Log.i("response", response.toString());
				JSONObject QQUser = Util.GetJsonObject(response.toString());
				if (QQUser != null) {
					String sex = QQUser.getString("gender");
					if (sex.equals("男")) {
						sex = "0";
					} else {
						sex = "1";
					}
					AjaxParams params = new AjaxParams();
					params.put("loginType", "QQ");
					params.put("loginUserId", QQOpenid);
					params.put("loginAcctoken", QQAcctoken);
					params.put("loginNickName", QQUser.getString("nickname"));
					params.put("loginHeadUrl", QQUser.getString("figureurl_qq_2"));
					params.put("loginSex", sex);
					login(params);
				}
				break;
			// An error payload is only cast; nothing is shown and no dialog is dismissed.
			case ON_ERROR:
				UiError obj = (UiError) msg.obj;
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards activity results to the Tencent instance so the result of its login screen
		// reaches the IUiListener given in QQlogin.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}
}
