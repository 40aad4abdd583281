package com.telnovex;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.telnovex.activity.activity.ActivityActivity;
import com.telnovex.host.Device;
import com.telnovex.stub.SystemRoutes;
import com.telnovex.updata.UpBean;

import java.time.Duration;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telnovex.stub.WebService.Response.json;
import static com.telnovex.stub.WebService.error;
import static com.telnovex.stub.WebService.ok;

public class StartTest extends AppTestCase {

	@Test
	public void firstRunGoesThroughTheGuideToTheMainScreenAndTheNextStartSkipsIt() {
		SlideMenuMainActivity main = mainScreen();
		// The first-run flag has to be stored by the time the main screen is up. The second start
		// at the end of this test relies on it, because Device.follow throws unless the next
		// started activity is SlideMenuMainActivity and not the guide.
		assertTrue(main.getSharedPreferences("first_pref", 0).contains("isFirstIn"));
		String screen = shown(main);
		for (String text : new String[] { "珠海微助手", "焦点", "城事", "美食", "发现", "小嘟", "我" }) {
			assertTrue(screen, screen.contains(text));
		}
		assertFalse(screen, screen.contains("加载中"));

		Device.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		// Moves the looper clock on 2 s so the splash screen's delayed start falls due, then
		// settles.
		Device.pass(Duration.ofSeconds(2));
		Device.follow(SlideMenuMainActivity.class);
	}

	@Test
	public void sideMenuShowsTheServiceEntriesAndOpensThem() {
		SlideMenuMainActivity main = mainScreen();
		SlideMenuMainActivity.menu.toggle();
		assertTrue(SlideMenuMainActivity.menu.isMenuShowing());
		String screen = shown(main);
		for (String text : new String[] { "登陆/注册", "同城活动", "优惠团购", "摇一摇吃饭", "公交查询", "小嘟帮忙" }) {
			assertTrue(screen, screen.contains(text));
		}
		// Taps by text inside the menu's content view. The resulting intent is read next.
		tap(main.findViewById(R.id.sildeMenu_content), "同城活动");
		Intent intent = Device.nextStarted();
		assertEquals(ActivityActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("A", intent.getStringExtra("ShowType"));
		assertTrue(intent.getStringExtra("Items").contains("HoldTime"));

		tap(main.findViewById(R.id.sildeMenu_content), "小嘟帮忙");
		// Null means 小嘟帮忙 switches the tab in place and starts no activity.
		assertNull(Device.nextStarted());
		assertEquals("小嘟", text(main, R.id.title_bar_name));
		assertEquals("Dudu", main.getTabHost().getCurrentTabTag());
		assertFalse(SlideMenuMainActivity.menu.isMenuShowing());
	}

	@Test
	public void bottomTabsSwitchTitleAndContent() {
		SlideMenuMainActivity main = mainScreen();
		main.findViewById(R.id.rbn_main_dudu).performClick();
		// Settles so the tab content's work finishes before its texts are read.
		Device.settle();
		assertEquals("小嘟", text(main, R.id.title_bar_name));
		assertTrue(shown(main).contains("小嘟问答"));
		assertTrue(shown(main).contains("天气预报"));
		main.findViewById(R.id.rbn_main_me).performClick();
		Device.settle();
		assertEquals("我", text(main, R.id.title_bar_name));
		assertTrue(shown(main).contains("设置"));
		main.findViewById(R.id.rbn_main_zhq).performClick();
		// No settle before these checks, so the tag and the title must already change inside the
		// click.
		assertEquals("Zhq", main.getTabHost().getCurrentTabTag());
		assertEquals("珠海微助手", text(main, R.id.title_bar_name));
	}

	@Test
	public void splashAsksForTheVersionsOverHttpsAndKeepsEachOne() {
		Device.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		// Both version requests must have gone to the service over HTTPS.
		assertTrue(last("/appsystem/GetAllVersion").secure && last("/appsystem/GetAppVersion").secure);
		assertEquals("1.0", UpBean.getInstance().getVersion_app());
		assertEquals("1", UpBean.getInstance().getVersion_left());
	}

	@Test
	public void aStartWithoutTheServicesStartDataStillGivesTheTabsAndThenAWorkingMenu() {
		// With Init and GetLeftMenu both failing, the tabs must still work: the head click below
		// has to select the Me tab.
		service.route("/appsystem/Init", r -> json(error("维护中")));
		service.route("/appsystem/GetLeftMenu", r -> json(error("维护中")));
		SlideMenuMainActivity main = mainScreen();
		main.findViewById(R.id.sildeMenu_head).performClick();
		assertEquals("Me", main.getTabHost().getCurrentTabTag());

		// Registers the system routes on the service again before a second start.
		SystemRoutes.register(service);
		Device.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		Device.pass(Duration.ofSeconds(2));
		tap(Device.follow(SlideMenuMainActivity.class).findViewById(R.id.sildeMenu_content), "同城活动");
		// After that start the activity entry is still handed an Items extra of "{}", and not the
		// HoldTime data seen in sideMenuShowsTheServiceEntriesAndOpensThem.
		assertEquals("{}", Device.nextStarted().getStringExtra("Items"));
	}

	@Test
	public void homeWithNoColumnsOpensEmpty() {
		// HomePage comes as the string "[]". The home tab must still be selected, and its pager
		// adapter must hold zero pages.
		service.route("/appsystem/Init", r -> json(ok(new JSONObject().fluentPut("HomePage", "[]"))));
		assertEquals("Zhq", mainScreen().getTabHost().getCurrentTabTag());
		assertEquals(0, NewHome.mViewPager.getAdapter().getCount());
	}
}
