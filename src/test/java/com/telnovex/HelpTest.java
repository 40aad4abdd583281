/*
 * Robolectric tests of the help question-and-answer section. They cover the category list reached
 * from the dudu tab, a question's reply page, asking and deleting, the new-reply notice, paging,
 * the web help tools and the list's tie to the notice service. Requests from other users go
 * straight to the service through HttpFileUpTool, so the app must pick up changes it did not make
 * itself. Rows are read with Device.texts and reply counts with counts(), and the cache is checked
 * in the app database through FinalDb.
 */
package com.telnovex;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovex.activity.help.HelpToolActivity;
import com.telnovex.activity.help.HelpedAcitvity;
import com.telnovex.activity.help.MyHelpedAcitvity;
import com.telnovex.activity.help.pinglun;
import com.telnovex.activity.other.ViewPagerActivity;
import com.telnovex.bean.HelpCache;
import com.telnovex.host.Device;
import com.telnovex.pullrefresh.ui.PullToRefreshListView;
import com.telnovex.push.PullService;
import com.telnovex.stub.HelpRoutes;
import com.telnovex.stub.WebService;
import com.telnovex.utilt.HttpFileUpTool;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpTest extends AppTestCase {

	/** As on a device, binding PullService reaches the running service (Robolectric alone hands over no binder). */
	@Test
	public void duduTabListsQuestionsByCategoryAndAnAvatarOpensThatUsersQuestions() {
		SlideMenuMainActivity main = mainScreen();
		main.findViewById(R.id.rbn_main_dudu).performClick();
		Device.settle();
		((HelpHome) main.getLocalActivityManager().getActivity("Dudu")).findViewById(R.id.dudu_help).performClick();
		HelpedAcitvity list = Device.follow(HelpedAcitvity.class);
		// All categories, newest first, each row giving author, date, question, reply count and
		// reply button.
		assertEquals("[阿珍, 05-16, 这家店还开着吗？, 回答数:0, 回答, 小明, 05-14, 哪里可以办居住证？, 回答数:0, 回答, 阿珍, 05-13, 去机场坐哪路公交？, 回答数:1, 回答]",
				Device.texts(rows(list)).toString());
		// Each thumbnail line is a LinearLayout; the second image of the first line reports index
		// 1 to the viewer.
		LinearLayout thumbnails = (LinearLayout) rows(list).getChildAt(0).findViewById(R.id.help_item_image);
		((LinearLayout) thumbnails.getChildAt(0)).getChildAt(1).performClick();
		Intent viewer = Device.nextStarted();
		assertEquals(1, viewer.getIntExtra("image_index", -1));
		assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());

		// Navigation item 2 is one category. Only its question remains, and the list is cached
		// under that category's cache type.
		list.getSupportActionBar().setSelectedNavigationItem(2);
		Device.settle();
		assertEquals(3, list.getSupportActionBar().getNavigationItemCount());
		assertEquals("[阿珍, 05-13, 去机场坐哪路公交？, 回答数:1, 回答]", Device.texts(rows(list)).toString());
		assertEquals(1, FinalDb.create(list, "ZhuHaiWeiShou", true, 3, null).findAllByWhere(HelpCache.class, "cachetype=\"traffic\"").size());

		// An avatar opens the list of that author, user 1002. Their list holds only their own
		// questions, and its avatars are disabled.
		rows(list).getChildAt(0).findViewById(R.id.help_head).performClick();
		Intent theirs = Device.nextStarted();
		assertEquals("1002", theirs.getStringExtra("userid"));
		HelpedAcitvity their = Device.launch(HelpedAcitvity.class, theirs);
		String shown = Device.texts(rows(their)).toString();
		assertTrue(shown, shown.contains("这家店还开着吗？") && shown.contains("去机场坐哪路公交？") && !shown.contains("居住证"));
		assertFalse(rows(their).getChildAt(0).findViewById(R.id.help_head).isEnabled());
	}

	@Test
	public void aQuestionShowsItsRepliesTakesAReplyAndHandsTheUpdateBackToItsRow() {
		logInAsXiaoming();
		HelpedAcitvity list = Device.launch(HelpedAcitvity.class, new Intent());
		// Row 2 is the question with one reply; its intent is kept so the result can be handed
		// back later.
		rows(list).performItemClick(rows(list).getChildAt(2), 2, 0);
		Intent opened = Device.nextStarted();
		pinglun question = Device.launch(pinglun.class, opened);
		String shown = shown(question);
		assertTrue(shown, shown.contains("去机场坐哪路公交？") && shown.contains("1人回答") && shown.contains("坐机场快线[smile]"));

		question.findViewById(R.id.help_send).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) question.findViewById(R.id.help_input)).setText("谢谢");
		question.findViewById(R.id.team_singlechat_id_expression).performClick();
		ArrayList<View> faces = new ArrayList<>();
		question.findViewById(R.id.add_tool).findViewsWithText(faces, "[smile]", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		faces.get(0).performClick();
		question.findViewById(R.id.help_send).performClick();
		Device.settle();
		WebService.Request reply = last("/apphelppage/PostReply/");
		// The form holds the question id, the user's openid and the text with its face code.
		assertEquals("{helpid=1, openid=oid1001, content=谢谢[smile]}", reply.form.toString());
		assertEquals("评论完成", ShadowToast.getTextOfLatestToast());
		shown = shown(question);
		assertTrue(shown, shown.contains("2人回答") && shown.contains("谢谢[smile]"));

		tap(question.getWindow().getDecorView(), "分享");
		assertTrue(String.valueOf(OnekeyShare.lastShared), OnekeyShare.lastShared.containsValue("http://app.helpdesk.example/page/help/1"));
		// Back sets result code 301 with the updated question; fed to the list, it changes only
		// row 2's count, from 1 to 2.
		question.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(301, shadowOf(question).getResultCode());
		shadowOf(list).receiveResult(opened, 301, shadowOf(question).getResultIntent());
		Device.settle();
		assertEquals("[回答数:0, 回答数:0, 回答数:2]", counts(list));
	}

	@Test
	public void theListReloadsAfterAskingAndTheAuthorDeletesOwnQuestionsOnly() throws Exception {
		mainScreen();
		logInAsXiaoming();
		HelpedAcitvity list = Device.launch(HelpedAcitvity.class, new Intent());
		tap(list.getWindow().getDecorView(), "发布");
		Intent ask = Device.nextStarted();
		// The ask screen is told the list id and type; the question itself is posted directly, as
		// that screen would send it.
		assertEquals("GetAllData HelpPage", ask.getStringExtra("Id") + " " + ask.getStringExtra("Type"));
		post("SendMudTips/", "openid", "oid1001", "discode", "traffic", "content", "机场大巴几点有？");
		// Result 101 makes the list reload, and after one second the new question is first.
		shadowOf(list).receiveResult(ask, 101, null);
		Device.pass(Duration.ofSeconds(1));
		assertEquals("机场大巴几点有？", ((TextView) rows(list).getChildAt(0).findViewById(R.id.item_content)).getText());

		list.getSupportActionBar().setSelectedNavigationItem(1);
		Device.settle();
		// On this tab only the user's own question shows the delete button.
		assertEquals(View.GONE, rows(list).getChildAt(0).findViewById(R.id.help_delete).getVisibility());
		View delete = rows(list).getChildAt(1).findViewById(R.id.help_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The delete form holds the question id and the user's openid.
		assertEquals("{infoId=3, openid=oid1001}", last("/apphelppage/PostDelInfo/").form.toString());
		assertFalse(shown(list).contains("居住证"));
		// The cached GetAllData list is rewritten without the deleted question, and a fresh list
		// shows three questions.
		String cached = FinalDb.create(list, "ZhuHaiWeiShou", true, 3, null).findAllByWhere(HelpCache.class, "cachetype=\"GetAllData\"").get(0).getJson();
		assertTrue(cached, cached.contains("机场大巴") && cached.contains("这家店") && cached.contains("去机场") && !cached.contains("居住证"));
		assertEquals("[回答数:0, 回答数:0, 回答数:1]", counts(Device.launch(HelpedAcitvity.class, new Intent())));
	}

	@Test
	public void aNewReplyNoticeOpensMyRepliesWhichReadsThem() throws Exception {
		logInAsXiaoming();
		HelpedAcitvity list = Device.launch(HelpedAcitvity.class, new Intent());
		// With no new replies the notice adds no banner.
		list.PushResult(notice());
		assertFalse(shown(list).contains("新回复"));
		// Another user's reply to the user's question 3 raises the new-reply count to 1.
		post("PostReply/", "helpid", "3", "openid", "oid1002", "content", "去派出所");
		assertEquals(1, HelpRoutes.newReplies("1001"));

		list.PushResult(notice());
		Device.settle();
		assertTrue(shown(list), shown(list).contains("你有1信息有新回复"));
		// The banner's button lists the user's questions with new replies; the request carries the
		// user id and MyNewReplyMsg.
		tap(list.getWindow().getDecorView(), "查看");
		assertTrue(last("/apphelppage/GetDataFront/").path.endsWith("/MyNewReplyMsg"));
		MyHelpedAcitvity mine = Device.follow(MyHelpedAcitvity.class);
		assertEquals("[回答数:1, 回答数:1]", counts(mine));
		assertEquals("/apphelppage/GetDataFront/GetAllData/0/15/1001/MyNewReplyMsg", last("/apphelppage/GetDataFront/").path);
		assertTrue(shown(mine).contains("哪里可以办居住证？") && shown(mine).contains("去机场坐哪路公交？"));
		// Listing them resets the count to 0.
		assertEquals(0, HelpRoutes.newReplies("1001"));
	}

	@Test
	public void moreQuestionsLoadAfterTheLastOneUntilNoneAreLeft() throws Exception {
		// Fourteen new questions plus the three already there make 17: a full page of 15, then two
		// more.
		for (int i = 0; i < 14; i++) {
			post("SendMudTips/", "openid", "oid1002", "discode", "life", "content", "问题" + i);
		}
		HelpedAcitvity list = Device.launch(HelpedAcitvity.class, new Intent());
		assertEquals(15, rows(list).getAdapter().getCount());
		scrollToEnd(list.findViewById(R.id.pullToRefreshView_root));
		assertEquals("/apphelppage/GetDataNext/GetAllData/4/15/", last("/apphelppage/GetDataNext/").path);
		assertEquals(17, rows(list).getAdapter().getCount());
		scrollToEnd(list.findViewById(R.id.pullToRefreshView_root));
		// A second scroll finds nothing left and only toasts.
		assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aHelpToolShowsItsPageWithTitleAndBackGoesThroughThePageHistoryFirst() throws Exception {
		HelpHome home = Device.launch(HelpHome.class, new Intent());
		((LinearLayout) home.findViewById(R.id.dudu_tools)).getChildAt(1).performClick();
		HelpToolActivity tool = Device.follow(HelpToolActivity.class);
		assertEquals("天气预报", tool.getSupportActionBar().getTitle());
		WebView web = (WebView) tool.findViewById(R.id.help_webView);
		assertEquals("http://app.helpdesk.example/page/weather", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		shadowOf(web).pushEntryToHistory("http://app.helpdesk.example/page/weather");
		// A finished page hides the loading view.
		client.onPageFinished(web, "http://app.helpdesk.example/page/weather");
		assertEquals(View.GONE, tool.findViewById(R.id.helptoolloading).getVisibility());
		// Links load in the same WebView; history entries are pushed by hand so that going back
		// has a page to return to.
		client.shouldOverrideUrlLoading(web, "http://app.helpdesk.example/page/bus");
		assertEquals("http://app.helpdesk.example/page/bus", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://app.helpdesk.example/page/bus");
		// The first back steps back through the page history and keeps the tool open; the second,
		// with no history left, finishes it.
		pressBack(tool);
		assertEquals("http://app.helpdesk.example/page/weather", web.getOriginalUrl());
		assertFalse(tool.isFinishing());
		pressBack(tool);
		assertTrue(tool.isFinishing());

		String[][] pages = { { "http://app.helpdesk.example/page/weather", "/page/weather" },
				{ "http://app.service.example/appmember/findpassword", "找回密码" }, { "http://app.service.example/appsystem/Disclaimer", "免责声明" },
				{ "http://app.service.example/appsystem/AboutUs", "关于我们" }, { "http://app.example/appactivity/Signup/7/1001", "活动报名" } };
		// Each page the app can open is fetched over the test network and must carry the expected
		// title.
		for (String[] page : pages) {
			String html = new String(new URL(page[0]).openStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("<title>" + page[1] + "</title>"));
		}
	}

	/** The back key pressed and let go, as the device hands it to the screen. */
	private static void pressBack(android.app.Activity activity) {
		// Down and up are both sent, so the key reaches the screen whichever half it handles.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static ListView rows(android.app.Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.pullToRefreshView_root)).getRefreshableView();
	}

	/**
	 * Joins each row text that starts with the reply-count label, formatted like a list's
	 * toString; two rows with 0 and 2 give "[回答数:0, 回答数:2]".
	 */
	private static String counts(android.app.Activity activity) {
		StringBuilder s = new StringBuilder();
		for (String text : Device.texts(rows(activity))) {
			if (text.startsWith("回答数")) {
				s.append(s.length() == 0 ? "" : ", ").append(text);
			}
		}
		return "[" + s + "]";
	}

	/** What the discover area's GetNewReplyMsgCount answers for 小明 (helpCount from the help state). */
	private static String notice() {
		// The count is read at call time, so the notice reflects replies posted before the call.
		return "{\"Result\":1,\"data\":{\"helpCount\":{\"newsCount\":" + HelpRoutes.newReplies("1001") + "}}}";
	}

	/** Another user's request to the service, as the app's own upload helper sends it. */
	private static void post(String path, String... fields) throws Exception {
		// Fields come as key, value pairs; ("helpid", "3", "openid", "oid1002") gives helpid=3 and
		// openid=oid1002, and an odd count runs past the array's end.
		Map<String, Object> form = new HashMap<>();
		for (int i = 0; i < fields.length; i += 2) {
			form.put(fields[i], fields[i + 1]);
		}
		HttpFileUpTool.post("http://app.example/apphelppage/" + path, form, Collections.<File>emptyList());
	}

	@Test
	public void aHelpToolComingBackKeepsThePageTheUserWentTo() {
		Intent open = new Intent().putExtra("Url", "http://app.helpdesk.example/page/weather").putExtra("Name", "天气预报");
		ActivityController<HelpToolActivity> tool = Robolectric.buildActivity(HelpToolActivity.class, open).setup();
		WebView web = (WebView) tool.get().findViewById(R.id.help_webView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.helpdesk.example/page/bus");
		// After pause, stop and restart, the WebView still shows the page that was followed, not
		// the Url extra.
		tool.pause().stop().restart().start().resume();
		assertEquals("http://app.helpdesk.example/page/bus", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aQuestionWithSevenPhotosShowsTheFirstSixInItsRowAndOnItsPage() throws Exception {
		List<File> photos = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			photos.add(File.createTempFile("photo" + i, ".jpg"));
		}
		// Another user uploads the question with seven temp files as photos.
		HttpFileUpTool.post("http://app.example/apphelppage/SendMudTips/", new HashMap<String, Object>(Map.of("openid", "oid1002", "discode", "life", "content", "七张照片")), photos);
		HelpedAcitvity list = Device.launch(HelpedAcitvity.class, new Intent());
		LinearLayout thumbnails = (LinearLayout) rows(list).getChildAt(0).findViewById(R.id.help_item_image);
		// The second thumbnail line holds three images, not four.
		assertEquals(3, ((LinearLayout) thumbnails.getChildAt(1)).getChildCount());
		rows(list).performItemClick(rows(list).getChildAt(0), 0, 0);
		assertTrue(shown(Device.launch(pinglun.class, Device.nextStarted())).contains("七张照片"));
	}

	@Test
	public void aClosedQuestionListLetsGoOfTheNoticeService() {
		// The notice service runs before the list opens, so the list's bind reaches it.
		PullService notices = Device.runService(PullService.class);
		ActivityController<HelpedAcitvity> list = Robolectric.buildActivity(HelpedAcitvity.class, new Intent()).setup();
		Device.settle();
		// Once bound, the list registers itself as the service's PushListener.
		assertSame(list.get(), ReflectionHelpers.getField(notices, "PushListener"));
		list.pause().stop().destroy();
		// Destroying the list clears the listener and unbinds its one connection.
		assertNull(ReflectionHelpers.getField(notices, "PushListener"));
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
