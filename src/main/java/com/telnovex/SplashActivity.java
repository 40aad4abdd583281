/*
 * Shows the splash layout and sets up the local FinalDb database, HTTP client, ShareSDK and,
 * unless switched off, Tencent XG push registration. It then fetches the server's version set and
 * compares it with the single stored Appversion row. Sections whose versions changed are flagged
 * on the shared UpBean singleton. An app update or a changed news version triggers further
 * requests that rewrite the stored Appversion and SystemInit rows. Each branch that handles the
 * version response ends in init(), which waits two seconds and then opens either the guide or the
 * main screen depending on a first-launch flag.
 */
package com.telnovex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.actionbarsherlock.app.SherlockActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.telnovex.bean.Appversion;
import com.telnovex.bean.SystemInit;
import com.telnovex.listener.SqlUpdataListener;
import com.telnovex.updata.UpBean;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 欢迎页
 *
 */

public class SplashActivity extends SherlockActivity {
	/** 延迟2秒 **/
	private static final long SPLASH_DELAY_MILLIS = 2000;
	/**
	 * Preferences file holding the isFirstIn flag read by init().
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	 /**
	  * Static handle to the most recently created instance, assigned in onCreate.
	  */
	 public static SplashActivity main;
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	 private FinalHttp fh;
	private UpBean upBean;
	/**
	 * Defaults to true when the key is absent, so a fresh install is routed to the guide screen.
	 */
	boolean isFirstIn = false;
	/**
	 * The "push" preferences, whose ispush flag decides whether push registration runs.
	 */
	private SharedPreferences ps;
	private FinalDb fd;
	private Appversion app;
	/**
	 * Set by getCurrentVersion() from the package manager.
	 */
	public int versionCode = 0;
	public String versionName = "";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 已离开欢迎页（如按返回键）则不再跳转
			if (isFinishing())
				return;
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = this;
		// Opens the local database at schema version Util.DATA_VERSION, with SqlUpdataListener
		// handling upgrades; it stores the Appversion and SystemInit rows used below.
		fd = FinalDb.create(this,"ZhuHaiWeiShou",true,Util.DATA_VERSION,new SqlUpdataListener());
		fh = new FinalHttp();
		// Ten-second timeout, so a slow server still reaches onFailure and then init().
		fh.configTimeout(10000);
		upBean = UpBean.getInstance();
		ps = getSharedPreferences("push", Context.MODE_PRIVATE);
		getResources();
		getPackageName();
		setContentView(R.layout.logo);
		ShareSDK.initSDK(this);

