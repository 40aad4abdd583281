package com.telnovex;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.baidu.location.LocationClient;
import com.telnovex.activity.found.FoundActvity;
import com.telnovex.activity.me.LoginActivity;
import com.telnovex.activity.other.BidActivity;
import com.telnovex.host.Device;
import com.telnovex.host.MediaProvider;
import com.telnovex.push.PullService;
import com.telnovex.stub.WebService;
import com.telnovex.updata.UpBean;
import com.telnovex.utilt.CacheUtil;
import com.telnovex.utilt.Util;
import com.telnovex.xiangce.Bimp;
import com.telnovex.xiangce.ImageGridAdapter;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.tauth.Tencent;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

/** Each test starts on a freshly seeded stand-in service, with the app's and the stand-ins' statics as at a cold start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestCase {
	protected WebService service;

	@Before
	public void coldStart() {
		service = WebService.start();
		ReflectionHelpers.setStaticField(UpBean.class, "upBean", null);
		ReflectionHelpers.setStaticField(CacheUtil.class, "instance", null);
		SlideMenuMainActivity.mainActivity = null;
		SlideMenuMainActivity.menu = null;
		Util.disclose = null;
		Util.Notdisclose = null;
		Util.headlist = null;
		NewFound.myCricleList = null;
		OnekeyShare.lastShared = null;
		Tencent.signedInAccount = null;
		Wechat.signedInAccount = null;
		XGPushManager.clicked = null;
		LocationClient.devicePosition = null;
		APP.Latitude = APP.Longitude = 0.0;
		ImageGridAdapter.maxchoose = 6;
		Bimp.drr.clear();
		BidActivity.list = null;
		FoundActvity.bar = null;
		FoundActvity.mPullListView = null;
		// the device: a mounted SD card and its media store
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// the screens that bind PullService have started it first
		Device.runService(PullService.class);
	}

	/** Lets the app's background work end inside the test that started it. */
	@After
	public void quiet() {
		Device.settle();
	}

	/** Starts the app from its launcher icon on its first run, through the guide, as far as the main screen. */
	protected SlideMenuMainActivity mainScreen() {
		Device.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		Device.pass(Duration.ofSeconds(2));
		Device.follow(GuideActivity.class).findViewById(R.id.guide_start).performClick();
		SlideMenuMainActivity main = Device.follow(SlideMenuMainActivity.class);
		Device.pass(Duration.ofSeconds(2));
		return main;
	}

	/** Logs in on the login screen with a seeded account's code and password. */
	protected void logIn(String logincode, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ed_name)).setText(logincode);
		((EditText) login.findViewById(R.id.ed_password)).setText(password);
		login.findViewById(R.id.login).performClick();
		Device.waitFor("login", login::isFinishing);
	}

	/** Logs in as 小明 (userid 1001, openid oid1001). */
	protected void logInAsXiaoming() {
		logIn("xiaoming@example.com", "123456");
	}

	protected static String shown(Activity activity) {
		return Device.texts(activity.getWindow().getDecorView()).toString();
	}
}
