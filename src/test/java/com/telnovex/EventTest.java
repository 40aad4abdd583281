/*
 * Robolectric tests of the events section. They cover listing events from the side menu and the
 * discover row, paging on scroll, the filter popup, the database cache, the event page with its
 * replies, commenting, sign-up and the description page. Each test drives the real activities
 * through taps and menu clicks. It then checks three things: the request paths the in-process web
 * service recorded (read through last(prefix) and service.received), the texts on screen, and the
 * intents started. The helpers at the end open the list from the side menu and unwrap the
 * pull-to-refresh lists, and day() formats times the way the rows show them so expected strings
 * can be built.
 */
package com.telnovex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnovex.activity.activity.ActivityActivity;
import com.telnovex.activity.activity.ActivityInfoActivity;
import com.telnovex.activity.activity.ActivityInfoSecond;
import com.telnovex.activity.help.HelpToolActivity;
import com.telnovex.activity.me.LoginActivity;
import com.telnovex.activity.other.ViewPagerActivity;
import com.telnovex.bean.ActivityCache;
import com.telnovex.host.Device;
import com.telnovex.pullrefresh.ui.PullToRefreshListView;
import com.telnovex.stub.AccountRoutes;
import com.telnovex.stub.WebService;
import com.telnovex.utilt.CacheUtil;
import com.telnovex.utilt.SerializableMap;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventTest extends AppTestCase {
	/**
	 * Seconds since the epoch, taken before each test; day() counts from it, so expected dates
	 * follow the clock the test ran at.
	 */
	private long seeded;

	@Before
	public void seeded() {
		// Kept in whole seconds because day() adds whole days in seconds and multiplies back by
		// 1000 only at the end.
		seeded = System.currentTimeMillis() / 1000;
	}

	@Test
	public void sideMenuEntryListsTheEventsPagesOnScrollAndKeepsThemCached() {
		ActivityActivity list = fromSideMenu("同城活动");
		// The path segments change with the state checked below: A or B follows the show type,
		// GetAllData gives way to a chosen category, 0 and 15 are the offset and page size, and
		// the last segment is the time filter, which the side-menu entry adds.
		assertEquals("/appactivity/GetDataFront/A/GetAllData/0/15/all", last("/appactivity/").path);
		String screen = shown(list);
		// The first row's texts in order: title, the start-to-end range built from day(-2) and
		// day(3), place, interest count, price and tags.
		assertTrue(screen, screen.startsWith("[情侣路海滨徒步, 时间：" + day(-2) + "至" + day(3) + ", 地点：香炉湾沙滩, 36个人想去, 免费, 户外, 周末, 沙滩音乐节"));
		assertTrue(screen, screen.contains("同城活动") && screen.contains("筛选"));
		ListView rows = rows(list, R.id.activity_RefreshView_root);
		ImageView image = (ImageView) rows.getChildAt(0).findViewById(R.id.activity_image);
		// The row image loads in the background, so waitFor polls until the drawable is set.
		Device.waitFor("the first row's image", () -> image.getDrawable() != null);
		assertEquals(15, rows.getAdapter().getCount());

		// Reaching the end asks for the next page from offset 15, the number of rows already held;
		// two more arrive, giving 17.
		scrollToEnd(list.findViewById(R.id.activity_RefreshView_root));
		assertEquals("/appactivity/GetDataNext/A/GetAllData/15/15/all", last("/appactivity/").path);
		assertEquals(17, rows.getAdapter().getCount());
		// The second scroll asks from offset 17; an empty answer adds no rows and raises the
		// no-more-data toast.
		scrollToEnd(list.findViewById(R.id.activity_RefreshView_root));
		assertEquals("/appactivity/GetDataNext/A/GetAllData/17/15/all", last("/appactivity/").path);
		assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());

		// The list is cached under the show type joined to the query id, A plus GetAllData giving
		// AGetAllData, and there is one entry after all three requests.
		List<ActivityCache> cached = FinalDb.create(list, "ZhuHaiWeiShou", true, 3, null).findAll(ActivityCache.class);
		assertEquals(1, cached.size());
		assertEquals("AGetAllData", cached.get(0).getCachetype());
		// Requests are counted before both relaunches, and neither launch may reach the service.
		int requests = service.received.size();
		ActivityActivity again = Device.launch(ActivityActivity.class, list.getIntent());
		// Clearing the CacheUtil singleton drops its in-memory state, as a process restart would,
		// so this launch must read the list back from the database.
		ReflectionHelpers.setStaticField(CacheUtil.class, "instance", null);
		ActivityActivity afterRestart = Device.launch(ActivityActivity.class, list.getIntent());
		assertEquals(requests, service.received.size());
		assertTrue(shown(again).contains("情侣路海滨徒步") && shown(afterRestart).contains("情侣路海滨徒步"));

		// Tapping the image of a row built through the adapter starts the image viewer. The viewer
		// gets the row's picture list in a SerializableMap under the key urls.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.activity_image).performClick();
		Intent viewer = Device.nextStarted();
		assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		SerializableMap urls = (SerializableMap) viewer.getSerializableExtra("image_urls");
		assertEquals(List.of("http://192.168.1.125/weixin_system_101/upload/act/1_s.jpg"), urls.getMap().get("urls"));
	}

	@Test
	public void discoverRowAndTheSecondMenuEntryListTheirShowType() {
		// The discover tab's row opens the same list, but its path has no time segment, unlike the
		// side-menu entry.
		tap(discoverTab().getWindow().getDecorView(), "同城活动");
		ActivityActivity list = Device.follow(ActivityActivity.class);
		assertEquals("/appactivity/GetDataFront/A/GetAllData/0/15", last("/appactivity/").path);
		assertTrue(shown(list).contains("情侣路海滨徒步"));

		// The second side-menu entry lists show type B, which holds other events.
		list = fromSideMenu("优惠团购");
		assertEquals("/appactivity/GetDataFront/B/GetAllData/0/15", last("/appactivity/").path);
		String screen = shown(list);
		// 温泉双人票 has no pictures: its row shows without one
		assertTrue(screen, screen.contains("海鲜自助五折团") && screen.contains("温泉双人票") && !screen.contains("情侣路海滨徒步"));
		// no filters to choose from: cancelling the empty popup keeps the list's own
		filter(list, R.id.activity_cancal);
		// After the cancelled popup, the list's last request still carries show type B with no
		// time segment.
		drag(list.findViewById(R.id.activity_RefreshView_root), false);
		assertEquals("/appactivity/GetDataFront/B/GetAllData/0/15", last("/appactivity/").path);
	}

	@Test
	public void emptyFilterListsListAllEventsOfAnyTime() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityActivity.class).putExtra("Name", "同城活动").putExtra("ShowType", "A")
				.putExtra("Items", "{\"HoldTime\":[],\"ActType\":[]}");
		// Filter lists with no choices leave the path without a time segment, like the discover
		// row's.
		ActivityActivity list = Device.launch(ActivityActivity.class, intent);
		assertEquals("/appactivity/GetDataFront/A/GetAllData/0/15", last("/appactivity/").path);
		assertTrue(shown(list).contains("情侣路海滨徒步"));
	}

	@Test
	public void confirmedFiltersReloadTheListAndCancelledOnesAreDropped() {
		ActivityActivity list = fromSideMenu("同城活动");
		PopupWindow popup = openFilter(list);
		String labels = Device.texts(popup.getContentView()).toString();
		// The popup has one row of categories and one row of time spans, each led by an all
		// choice.
		assertTrue(labels, labels.contains("全部, 运动, 演出, 亲子") && labels.contains("全部时间, 一周内, 一月内"));
		tap(popup.getContentView(), "运动");
		tap(popup.getContentView(), "一周内");
		// Nothing is sent before the confirm button. The path then carries the chosen category and
		// time, with the offset back at 0.
		popup.getContentView().findViewById(R.id.activity_sub).performClick();
		Device.settle();
		assertEquals("/appactivity/GetDataFront/A/sport/0/15/week", last("/appactivity/").path);
		assertEquals(1, rows(list, R.id.activity_RefreshView_root).getAdapter().getCount());
		assertTrue(shown(list).contains("情侣路海滨徒步"));
		// Paging keeps the filter and uses the row count held, 1, as the offset; no further row
		// arrives.
		scrollToEnd(list.findViewById(R.id.activity_RefreshView_root));
		assertEquals("/appactivity/GetDataNext/A/sport/1/15/week", last("/appactivity/").path);
		assertEquals(1, rows(list, R.id.activity_RefreshView_root).getAdapter().getCount());

		popup = openFilter(list);
		// Only the time changes here. The category chosen before stays, so the path becomes
		// sport/all, and ended sport events show with their ended label.
		tap(popup.getContentView(), "全部时间");
		popup.getContentView().findViewById(R.id.activity_sub).performClick();
		Device.settle();
		assertEquals("/appactivity/GetDataFront/A/sport/0/15/all", last("/appactivity/").path);
		String screen = shown(list);
		assertTrue(screen, screen.contains("情侣路海滨徒步") && screen.contains("环岛骑行") && screen.contains("活动已经结束") && !screen.contains("沙滩音乐节"));

		popup = openFilter(list);
		tap(popup.getContentView(), "亲子");
		// Cancelling discards the category tapped in the popup, so the later refresh still asks
		// for sport and all.
		popup.getContentView().findViewById(R.id.activity_cancal).performClick();
		drag(list.findViewById(R.id.activity_RefreshView_root), false);
		assertEquals("/appactivity/GetDataFront/A/sport/0/15/all", last("/appactivity/").path);
	}

	@Test
	public void rowOpensTheEventWithItsCommentsMoreOnScrollAndShare() {
		ActivityInfoActivity event = openEvent(0);
		// Event 1 loads its first five replies.
		assertEquals("/appactivity/GetReply/1/5", last("/appactivity/").path);
		String screen = shown(event);
		// The header's texts in order: title, start time, place, interest count, price, tags, then
		// the first reply's nickname.
		assertTrue(screen, screen.startsWith("[情侣路海滨徒步, " + day(-2) + ", 香炉湾沙滩, 36个人想去, 免费, 户外, 周末, 小明"));
		assertTrue(screen, screen.contains("好的，报名了") && screen.contains("我要报名"));
		ListView rows = rows(event, R.id.activityinfo_refresh);
		// Header and footer rows are subtracted so that only replies are counted.
		assertEquals(5, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

		scrollToEnd(event.findViewById(R.id.activityinfo_refresh));
		// The next-page path keeps the event id and page size; one more reply arrives, making six.
		assertEquals("/appactivity/GetReplyNext/1/2/5", last("/appactivity/").path);
		assertEquals(6, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		assertEquals("去年走过，风景很好", text(rows.getAdapter().getView(6, null, rows), R.id.re_content));

		// Sharing uses the event's title and share page, the organiser as text and the full-size
		// picture 1.jpg, where the list's viewer got 1_s.jpg.
		shadowOf(event).clickMenuItem(R.id.share);
		assertEquals("情侣路海滨徒步", OnekeyShare.lastShared.get("title"));
		assertEquals("http://wap.share-host.example/activity/1.html", OnekeyShare.lastShared.get("url"));
		assertEquals("珠海市体育局", OnekeyShare.lastShared.get("text"));
		assertEquals("http://192.168.1.125/weixin_system_101/upload/act/1.jpg", OnekeyShare.lastShared.get("imageUrl"));
	}

	@Test
	public void sentCommentAppearsFirstUnderTheWritersNickOrAsAnonymous() {
		ActivityInfoActivity event = openEvent(0);
		// An empty box only toasts; the last request is still the reply load, so nothing was
		// posted.
		event.findViewById(R.id.help_send).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("/appactivity/GetReply/1/5", last("/appactivity/").path);

		send(event, "我带孩子一起");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Logged out, the form has no openid, and the new reply shows first as anonymous, timed
		// one minute ago.
		WebService.Request post = last("/appactivity/PostReply/");
		assertEquals("1", post.form.get("actid"));
		assertFalse(post.form.containsKey("openid"));
		assertEquals("我带孩子一起", post.form.get("content"));
		assertTrue(shown(event), shown(event).contains("匿名用户, 1分前, 我带孩子一起"));

		// Once logged in, the openid goes with the form and the reply shows under the user's
		// nickname.
		logInAsXiaoming();
		event = openEvent(0);
		send(event, "一起走");
		assertEquals("oid1001", last("/appactivity/PostReply/").form.get("openid"));
		assertTrue("the openid goes over https", last("/appactivity/PostReply/").secure);
		assertTrue(shown(event), shown(event).contains("小明, 1分前, 一起走"));
		// With the user removed from the account routes, the service refuses the next reply; the
		// app toasts its message and leaves the text off the list.
		AccountRoutes.users.remove("1001");
		send(event, "还有名额吗");
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(event).contains("还有名额吗"));
	}

	@Test
	public void theFaceKeyDeletesTheFaceBeforeTheCursorWhole() {
		ActivityInfoActivity event = openEvent(0);
		faceKeyDeletesTheFaceBeforeTheCursorWhole(event);
	}

	@Test
	public void signUpOpensTheEventsPageForTheUserOnceLoggedIn() {
		ActivityInfoActivity event = openEvent(0);
		// Logged out, sign-up first asks whether to log in.
		event.findViewById(R.id.activity_baoming).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否马上登陆？", shadowOf(dialog).getMessage().toString());
		// The negative button is the one that starts the login screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.settle();
		assertEquals(LoginActivity.class.getName(), Device.nextStarted().getComponent().getClassName());

		logInAsXiaoming();
		event = openEvent(0);
		// Logged in, sign-up opens the help tool page, whose URL ends in the event id and then the
		// user id, with translate set to right.
		event.findViewById(R.id.activity_baoming).performClick();
		Intent page = Device.nextStarted();
		assertEquals(HelpToolActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://app.helpdesk.example/page/signup/1/1001", page.getStringExtra("Url"));
		assertEquals("right", page.getStringExtra("translate"));
		// the sign-up shows from a day after the start until the end: not for one still to come
		assertFalse(shown(openEvent(1)).contains("我要报名"));
	}

	@Test
	public void headerOpensTheDescriptionWithItsImagesFromTheService() {
		ActivityInfoActivity event = openEvent(0);
		// The list's first child is the event header; clicking it opens the description screen.
		rows(event, R.id.activityinfo_refresh).getChildAt(0).performClick();
		ActivityInfoSecond info = Device.follow(ActivityInfoSecond.class);
		assertEquals("/appactivity/GetInfoContent/1", last("/appactivity/").path);
		TextView text = (TextView) info.findViewById(R.id.activityinfoseond_content);
		assertTrue(text.getText().toString(), text.getText().toString().startsWith("沿情侣路徒步十公里，沿途补给。"));
		// The description is HTML with one picture held as an ImageSpan. Its drawable gets real
		// bounds only once the picture has loaded.
		ImageSpan[] images = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, images.length);
		Device.waitFor("the description's image", () -> images[0].getDrawable().getBounds().width() > 0);
		assertTrue(service.received.stream().anyMatch(r -> r.host.equals("app.service.example") && r.path.equals("/upload/act/1/route.jpg")));
	}

	/**
	 * Opens the events list from the side menu. It reuses the main screen already running, if any,
	 * toggles the static menu open, taps the named entry and follows the activity that was
	 * started.
	 */
	private ActivityActivity fromSideMenu(String name) {
		SlideMenuMainActivity main = SlideMenuMainActivity.mainActivity != null ? SlideMenuMainActivity.mainActivity : mainScreen();
		SlideMenuMainActivity.menu.toggle();
		tap(main.findViewById(R.id.sildeMenu_content), name);
		return Device.follow(ActivityActivity.class);
	}

	/**
	 * Opens the event at the given visible row of the side-menu events list; row is a child index,
	 * so that row must be on screen.
	 */
	private ActivityInfoActivity openEvent(int row) {
		ActivityActivity list = fromSideMenu("同城活动");
		ListView rows = rows(list, R.id.activity_RefreshView_root);
		rows.performItemClick(rows.getChildAt(row), row, 0);
		return Device.follow(ActivityInfoActivity.class);
	}

	/**
	 * Types into the comment box, sends, and settles so that the toast and the list update are in
	 * place before checking.
	 */
	private static void send(ActivityInfoActivity event, String text) {
		((EditText) event.findViewById(R.id.help_input)).setText(text);
		event.findViewById(R.id.help_send).performClick();
		Device.settle();
	}

	/**
	 * Opens the filter popup through the choose menu item and returns the latest popup the
	 * application shows.
	 */
	private static PopupWindow openFilter(ActivityActivity list) {
		shadowOf(list).clickMenuItem(R.id.choose);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Opens the filter popup and clicks one of its buttons, confirm or cancel, then settles so
	 * that any reload has finished.
	 */
	private static void filter(ActivityActivity list, int button) {
		openFilter(list).getContentView().findViewById(button).performClick();
		Device.settle();
	}

	/**
	 * Unwraps the ListView inside the pull-to-refresh view with the given id.
	 */
	private static ListView rows(android.app.Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** A seeded event day as the app shows it: days after the seeding, "MM-dd HH:mm". */
	private String day(int days) {
		// days * 86400L keeps the sum in long seconds before it becomes milliseconds; day(-2) is
		// the moment two days before seeded, in the default time zone.
		return new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date((seeded + days * 86400L) * 1000));
	}
}