		// 信鸽推送的进入日志
		XGPushConfig.enableDebug(this.getApplicationContext(), true);
		// Registration is attempted unless ispush was stored as false; its result is only logged
		// and does not delay navigation.
		if (ps.getBoolean("ispush", true)) {
			XGPushManager.registerPush(getApplicationContext(),
					new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							Log.e("TPush", "注册成功，设备token为：" + data);
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							Log.e("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
						}
					});
		}
		Log.i("URLUtil", "https://app.example/appsystem/GetAllVersion/");
		fh.get("https://app.example/appsystem/GetAllVersion/", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.i("onSuccess", t);
				JSONObject json = Util.GetJsonObject(t);
				JSONObject data = null;
				// data stays null when the body is not a JSON object or has no parsable "data"
				// field, and the else branch then navigates straight away.
				if (json != null)
					data = Util.GetJsonObject(json.getString("data"));
				if (data != null) {
					app = new Appversion();
					Log.i("fd90", fd.findAll(Appversion.class)+"  ");
					// No stored versions means first run: all three section flags are raised, the
					// server versions become the saved baseline, and the Init data is downloaded.
					if (fd.findAll(Appversion.class) == null
							|| fd.findAll(Appversion.class).size() <= 0) {
						upBean.setSlidemenuUpdata(true);
						upBean.setHelp_tool(true);
						upBean.setCircleUpdata(true);
						app = JSON.parseObject(data.toJSONString(),
								Appversion.class);
						fd.save(app);
						fh.get("http://app.example/appsystem/Init/", new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								JSONObject json = Util.GetJsonObject(t);
								if (json != null) {
									int result = json.getIntValue("Result");
									// Only Result 1 replaces the SystemInit row; any other result
									// still falls through to init().
									if (result == 1) {
										if (fd.findAll(Appversion.class).size() > 0) {
											Appversion app = fd
													.findAll(Appversion.class)
													.get(0);
											// upBean already holds this response's news version,
											// set at the end of the outer onSuccess, so the stored
											// baseline catches up with the server.
											app.setVersion_news_and_discover(upBean
													.getVersion_news_and_discover());
											// Deleting before saving keeps a single Appversion
											// row, which the get(0) reads rely on.
											fd.deleteAll(Appversion.class);
											fd.save(app);
										}
										SystemInit mSystem = JSON.parseObject(
												json.getString("data"),
												SystemInit.class);
										// Tags the saved init data with the news version it
										// belongs to.
										mSystem.setVersion(upBean
												.getVersion_news_and_discover());
										fd.deleteAll(SystemInit.class);
										fd.save(mSystem);
										

									}
								}
								// Navigation continues whether or not the init data was saved.
								init();
							}

							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								init();
							}
						});
						// In the first-run branch this request only refreshes the stored news
						// version; it sets no update flags and does not call init().
						fh.get("https://app.example/appsystem/GetAppVersion/", new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								JSONObject json = Util.GetJsonObject(t);
								if (json != null) {
									JSONObject data = JSON.parseObject(json
											.getString("data"));
									if (fd.findAll(Appversion.class).size() > 0) {
										Appversion app = fd
												.findAll(Appversion.class)
												.get(0);
										app.setVersion_news_and_discover(upBean
												.getVersion_news_and_discover());
										fd.deleteAll(Appversion.class);
										fd.save(app);
									}
								}
							}
						});
					} else {
						// The stored row is the baseline that each server version is compared
						// against.
						app = fd.findAll(Appversion.class).get(0);
						// For example, installed "1.2" against server "1.3" fetches the download
						// URL and raises the app-update and download flags.
						if (!(getCurrentVersion().equals(data
								.getString("version_app")))) {
							fh.get("https://app.example/appsystem/GetAppVersion/", new AjaxCallBack<String>() {
								@Override
								public void onSuccess(String t) {
									JSONObject json = Util.GetJsonObject(t);
									if (json != null) {
										JSONObject data = JSON.parseObject(json
												.getString("data"));
										if (fd.findAll(Appversion.class).size() > 0) {
											Appversion app = fd
													.findAll(Appversion.class)
													.get(0);
											app.setVersion_news_and_discover(upBean
													.getVersion_news_and_discover());
											fd.deleteAll(Appversion.class);
											fd.save(app);
										}
										upBean.setAppUpdata(true);
										upBean.setDownload(true);
										upBean.setAppUpdataUrl(data
												.getString("uploadUrl"));
									}
								}
							});
						}
						// A section flag is raised only when a stored version exists and differs;
						// a null stored version never triggers a refresh.
						if (app.getVersion_left() != null
								&& !(app.getVersion_left().equals(data
										.getString("version_left")))) {
							upBean.setSlidemenuUpdata(true);
						}
						if (app.getVersion_discover_circle() != null
								&& !(app.getVersion_discover_circle()
										.equals(data.getString("version_discover_circle")))) {
							upBean.setCircleUpdata(true);
						}
						if (app.getVersion_xiaodu_help_tool() != null
								&& !(app.getVersion_xiaodu_help_tool()
										.equals(data.getString("version_xiaodu_help_tool")))) {
							upBean.setHelp_tool(true);
						}
						Log.i("URL_SystemInit",
								app.getVersion_news_and_discover() + "");
						// A changed news version refetches the init data before navigating;
						// otherwise init() runs at once.
						if (app.getVersion_news_and_discover() != null
								&& !(app.getVersion_news_and_discover()
										.equals(data
												.getString("version_news_and_discover")))) {

							fh.get("http://app.example/appsystem/Init/", new AjaxCallBack<String>() {
								@Override
								public void onSuccess(String t) {
									JSONObject json = Util.GetJsonObject(t);
									Log.i("t", t);
									if (json != null) {
										int result = json.getIntValue("Result");
										if (result == 1) {
											if (fd.findAll(Appversion.class).size() > 0) {
												Appversion app = fd
														.findAll(Appversion.class)
														.get(0);
												app.setVersion_news_and_discover(upBean
														.getVersion_news_and_discover());
												fd.deleteAll(Appversion.class);
												fd.save(app);
											}
											Log.i("appVersion????-----",
													fd
															.findAll(Appversion.class)
															.get(0)
															.getVersion_news_and_discover()
															+ "");

											SystemInit mSystem = JSON.parseObject(
													json.getString("data"),
													SystemInit.class);
											mSystem.setVersion(upBean
													.getVersion_news_and_discover());
											Log.i("json.getString",
													json.getString("data"));
											Log.i("HomePage",
													mSystem.getHomePage());

											fd.deleteAll(SystemInit.class);
											fd.save(mSystem);
										}
									}
									init();
								}

								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									init();
								}
							});
						} else {
							init();
						}
					}
					// These setters run as soon as the requests above are started, so the nested
					// callbacks later read the server's values from upBean, not the old stored
					// ones.
					upBean.setVersion_app(data.getString("version_app"));
					upBean.setVersion_left(data.getString("version_left"));
					upBean.setVersion_news_and_discover(data.getString("version_news_and_discover"));
					upBean.setVersion_discover_circle(data
							.getString("version_discover_circle"));
					upBean.setVersion_xiaodu_help_tool(data
							.getString("version_xiaodu_help_tool"));
				} else
					init();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A connection failure shows a message but still proceeds to the next screen.
				super.onFailure(t, errorNo, strMsg);
				t.printStackTrace();
				SendMessage.sendMessage(SplashActivity.this, "无法连接到服务器");
				init();
			}
		});
	}

	/**
	 * Does not clear isFirstIn, so the guide route repeats until other code writes the flag as
	 * false.
	 */
	private void init() {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (!isFirstIn) {
			// Both routes wait SPLASH_DELAY_MILLIS, 2000 ms, before the handler navigates.
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
	}

	private void goHome() {
		Intent intent = new Intent(SplashActivity.this,
				SlideMenuMainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back does not return here.
		finish();
	}

	private void goGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 获得版本号
	 */
	public String getCurrentVersion() {
		// Reads the installed package's versionCode and versionName into the fields; on
		// NameNotFoundException versionName becomes null and null is returned.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = null;
		}
		return versionName;
	}
}
