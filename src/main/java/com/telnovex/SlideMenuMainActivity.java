/*
 * Serves as the app's main screen: a tab host with four bottom tabs and a left sliding menu whose
 * entries come from the server or a local database. On creation it binds views, configures the
 * image loader, database, HTTP client, push and sharing SDKs, then fetches server version data.
 * Stored version records are compared with the server's to set update flags on the shared UpBean
 * singleton, optionally refreshing init data, before Initfirst picks network or cached menu items.
 * Building the menu ends in initTab, so the tabs exist only after that chain completes; the splash
 * overlay is hidden by a delayed handler message or after the guide screen returns.
 */
package com.telnovex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingTabActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.telnovex.activity.activity.ActivityActivity;
import com.telnovex.activity.help.HelpToolActivity;
import com.telnovex.activity.news.HomeInfomation;
import com.telnovex.bean.Appversion;
import com.telnovex.bean.SlideMenu;
import com.telnovex.bean.SystemInit;
import com.telnovex.bean.User;
import com.telnovex.listener.SqlUpdataListener;
import com.telnovex.updata.AppVersion;
import com.telnovex.updata.UpBean;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;
import com.telnovex.view.RoundedCornerImageView;
import com.telnovex.yaoyiyao.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SlideMenuMainActivity extends SlidingTabActivity implements
		View.OnClickListener {

	/**
	 * Static so the two-press exit window survives across calls; it is reset by a timer thread two
	 * seconds after the first Back press.
	 */
	private static Boolean isExit = false;
	/**
	 * Static so other classes can open or close the menu; it is set in onCreate before init and
	 * getdata run.
	 */
	public static SlidingMenu menu;
	/**
	 * Assigned in getdata, so it is null until the first onCreate of this activity.
	 */
	public static SlideMenuMainActivity mainActivity;
	private TabHost mainTabhost;

	/*
	 * 标题
	 */
	public TextView title_head;
	// 底部按钮
	private LinearLayout rbn_main_focus, rbn_main_me;
	private FrameLayout rbn_main_found, rbn_main_dudu;
	private ImageView tab_home, tab_discover, tab_xiaodu, tab_me;

	/**
	 * Static badge views bound in init, exposed so code outside this class can show or hide them.
	 */
	public static ImageView helpMsg;
	public static ImageView foundMsg;
	
	private TextView main_focus, main_found, main_dudu, main_me;
	private Intent zhq, found, dudu, me;
	// 加载提示
	private LinearLayout loading;

	private View BehindView;
	private View MainHead;
	// 侧滑功能
	private LinearLayout slideMenu_content;
	private RoundedCornerImageView slideMenu_head;
	private TextView slideMenu_nickname;
	private List<SlideMenu> slideMenuList;

	private TextView weatherinfo;
	private ImageView weathericon;
	private Map<String, String> Weatherdata;

	Bundle bundle;
	int currentView = 0;

	boolean isFirstIn = false;
	boolean isFirstOpen = true;
	// 延迟进入
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	// 延迟时间
	private static final long SPLASH_DELAY_MILLIS = 2000;
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	// 存取本地数据
	private FinalDb fd;
	private FinalBitmap fb;
	private FinalHttp fh;
	private SharedPreferences ps;
	private SharedPreferences preferences;
	// 获取服务器更新
	private UpBean upBean;
	/**
	 * Singleton fetched in getdata; UpBean carries the update flags and server versions shared
	 * between the nested request callbacks.
	 */
	private AppVersion appVersion;
	// 本机版本
	public int versionCode = 0;
	public String versionName = "";
	private Appversion app;

	/**
	 * Runs on the main thread; GO_HOME hides the loading overlay, GO_GUIDE opens the guide screen,
	 * and both are posted only from Initfirst or onActivityResult.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GO_HOME:

				loading.setVisibility(View.GONE);
				break;
			case GO_GUIDE:

				Intent intent = new Intent(SlideMenuMainActivity.this,
						GuideActivity.class);
				// Request code 505 is passed here; onActivityResult only checks the result code
				// 506, not this request code.
				startActivityForResult(intent, 505);
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;// 屏幕密度（1, 1.5, 2）
		int densityDpi = dm.densityDpi; // 屏幕密度dpi（120 / 160 / 240）
		// 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
		int x = dm.widthPixels;// 屏幕宽度（像素）
		int y = dm.heightPixels;// 屏幕高度（像素）
		Log.i("屏幕适配", "dpi:" + densityDpi + "  屏幕密度：" + density + "  分辨率:" + x
				+ "x" + y);
		
		float text_size = getResources().getDimension(R.dimen.text_size);
		Log.i("text size", text_size+"");

		preferences = this.getSharedPreferences("login", MODE_PRIVATE);
		slideMenuList = new ArrayList<SlideMenu>();
		BehindView = LayoutInflater.from(this).inflate(R.layout.layout_menu,
				null);
		setBehindContentView(BehindView);

		menu = getSlidingMenu();

		menu.setFadeDegree(0.35f);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Menu width is three quarters of the display width, for example 1080 px wide gives 1080 *
		// 3 / 4 = 810 px.
		menu.setBehindWidth(getWindowManager().getDefaultDisplay().getWidth() * 3 / 4);

		// init must run before getdata because the network callbacks eventually call addslideMenu,
		// which writes to the views bound in init.
		init();
		getdata();

	}

	/**
	 * Handles a tap on a push notification: the custom content is a JSON object whose InfoType
	 * selects which extras are passed on.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Log.i("onresume", isFirstOpen + "");

		// isFirstOpen starts true and Initfirst sets it true again, so this rebuild only runs if
		// isFirstOpen is set false elsewhere.
		if (!isFirstOpen) {
			addslideMenu();
		}

		// 推送打开（来自通知栏）
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		// A non-null result means this start came from a notification tap; otherwise nothing else
		// in this method runs.
		if (click != null) {
			String customContent = click.getCustomContent();
			String content = click.getContent();
			String title = click.getTitle();
			if (customContent != null && customContent.length() != 0) {
				// rbn_main_focus is bound only in initTab, so before the menu chain finishes the
				// home tab is not selected.
				if (rbn_main_focus != null) {
					rbn_main_focus.performClick();
				}
				JSONObject json = JSONObject.parseObject(customContent);

				// getIntValue yields 0 when InfoType is missing, so such payloads skip navigation
				// entirely.
				int InfoType = json.getIntValue("InfoType");

				if (InfoType > 0) {
					Intent intent = null;
					Bundle bundle = new Bundle();

					// Example: {"InfoType":2,"image":"a.png","TypeName":"T","infoUrl":"u"} opens
					// HomeInfomation with image, Htitle "T" and Url "u"; InfoType 3 leaves intent
					// null and opens nothing.
					switch (InfoType) {
					case 1:
						intent = new Intent(this, HomeInfomation.class);
						bundle.putString("id", json.getString("id"));
						bundle.putString("navType", json.getString("navType"));
						break;
					case 2:
						intent = new Intent(this, HomeInfomation.class);
						bundle.putString("image", json.getString("image"));
						bundle.putString("Htitle", json.getString("TypeName"));
						bundle.putString("Url", json.getString("infoUrl"));
						break;
					}

					// 未知类型不跳转
					if (intent != null) {
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_end);
					}
				}
			}
		}
	}

	/**
	 * Replacing the stored intent keeps getIntent() current for the push-click lookup in onResume,
	 * which receives this activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("resultCode", resultCode + "");
		// Only result code 506 hides the loading overlay; any other result leaves it showing.
		if (resultCode == 506) {
			mHandler.sendEmptyMessageDelayed(GO_HOME, 0);
		}
	}

	/**
	 * Binds header, overlay and menu views; the bottom tab views are bound later in initTab.
	 */
	private void init() {

		foundMsg = (ImageView)findViewById(R.id.foundMsg);
		helpMsg = (ImageView) findViewById(R.id.helpMsg);

		loading = (LinearLayout) findViewById(R.id.loading);
		// 标题
		title_head = (TextView) findViewById(R.id.title_bar_name);

		slideMenu_content = (LinearLayout) BehindView
				.findViewById(R.id.sildeMenu_content);

		slideMenu_head = (RoundedCornerImageView) BehindView
				.findViewById(R.id.sildeMenu_head);
		slideMenu_nickname = (TextView) BehindView
				.findViewById(R.id.sildeMenu_nickname);

		weatherinfo = (TextView) BehindView.findViewById(R.id.weatherinfo);
		weathericon = (ImageView) BehindView.findViewById(R.id.weathericon);

		MainHead = findViewById(R.id.MainHead);

		ImageView menuImg = (ImageView) findViewById(R.id.title_bar_menu_btn);
		menuImg.setOnClickListener(this);
		// The avatar click is handled in onClick, which switches to the Me tab; it relies on
		// initTab having already set mainTabhost.
		slideMenu_head.setOnClickListener(this);

	}

	/**
	 * Uses cached menu items when any exist; an empty table falls back to fetching from the
	 * server.
	 */
	private void getDataBySql() {
		if (fd.findAll(SlideMenu.class).size() > 0) {
			slideMenuList = fd.findAll(SlideMenu.class);
			addslideMenu();
		} else {
			LeftMenu();
		}
	}

	/**
	 * Final step of every startup path: loads the menu, then schedules either hiding the splash or
	 * opening the guide after SPLASH_DELAY_MILLIS (2000).
	 */
	private void Initfirst() {

		if (upBean.isSlidemenuUpdata()) {
			LeftMenu();
		} else {
			getDataBySql();
		}

		// Defaults to true, so a fresh install with no stored preference goes to the guide.
		isFirstIn = getSharedPreferences(SHAREDPREFERENCES_NAME,
				MODE_PRIVATE).getBoolean("isFirstIn", true);
		if (!isFirstIn) {
			isFirstOpen = true;
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
	}

	/**
	 * Sets up shared helpers and push, then starts the version check whose callbacks decide what
	 * to refresh before Initfirst runs.
	 */
	private void getdata() {
		mainActivity = this;
		upBean = UpBean.getInstance();
		appVersion = AppVersion.getInstance();
		fb = FinalBitmap.create(this);
		fb.configBitmapLoadThreadSize(4);// 线程数量
		// 1024 * 1024 * 10 = 10,485,760 bytes of disk cache.
		fb.configDiskCacheSize(1024 * 1024 * 10);// 缓存大小
		fb.configRecycleImmediately(false);
		fb.configMemoryCacheSize(4);

		// Util.DATA_VERSION is the schema version; SqlUpdataListener receives the database upgrade
		// callback.
		fd = FinalDb.create(this, "ZhuHaiWeiShou", true, Util.DATA_VERSION,
				new SqlUpdataListener());
		fh = new FinalHttp();
		// 1000 * 10 = 10000 is the timeout value passed to the HTTP client.
		fh.configTimeout(1000 * 10);

		ps = getSharedPreferences("push", MODE_PRIVATE);

		// 初始化ShareSDK
		ShareSDK.initSDK(this);

		XGPushConfig.enableDebug(this.getApplicationContext(), false);

		// 注册
		if (ps.getBoolean("ispush", true)) {
			// Push registration runs only when the "ispush" preference is true, which is also its
			// default; the callbacks only log the outcome.
			XGPushManager.registerPush(this.getApplicationContext(),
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

		// 获取版本信息
		Log.i("URLUtil", "https://app.example/appsystem/GetAllVersion/");
		// Every branch of this callback ends in Initfirst, directly or through the Init request,
		// except that a failed nested Init is also routed there via onFailure.
		fh.get("https://app.example/appsystem/GetAllVersion/", new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.i("onSuccess", t);

				// A null parsed body or missing data object skips all comparisons and goes
				// straight to Initfirst.
				JSONObject json = Util.GetJsonObject(t);
				JSONObject data = null;

				if (json != null) {
					data = Util.GetJsonObject(json
							.getString("data"));
				}

				if (data != null) {

					app = new Appversion();

					Log.i("fd90", fd.findAll(Appversion.class) + "  ");

					// A stored version record means this is not the first run; its values are
					// compared field by field with the server's.
					if (fd.findAll(Appversion.class) != null
							&& fd.findAll(Appversion.class).size() > 0) {
						app = fd.findAll(Appversion.class).get(0);

						// Compares the installed versionName with the server's version_app; a
						// mismatch fetches the download address and raises the app-update flags.
						if (!getCurrentVersion().equals(data.getString("version_app"))) {
							fh.get("https://app.example/appsystem/GetAppVersion/",
									new AjaxCallBack<String>() {

										@Override
										public void onSuccess(String t) {
											JSONObject json = Util.GetJsonObject(t);

											if (json != null) {

												JSONObject data = JSON
														.parseObject(json
																.getString("data"));

												if (fd.findAll(Appversion.class)
														.size() > 0) {
													Appversion app = fd
															.findAll(Appversion.class)
															.get(0);
													// The stored record's news version is overwritten
													// from upBean, which holds the server value assigned
													// at the end of the outer callback.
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

						// Each section flag is raised only when a stored version exists and
						// differs; a null stored value never raises it.
						if (app.getVersion_left() != null
								&& !app.getVersion_left().equals(
										data.getString("version_left"))) {
							upBean.setSlidemenuUpdata(true);
						}

						if (app.getVersion_discover_circle() != null
								&& !app.getVersion_discover_circle().equals(
										data.getString("version_discover_circle"))) {

							upBean.setCircleUpdata(true);
						}

						if (app.getVersion_xiaodu_help_tool() != null
								&& !app.getVersion_xiaodu_help_tool().equals(
										data.getString("version_xiaodu_help_tool"))) {

							upBean.setHelp_tool(true);
						}

						Log.i("URL_SystemInit",
								app.getVersion_news_and_discover() + "");

						// Only a changed news version triggers the Init request; otherwise
						// Initfirst runs at once.
						if (app.getVersion_news_and_discover() != null
								&& !app.getVersion_news_and_discover().equals(
										data.getString("version_news_and_discover"))) {

							fh.get("http://app.example/appsystem/Init/",
									new AjaxCallBack<String>() {

										@Override
										public void onSuccess(String t) {

											JSONObject json = Util.GetJsonObject(t);
											Log.i("t", t);
											if (json != null) {
												// Only Result 1 updates the stored version and
												// replaces the single SystemInit row; any other
												// result keeps the old data but still continues to
												// Initfirst.
												if (json.getIntValue("Result") == 1) {

													if (fd.findAll(Appversion.class)
															.size() > 0) {
														Appversion app = fd
																.findAll(Appversion.class)
																.get(0);
														// 首页版本
														app.setVersion_news_and_discover(upBean
																.getVersion_news_and_discover());
														fd.deleteAll(Appversion.class);
														fd.save(app);
													}

													Log.i("appVersion????-----", fd
															.findAll(
																	Appversion.class)
															.get(0)
															.getVersion_news_and_discover()
															+ "");

													SystemInit mSystem = JSON.parseObject(
															json.getString("data"),
															SystemInit.class);
													// The saved SystemInit is tagged with the server's
													// news version from upBean so later comparisons
													// match.
													mSystem.setVersion(
															upBean.getVersion_news_and_discover());
													Log.i("json.getString", json
															.getString("data"));
													Log.i("HomePage",
															mSystem.getHomePage());

													fd.deleteAll(SystemInit.class);
													fd.save(mSystem);

												}
											}
											Initfirst();
										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											// A failed Init request still continues startup with
											// whatever data is cached.
											Initfirst();
										}

									});
						} else {
							Initfirst();
						}
					} else {
						// No stored record: every section is marked for update and the server's
						// version data becomes the stored record.
						upBean.setSlidemenuUpdata(true);
						upBean.setHelp_tool(true);
						upBean.setCircleUpdata(true);
						app = JSON.parseObject(data.toJSONString(),
								Appversion.class);
						fd.save(app);

						fh.get("http://app.example/appsystem/Init/",
								new AjaxCallBack<String>() {

									@Override
									public void onSuccess(String t) {

										JSONObject json = Util.GetJsonObject(t);
										if (json != null) {
											if (json.getIntValue("Result") == 1) {

												if (fd.findAll(Appversion.class)
														.size() > 0) {
													Appversion app = fd
															.findAll(Appversion.class)
															.get(0);
													// 首页版本
													app.setVersion_news_and_discover(upBean
															.getVersion_news_and_discover());
													fd.deleteAll(Appversion.class);
													fd.save(app);
												}

												SystemInit mSystem = JSON.parseObject(
														json.getString("data"),
														SystemInit.class);
												mSystem.setVersion(
														upBean.getVersion_news_and_discover());

												fd.deleteAll(SystemInit.class);
												fd.save(mSystem);

											}
										}
										Initfirst();
									}

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										Initfirst();
									}

								});

						// Runs alongside the Init request; it only refreshes the stored news
						// version and does not call Initfirst.
						fh.get("https://app.example/appsystem/GetAppVersion/",
								new AjaxCallBack<String>() {

									@Override
									public void onSuccess(String t) {
										JSONObject json = Util.GetJsonObject(t);

										if (json != null) {

											JSON.parseObject(json
													.getString("data"));

											if (fd.findAll(Appversion.class)
													.size() > 0) {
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
					}

					// These server values are stored on upBean after the requests above are
					// started, and the nested callbacks read them back when their responses
					// arrive.
					upBean.setVersion_app(data.getString("version_app"));
					upBean.setVersion_left(data.getString("version_left"));
					upBean.setVersion_news_and_discover(data
							.getString("version_news_and_discover"));
					upBean.setVersion_discover_circle(data.getString("version_discover_circle"));
					upBean.setVersion_xiaodu_help_tool(data
							.getString("version_xiaodu_help_tool"));

				} else {
					// Reached when the response has no usable data object.
					Initfirst();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A connection failure shows a message and still continues startup from local
				// data.
				t.printStackTrace();

				SendMessage.sendMessage(SlideMenuMainActivity.this, "无法连接到服务器");
				Initfirst();

			}

		});

	}

	// 侧边栏
	private void LeftMenu() {

		// Fetches menu groups from the server; addslideMenu runs on success, failure or a non-1
		// Result, so the menu is always rebuilt from whatever slideMenuList holds.
		fh.get("http://app.example/appsystem/GetLeftMenu/", new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject json = Util.GetJsonObject(t);
				if (json != null) {
					if (json.getIntValue("Result") == 1) {

						// Clearing the flag and writing version_left into the stored record makes
						// the next start use the cached items unless the server version changes
						// again.
						upBean.setSlidemenuUpdata(false);
						
						if (fd.findAll(Appversion.class) != null
								&& fd.findAll(Appversion.class).size() > 0) {
							Appversion app = fd.findAll(Appversion.class).get(0);
							app.setVersion_left(upBean.getVersion_left());
							fd.deleteAll(Appversion.class);
							fd.save(app);
						}

						JSONObject outjson = JSON.parseObject(json
								.getString("data"));

						// data.contents is an array of groups, each itself an array of item
						// objects; the loops flatten them in order into one list.
						JSONArray array = JSON.parseArray(outjson
								.getString("contents"));

						// 保存按钮数据
						fd.deleteAll(SlideMenu.class);
						// The old rows are deleted before saving, so the table holds only the
						// latest server items, with no duplicates across fetches.
						slideMenuList = new ArrayList<SlideMenu>();
						for (int i = 0; i < array.size(); i++) {
							JSONArray Group = array.getJSONArray(i);
							for (int j = 0; j < Group.size(); j++) {
								SlideMenu slide = JSON.parseObject(Group.getString(j),
										SlideMenu.class);
								slideMenuList.add(slide);
								fd.save(slide);
							}
						}
						

					}
				}
				addslideMenu();

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				addslideMenu();
			}
		});
	}

	/**
	 * Fills the menu header from the logged-in user, rebuilds one row per menu item, then builds
	 * the bottom tabs.
	 */
	public void addslideMenu() {

		// Cleared here so later reads of isFirstIn do not treat the menu as still unbuilt.
		isFirstIn = false;

		User member = new User();
		// 判断登陆信息
		if (preferences.getBoolean("isLogin", false)) {

			// The user is looked up by the stored userid; a missing record falls back to the login
			// prompt even when isLogin is true.
			if (fd.findAllByWhere(User.class,
					"userid=\""+
							preferences.getString("userid", "-1")+"\"") != null
					&& fd.findAllByWhere(User.class,
							"userid=\""+
									preferences.getString("userid", "-1")+"\"")
							.size() > 0) {
				member = fd.findAllByWhere(User.class,
						"userid=\""+
								preferences.getString("userid", "-1")+"\"")
						.get(0);

				slideMenu_nickname.setText(member.getNick());
				fb.display(slideMenu_head, member.getPhoto());
			} else {
				slideMenu_nickname.setText("登陆/注册");
				slideMenu_head.setImageResource(R.drawable.my_login2x);
			}

		} else {
			slideMenu_nickname.setText("登陆/注册");
			slideMenu_head.setImageResource(R.drawable.my_login2x);
		}

		// An empty or null list leaves any previously built rows in place.
		if (slideMenuList != null && slideMenuList.size() > 0) {

			// Cleared first so repeated calls do not stack duplicate rows.
			slideMenu_content.removeAllViews();
			for (int i = 0; i < slideMenuList.size(); i++) {

				final String showType = slideMenuList.get(i).getShowType();
				final String Id = slideMenuList.get(i).getId();
				final String Name = slideMenuList.get(i).getName();
				final String url = slideMenuList.get(i).getUrl();

				View view = LayoutInflater.from(this).inflate(
						R.layout.item_slidemenu, null);

				ImageView slideimage = (ImageView) view
						.findViewById(R.id.silde_img);
				TextView slidename = (TextView) view
						.findViewById(R.id.silde_name);

				slidename.setText(slideMenuList.get(i).getName());

				fb.display(slideimage, slideMenuList.get(i).getIcon());
				// The tag is the row's index in slideMenuList.
				view.setTag(i);
				view.setPadding(0, 0, 14, 0);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The item's showType picks the target: A and B open the activity screen,
						// R with Id "food" opens the shake screen, M opens the help tool, Q
						// switches tabs, anything else does nothing.
						Bundle b = new Bundle();
						Intent intent = null;
						// 活动
						if (showType.equals("A")) {

							intent = new Intent(SlideMenuMainActivity.this,
									ActivityActivity.class);

							SystemInit mSyInit = new SystemInit();
							if (fd.findAll(SystemInit.class).size() > 0)
								mSyInit = fd.findAll(SystemInit.class).get(0);
							String json = null;

							// When no SystemInit row exists or it lacks ActivityPage, "{}" is
							// passed as Items so the target always receives a value.
							if (mSyInit.getActivityPage() != null) {
								json = mSyInit.getActivityPage();
							}
							JSONObject ActivityPage = null;
							if (json != null) {
								ActivityPage = Util.GetJsonObject(json);
							}

							if (ActivityPage != null) {
								b.putString("Items",
										ActivityPage.getString("Items"));

							} else {
								b.putString("Items", "{}");
							}

							b.putString("Name", Name);
							b.putString("ShowType", showType);
							intent.putExtras(b);
						}
						else if (showType.equals("B")) {
							intent = new Intent(SlideMenuMainActivity.this,
									ActivityActivity.class);
							b.putString("ShowType", showType);
							b.putString("Name", Name);
							intent.putExtras(b);
						}
						// 摇一摇吃饭
						else if (showType.equals("R") && Id.equals("food")) {
							// A showType of R with any other Id falls through to the final else
							// and opens nothing.
							intent = new Intent(SlideMenuMainActivity.this,
									MainActivity.class);
							b.putString("Name", Name);
							intent.putExtras(b);
						}
						// 帮助
						else if (showType.equals("M")) {
							intent = new Intent(SlideMenuMainActivity.this,
									HelpToolActivity.class);
							b.putString("translate", "down");
							b.putString("Url", url);
							b.putString("Name", Name);
							intent.putExtras(b);
						}
						// 切换到小嘟标签
						else if (showType.equals("Q")) {
							// Repeats the Dudu tab styling from onClick, then toggles the menu
							// closed and returns before startActivity.
							title_head.setText("小嘟");
							mainTabhost.setCurrentTabByTag("Dudu");
							main_focus.setTextColor(Color.parseColor("#B0B0B0"));
							main_found.setTextColor(Color.parseColor("#B0B0B0"));
							main_dudu.setTextColor(Color.parseColor("#40B6DA"));
							main_me.setTextColor(Color.parseColor("#B0B0B0"));

							tab_home.setBackgroundResource(R.drawable.tabbar_home2x);
							tab_discover
									.setBackgroundResource(R.drawable.tabbar_discover2x);
							tab_xiaodu
									.setBackgroundResource(R.drawable.tabbar_xiaodu_selected2x);
							tab_me.setBackgroundResource(R.drawable.tabbar_me2x);
							SlideMenuMainActivity.menu.toggle();
							return;
						}

						else {
							return;
						}

						// Reached only for the A, B, R and M branches, where intent is always
						// non-null.
						startActivity(intent);
						overridePendingTransition(R.anim.push_up_in,
								R.anim.push_end);

					}

				});
				
				slideMenu_content.addView(view);
			}
		}
		initTab();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only a Back key-down is consumed here; the matching key-up and all other keys go to the
		// default dispatch.
		boolean handled = true;

		// 返回键：侧边栏打开时先关闭，否则双击退出
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (menu != null && menu.isMenuShowing()) {
				menu.showContent();
			} else {
				exitBy2Click();
			}
		} else
			handled = super.dispatchKeyEvent(event);

		return handled;
	}

	/**
	 * A second Back within two seconds of the first exits; otherwise a toast is shown and the
	 * window starts.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true; // 准备退出
			SendMessage.showToast(this, "再按一次退出程序");
			// The timer runs on its own thread, which only resets the static flag.
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后取消退出状态
		} else {
			// Ends both the activity and the process.
			finish();
			System.exit(0);
		}
	}

	/**
	 * Confirmation dialog: the positive button finishes the activity and ends the process; the
	 * negative one only dismisses.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出 珠海微助手?");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SlideMenuMainActivity.this.finish();
						System.exit(1);
						android.os.Process
								.killProcess(android.os.Process.myPid());
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 初始化底部导航栏
	private void initTab() {
		// Binds the bottom bar and adds four tabs, Zhq, Found, Dudu and Me, each backed by an
		// activity intent; the tags are the keys used by setCurrentTabByTag.
		mainTabhost = getTabHost();

		rbn_main_focus = (LinearLayout) findViewById(R.id.rbn_main_zhq);
		rbn_main_found = (FrameLayout) findViewById(R.id.rbn_main_found);
		rbn_main_dudu = (FrameLayout) findViewById(R.id.rbn_main_dudu);
		rbn_main_me = (LinearLayout) findViewById(R.id.rbn_main_me);

		main_focus = (TextView) findViewById(R.id.main_focusText);
		main_found = (TextView) findViewById(R.id.main_foundtext);
		main_dudu = (TextView) findViewById(R.id.main_dudutext);
		main_me = (TextView) findViewById(R.id.main_metext);

		tab_home = (ImageView) findViewById(R.id.tab_home);
		tab_discover = (ImageView) findViewById(R.id.tab_discover);
		tab_xiaodu = (ImageView) findViewById(R.id.tab_xiaodu);
		tab_me = (ImageView) findViewById(R.id.tab_me);

		rbn_main_focus.setOnClickListener(this);
		rbn_main_found.setOnClickListener(this);
		rbn_main_dudu.setOnClickListener(this);
		rbn_main_me.setOnClickListener(this);

		// setIndicator(null, null) leaves the built-in tab widget empty, since the custom bottom
		// bar views drive tab switching.
		zhq = new Intent(this, NewHome.class);
		mainTabhost.addTab(mainTabhost.newTabSpec("Zhq")
				.setIndicator(null, null).setContent(zhq));

		found = new Intent(this, NewFound.class);
		mainTabhost.addTab(mainTabhost.newTabSpec("Found")
				.setIndicator(null, null).setContent(found));

		dudu = new Intent(this, HelpHome.class);
		mainTabhost.addTab(mainTabhost.newTabSpec("Dudu")
				.setIndicator(null, null).setContent(dudu));

		me = new Intent(this, MeActivity.class);
		mainTabhost.addTab(mainTabhost.newTabSpec("Me")
				.setIndicator(null, null).setContent(me));

	}

	/**
	 * Each tab case selects its tab, gives that label the highlight color and the others the
	 * dimmed one, and swaps in the selected icon.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.rbn_main_zhq:
			// Every tab except Me shows the shared header.
			MainHead.setVisibility(View.VISIBLE);
			title_head.setText("珠海微助手");
			mainTabhost.setCurrentTabByTag("Zhq");

			main_focus.setTextColor(Color.parseColor("#40B6DA"));
			main_found.setTextColor(Color.parseColor("#B0B0B0"));
			main_dudu.setTextColor(Color.parseColor("#B0B0B0"));
			main_me.setTextColor(Color.parseColor("#B0B0B0"));

			tab_home.setBackgroundResource(R.drawable.tabbar_home_selected2x);
			tab_discover.setBackgroundResource(R.drawable.tabbar_discover2x);
			tab_xiaodu.setBackgroundResource(R.drawable.tabbar_xiaodu2x);
			tab_me.setBackgroundResource(R.drawable.tabbar_me2x);

			break;

		case R.id.rbn_main_found:
			MainHead.setVisibility(View.VISIBLE);
			title_head.setText("发现");
			mainTabhost.setCurrentTabByTag("Found");

			main_focus.setTextColor(Color.parseColor("#B0B0B0"));
			main_found.setTextColor(Color.parseColor("#40B6DA"));
			main_dudu.setTextColor(Color.parseColor("#B0B0B0"));
			main_me.setTextColor(Color.parseColor("#B0B0B0"));

			tab_home.setBackgroundResource(R.drawable.tabbar_home2x);
			tab_discover
					.setBackgroundResource(R.drawable.tabbar_discover_selected2x);
			tab_xiaodu.setBackgroundResource(R.drawable.tabbar_xiaodu2x);
			tab_me.setBackgroundResource(R.drawable.tabbar_me2x);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;

		case R.id.rbn_main_dudu:
			MainHead.setVisibility(View.VISIBLE);
			title_head.setText("小嘟");
			mainTabhost.setCurrentTabByTag("Dudu");

			main_focus.setTextColor(Color.parseColor("#B0B0B0"));
			main_found.setTextColor(Color.parseColor("#B0B0B0"));
			main_dudu.setTextColor(Color.parseColor("#40B6DA"));
			main_me.setTextColor(Color.parseColor("#B0B0B0"));

			tab_home.setBackgroundResource(R.drawable.tabbar_home2x);
			tab_discover.setBackgroundResource(R.drawable.tabbar_discover2x);
			tab_xiaodu
					.setBackgroundResource(R.drawable.tabbar_xiaodu_selected2x);
			tab_me.setBackgroundResource(R.drawable.tabbar_me2x);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;

		case R.id.rbn_main_me:

			// The Me tab hides the shared header.
			MainHead.setVisibility(View.GONE);
			title_head.setText("我");
			mainTabhost.setCurrentTabByTag("Me");

			main_focus.setTextColor(Color.parseColor("#B0B0B0"));
			main_found.setTextColor(Color.parseColor("#B0B0B0"));
			main_dudu.setTextColor(Color.parseColor("#B0B0B0"));
			main_me.setTextColor(Color.parseColor("#40B6DA"));

			tab_home.setBackgroundResource(R.drawable.tabbar_home2x);
			tab_discover.setBackgroundResource(R.drawable.tabbar_discover2x);
			tab_xiaodu.setBackgroundResource(R.drawable.tabbar_xiaodu2x);
			tab_me.setBackgroundResource(R.drawable.tabbar_me_selected2x);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;

		// The menu avatar opens the Me tab but leaves the header visibility unchanged.
		case R.id.sildeMenu_head:
			title_head.setText("我");
			mainTabhost.setCurrentTabByTag("Me");

			main_focus.setTextColor(Color.parseColor("#B0B0B0"));
			main_found.setTextColor(Color.parseColor("#B0B0B0"));
			main_dudu.setTextColor(Color.parseColor("#B0B0B0"));
			main_me.setTextColor(Color.parseColor("#40B6DA"));

			tab_home.setBackgroundResource(R.drawable.tabbar_home2x);
			tab_discover.setBackgroundResource(R.drawable.tabbar_discover2x);
			tab_xiaodu.setBackgroundResource(R.drawable.tabbar_xiaodu2x);
			tab_me.setBackgroundResource(R.drawable.tabbar_me_selected2x);
			// toggle() closes the sliding menu that was open when the avatar was tapped.
			toggle();

			break;
		case R.id.title_bar_menu_btn:
			menu.toggle();
			break;
		}

	}

	// 获得当前版本号
	public String getCurrentVersion() {
		// Stores versionCode and versionName on the fields as a side effect and returns the name.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A missing package yields null.
			versionName = null;
		}

		return versionName;
	}

}
