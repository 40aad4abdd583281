package com.telnovex;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.telnovex.activity.found.FoundActvity;
import com.telnovex.activity.me.LoginActivity;
import com.telnovex.activity.other.BidActivity;
import com.telnovex.host.Device;
import com.telnovex.host.MediaProvider;
import com.telnovex.pullrefresh.ui.PullToRefreshListView;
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
import java.util.ArrayList;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each test starts on a freshly seeded stand-in service, with the app's and the stand-ins' statics as at a cold start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestCase {
	/**
	 * Replaced by a freshly seeded service in every coldStart, so nothing a test posts is seen by
	 * the next one.
	 */
	protected WebService service;

	@Before
	public void coldStart() {
		service = WebService.start();
		// Robolectric keeps statics between tests that share a sandbox, so every static the app or
		// the libraries set is put back to its cold-start value here. A static missed here leaks
		// one test's login, feed or choice into the next.
		ReflectionHelpers.setStaticField(UpBean.class, "upBean", null);
		ReflectionHelpers.setStaticField(CacheUtil.class, "instance", null);
		SlideMenuMainActivity.mainActivity = null;
		SlideMenuMainActivity.menu = null;
		Util.disclose = null;
		Util.Notdisclose = null;
		Util.headlist = null;
		NewFound.myCircleList = null;
		OnekeyShare.lastShared = null;
		Tencent.signedInAccount = null;
		Wechat.signedInAccount = null;
		XGPushManager.clicked = null;
		LocationClient.devicePosition = null;
		APP.Latitude = APP.Longitude = 0.0;
		// Reset to 6 rather than nulled, because 6 is its cold-start value.
		ImageGridAdapter.maxchoose = 6;
		// Emptied in place because the list itself is kept and only its contents are reset.
		Bimp.drr.clear();
		BidActivity.list = null;
		FoundActvity.bar = null;
		FoundActvity.mPullListView = null;
		// the device: a mounted SD card and its media store
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A card of 100000 blocks with 50000 free and 50000 available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// Queries against the media store authority resolve to MediaProvider.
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
		// Device time is moved 2 seconds before the guide is expected, and 2 more once the main
		// screen shows.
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
		// Returns only after the login screen finishes, so later steps see the logged-in state.
		Device.waitFor("login", login::isFinishing);
	}

	/** Logs in as 小明 (userid 1001, openid oid1001). */
	protected void logInAsXiaoming() {
		logIn("xiaoming@example.com", "123456");
	}

	protected static String shown(Activity activity) {
		return Device.texts(activity.getWindow().getDecorView()).toString();
	}

	/** The last request that reached the service with a path starting so, or null. */
	protected WebService.Request last(String path) {
		// Scans the whole list and keeps the latest match; requests are kept in the order they
		// arrived.
		WebService.Request found = null;
		for (WebService.Request r : service.received) {
			if (r.path.startsWith(path)) {
				found = r;
			}
		}
		return found;
	}

	/** Taps the view showing exactly this text under root (the text or the nearest clickable view around it), then settles. */
	protected static void tap(View root, String text) {
		View hit = withText(root, text);
		if (hit == null) {
			throw new AssertionError("no " + text);
		}
		// A text view that is not clickable hands the tap to its nearest clickable ancestor.
		while (!hit.isClickable()) {
			hit = (View) hit.getParent();
		}
		// performClick is false when no listener ran, so a tap that did nothing fails the test.
		assertTrue(text, hit.performClick());
		Device.settle();
	}

	private static View withText(View view, String text) {
		// The whole text must match exactly. The search is depth-first and the first match in
		// child order wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View hit = withText(((ViewGroup) view).getChildAt(i), text);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/** The text of the TextView with this id. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Starts the app and opens its 发现 tab. */
	protected NewFound discoverTab() {
		SlideMenuMainActivity main = mainScreen();
		main.findViewById(R.id.rbn_main_found).performClick();
		Device.settle();
		// The tab's activity is registered under the id "Found".
		return (NewFound) main.getLocalActivityManager().getActivity("Found");
	}

	/** Opens the feed of a row of the 发现 tab, with its first page shown. */
	protected FoundActvity feed(String row) {
		tap(discoverTab().findViewById(R.id.newfound_content), row);
		// The feed is built from the exact intent the tap started.
		FoundActvity feed = Device.launch(FoundActvity.class, Device.nextStarted());
		Device.pass(Duration.ofSeconds(1));
		return feed;
	}

	/** The rows of the open feed. */
	protected static ListView feedList() {
		// Read from FoundActvity's static, so it is the most recently opened feed; coldStart nulls
		// it.
		return FoundActvity.mPullListView.getRefreshableView();
	}

	/** The shown row of the open feed that holds the text. */
	protected static View feedRow(String content) {
		// Only attached children are searched, so a row scrolled out of view is not found.
		for (int i = 0; i < feedList().getChildCount(); i++) {
			if (Device.texts(feedList().getChildAt(i)).contains(content)) {
				return feedList().getChildAt(i);
			}
		}
		throw new AssertionError("no row " + content);
	}

	/** The face panel's delete key of a comment box: a face code before the cursor goes whole, a ']' with no '[' goes alone. */
	protected static void faceKeyDeletesTheFaceBeforeTheCursorWhole(Activity screen) {
		EditText input = (EditText) screen.findViewById(R.id.help_input);
		screen.findViewById(R.id.team_singlechat_id_expression).performClick();
		ArrayList<View> delete = new ArrayList<>();
		screen.findViewById(R.id.add_tool).findViewsWithText(delete, "删除", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// With the cursor at 7, just after "]" of "好[good]消息", one press drops all six chars of
		// "[good]".
		input.setText("好[good]消息");
		input.setSelection(7);
		delete.get(0).performClick();
		assertEquals("好消息", input.getText().toString());
		// At the end of "第1]" there is no opening "[", so only "]" goes.
		input.setText("第1]");
		input.setSelection(3);
		delete.get(0).performClick();
		assertEquals("第1", input.getText().toString());
	}

	/** Scrolls a PullToRefreshListView to its last row and lets it come to rest there. */
	protected static void scrollToEnd(View view) {
		PullToRefreshListView pull = (PullToRefreshListView) view;
		ListView list = pull.getRefreshableView();
		// setSelection jumps without a fling and reports no scroll state, so the idle state is
		// reported by hand once the jump has settled.
		list.setSelection(list.getCount() - 1);
		Device.settle();
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Device.settle();
	}

	/** A finger drags a pull-to-refresh view down (at its top) or up (at its end) and lets go. */
	protected static void drag(View view, boolean up) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the top edge for a pull down, or 10 px inside the bottom for a pull
		// up.
		float x = view.getWidth() / 2f, y = up ? view.getHeight() - 10 : 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves of 150 px, 20 ms apart: 10, 160, 310, 460, 610 for a pull down. The up event
		// lands at 610 at 100 ms.
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + (up ? -150 : 150) * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + (up ? -600 : 600), 0));
		Device.settle();
	}
}
