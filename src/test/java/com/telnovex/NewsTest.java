/*
 * Robolectric tests drive the news screens: a column's banner and paged rows, switching columns,
 * the stored lists on a restart, the detail page with its comments, posting a comment, the
 * all-comments page, banner taps and sharing. Each test reaches a screen through the shared test
 * base (mainScreen) or through open, then checks the visible text, the started intents and the
 * requests in service.received. Tests that count requests clear service.received first, so loads
 * made while reaching the screen are not counted. calls() keeps only the "/appinfopage/" paths
 * from those requests, in the order they were received.
 */
package com.telnovex;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telnovex.activity.activity.ActivityInfoSecond;
import com.telnovex.activity.help.HelpToolActivity;
import com.telnovex.activity.me.LoginActivity;
import com.telnovex.activity.news.HomeInfomation;
import com.telnovex.activity.news.Replymore;
import com.telnovex.bean.NewsCache;
import com.telnovex.host.Device;
import com.telnovex.pullrefresh.ui.PullToRefreshListView;
import com.telnovex.stub.WebService;
import com.telnovex.utilt.CacheUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTestCase {

	@Test
	public void columnShowsItsBannerAndRowsPagesToTheEndAndReloads() {
		SlideMenuMainActivity main = mainScreen();
		String screen = shown(main);
		// The Focus column's rows are on screen as soon as the main screen opens.
		assertTrue(screen, screen.contains("港珠澳大桥通车一周年") && screen.contains("珠海今夏最强台风过境") && screen.contains("全市停课停工一天"));
		View focus = page(0);
		ViewPager banner = (ViewPager) focus.findViewById(R.id.myviewpager);
		// The banner's adapter holds three slides. Moving to slide 1 replaces the caption under
		// it.
		assertEquals(3, banner.getAdapter().getCount());
		banner.setCurrentItem(1);
		assertEquals("沙滩音乐节开票", text(focus, R.id.tvSlideTitle));

		PullToRefreshListView pull = (PullToRefreshListView) focus.findViewById(R.id.home_refeshableview1);
		ListView list = pull.getRefreshableView();
		// The list counts its slide-show header as an item, so ten rows show as 11.
		assertEquals(10 + 1, list.getCount());
		scrollToEnd(pull);
		// Reaching the end asks GetDataNext for the Focus column, 10 at a time.
		assertEquals("/appinfopage/GetDataNext//Focus/103/10", last("/appinfopage/").path);
		// That page adds two rows: 10 + 2 rows plus the header give 13.
		assertEquals(12 + 1, list.getCount());
		scrollToEnd(pull);
		// A second scroll to the end gets nothing more, and a toast says so.
		assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
		// Position 12 is the last of the 13 items, the second row added by paging. Its item
		// carries a "Url" extra.
		list.performItemClick(null, 12, 0);
		assertEquals("http://www.zhuhai.example/open-day", Device.nextStarted().getStringExtra("Url"));

		service.received.clear();
		// A pull refresh asks GetDataFront from 0 again. The paged rows are dropped, so the count
		// is back to 10 + 1.
		pull.doPullRefreshing(true, 0);
		Device.settle();
		assertEquals("[/appinfopage/GetDataFront//Focus/0/10]", calls().toString());
		assertEquals(10 + 1, list.getCount());
		// The stored Focus cache still has one entry after the refresh.
		assertEquals(1, FinalDb.create(main, "ZhuHaiWeiShou", true, 3, null).findAllByWhere(NewsCache.class, "cachetype=\"Focus\"").size());
	}

	@Test
	public void switchingColumnsBackAndForthKeepsEachListUntilItIsOld() {
		SlideMenuMainActivity main = mainScreen();
		service.received.clear();
		String[] rows = { "珠海今夏最强台风过境", "香洲区新建三座公园", "湾仔海鲜街吃法指南" };
		// Visits columns 2, 0, 2, 1, 0 (美食, 焦点, 美食, 城事, 焦点). rows[i] is a row each column shows.
		for (int i : new int[] { 2, 0, 2, 1, 0 }) {
			tab(main, i);
			assertTrue(shown(main).contains(rows[i]));
		}
		// Of the five visits, only the first visit to Food asked the service. The other visits
		// showed lists already held.
		assertEquals("[/appinfopage/GetDataFront//Food/0/10]", calls().toString());
		NewsCache food = (NewsCache) CacheUtil.getInstance().getCache("Food");
		// Moves the cached Food list's time back by 31 * 60. The next visit then finds it old and
		// sends a second request, which is calls().get(1).
		food.setTime(food.getTime() - 31 * 60);
		tab(main, 2);
		assertEquals("/appinfopage/GetDataFront//Food/0/10", calls().get(1));
	}

	@Test
	public void aNewStartShowsTheStoredListsWithoutAsking() {
		mainScreen();
		// Drops the CacheUtil singleton, so the restarted app cannot reuse the lists held in
		// memory.
		ReflectionHelpers.setStaticField(CacheUtil.class, "instance", null);
		service.received.clear();
		Device.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		// The splash screen gives way to the main screen after this wait.
		Device.pass(Duration.ofSeconds(2));
		SlideMenuMainActivity main = Device.follow(SlideMenuMainActivity.class);
		Device.pass(Duration.ofSeconds(2));
		assertTrue(shown(main).contains("珠海今夏最强台风过境"));
		// The Focus rows come back with no news request at all.
		assertEquals("[]", calls().toString());
	}

	@Test
	public void rowOpensTheDetailWithItsFirstFiveComments() {
		mainScreen();
		ListView list = ((PullToRefreshListView) page(0).findViewById(R.id.home_refeshableview1)).getRefreshableView();
		list.performItemClick(null, 0, 0);
		// Position 0 is the banner header, so clicking it starts nothing.
		assertNull("the slide-show header is no row", Device.nextStarted());
		list.performItemClick(null, 1, 0);
		HomeInfomation info = detail(Device.follow(HomeInfomation.class));
		String screen = shown(info);
		assertTrue(screen, screen.contains("珠海今夏最强台风过境") && screen.contains("2014-07-18 09:30") && screen.contains("珠海特区报"));
		LinearLayout comments = (LinearLayout) info.findViewById(R.id.comments);
		assertEquals(5, comments.getChildCount());
		// Each comment view shows a name, a relative time and the text, with the face token kept
		// as written.
		assertEquals("[阿珍, 10分前, 终于过去了[smile]]", Device.texts(comments.getChildAt(0)).toString());
		assertEquals("查看全部评论", text(info, R.id.comments_more));

		list.performItemClick(null, 2, 0);
		info = detail(Device.follow(HomeInfomation.class));
		// This item has no source, so the detail shows the placeholder text.
		assertTrue(shown(info).contains("未知来源"));
		assertEquals(0, ((LinearLayout) info.findViewById(R.id.comments)).getChildCount());
		assertEquals("暂无评论", text(info, R.id.comments_more));
	}

	@Test
	public void postingACommentNeedsALoginAndTextAndShowsIt() {
		HomeInfomation info = open("City", "201");
		// Sending while logged out asks whether to log in first.
		info.findViewById(R.id.help_send).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否马上登陆？", shadowOf(ask).getMessage().toString());
		// The dialog's negative button is the one that starts LoginActivity.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Device.settle();
		assertEquals(LoginActivity.class.getName(), Device.nextStarted().getComponent().getClassName());

		logInAsXiaoming();
		info.findViewById(R.id.help_send).performClick();
		Device.settle();
		// With a login but an empty input, nothing is sent and a toast asks for text.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.help_input)).setText("好消息");
		// Opens the face panel. Faces are found by their content description, and tapping one
		// appends its token to the input.
		info.findViewById(R.id.team_singlechat_id_expression).performClick();
		ArrayList<View> faces = new ArrayList<>();
		info.findViewById(R.id.add_tool).findViewsWithText(faces, "[good]", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		faces.get(0).performClick();
		info.findViewById(R.id.help_send).performClick();
		Device.settle();
		// Takes the first request whose path ends in "PostReply/".
		WebService.Request post = service.received.stream().filter(r -> r.path.endsWith("PostReply/")).findFirst().get();
		// The form carries the item id, the logged-in openid and the text with the face token.
		assertEquals("{infoid=201, openid=oid1001, content=好消息[good]}", post.form.toString());
		assertTrue("the openid goes over https", post.secure);
		LinearLayout comments = (LinearLayout) info.findViewById(R.id.comments);
		// The new comment is added at the top of the single one the item already had.
		assertEquals(2, comments.getChildCount());
		assertEquals("[小明, 1分前, 好消息[good]]", Device.texts(comments.getChildAt(0)).toString());

		// An openid the service does not know: the post is refused with a toast, and no row is
		// added.
		info.getSharedPreferences("login", 0).edit().putString("openid", "oid999").commit();
		((EditText) info.findViewById(R.id.help_input)).setText("再来一条");
		info.findViewById(R.id.help_send).performClick();
		Device.settle();
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(2, comments.getChildCount());
	}

	@Test
	public void theFaceKeyDeletesTheFaceBeforeTheCursorWhole() {
		HomeInfomation info = open("City", "201");
		faceKeyDeletesTheFaceBeforeTheCursorWhole(info);
	}

	@Test
	public void allCommentsPageBySevenAndTheDetailReloadsOnReturn() {
		HomeInfomation info = open("Focus", "112");
		info.findViewById(R.id.comments_more).performClick();
		// "comments_more" starts Replymore for a result. The same intent is used to launch it
		// here.
		Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
		PullToRefreshListView pull = (PullToRefreshListView) Device.launch(Replymore.class, intent).findViewById(R.id.replay_refreshlistView);
		ListView list = pull.getRefreshableView();
		assertEquals(7, list.getCount());
		scrollToEnd(pull);
		// The next page is asked for as item 112, page 2, seven per page.
		assertEquals("/appinfopage/GetReplyNext/112/2/7", last("/appinfopage/").path);
		// Page 2 holds a single comment, so 7 + 1 = 8.
		assertEquals(8, list.getCount());
		assertEquals("[小明, 10时前, 注意安全[good]]", Device.texts(list.getAdapter().getView(7, null, list)).toString());
		scrollToEnd(pull);
		assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());

		service.received.clear();
		// Returning from Replymore makes the detail ask again for its first five comments.
		shadowOf(info).receiveResult(intent, 0, null);
		Device.settle();
		assertEquals("[/appinfopage/GetReply/112/5]", calls().toString());
	}

	@Test
	public void bannerTapsOpenWhatTheirSlidesSay() {
		mainScreen();
		ViewPager banner = (ViewPager) page(0).findViewById(R.id.myviewpager);
		List<Intent> opened = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			// Jumps to slide i without animation. The page whose left edge equals the pager's
			// scrollX is the one on screen, and only that page is clicked.
			banner.setCurrentItem(i, false);
			Device.settle();
			for (int c = 0; c < banner.getChildCount(); c++) {
				if (banner.getChildAt(c).getLeft() == banner.getScrollX()) {
					banner.getChildAt(c).performClick();
				}
			}
			opened.add(Device.nextStarted());
		}
		// Slides 1 and 2 open other screens; slide 0 opens a news detail.
		assertEquals(ActivityInfoSecond.class.getName(), opened.get(1).getComponent().getClassName());
		assertEquals("2", opened.get(1).getStringExtra("id"));
		assertEquals(HelpToolActivity.class.getName(), opened.get(2).getComponent().getClassName());
		assertEquals("http://app.helpdesk.example/page/bus", opened.get(2).getStringExtra("Url"));
		assertEquals(HomeInfomation.class.getName(), opened.get(0).getComponent().getClassName());
		HomeInfomation info = Device.launch(HomeInfomation.class, opened.get(0));
		assertEquals("港珠澳大桥通车一周年", text(info, R.id.title));
	}

	@Test
	public void shareFromTheDetailMenu() {
		HomeInfomation info = open("Focus", "112");
		// The share menu hands the item's title and link to OnekeyShare.
		shadowOf(info).clickMenuItem(R.id.share);
		assertEquals("珠海今夏最强台风过境", OnekeyShare.lastShared.get("title"));
		assertEquals("http://app.newsfeed.example/info/112", OnekeyShare.lastShared.get("url"));
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailOpensFromTheShakePageAndAnswersAnUnknownItem() {
		// "A03" is the navType the shake page passes. The id is found there.
		HomeInfomation info = open("A03", "901");
		assertEquals("白藤湖鱼头煲", text(info, R.id.title));
		// Under "Focus" the same id 901 is unknown, and the detail answers with a toast.
		open("Focus", "901");
		assertEquals("资讯不存在", ShadowToast.getTextOfLatestToast());
	}

	/** A detail started as the shake page (and a push) start it: id and navType. */
	private static HomeInfomation open(String navType, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeInfomation.class).putExtra("navType", navType).putExtra("id", id);
		return detail(Device.launch(HomeInfomation.class, intent));
	}

	/** Finishes the detail's page as the browser would. */
	private static HomeInfomation detail(HomeInfomation info) {
		WebView web = (WebView) info.findViewById(R.id.webView1);
		// The detail's content waits for the page-finished callback, so the browser's finish is
		// simulated with an empty url.
		shadowOf(web).getWebViewClient().onPageFinished(web, "");
		Device.settle();
		return info;
	}

	/** The view of a column's page (ContentFragment). */
	private static View page(int i) {
		// Reads the pager adapter's private "mFragments" list by reflection. Index i is the i-th
		// column.
		List<?> fragments = ReflectionHelpers.getField(NewHome.mViewPager.getAdapter(), "mFragments");
		return ((Fragment) fragments.get(i)).getView();
	}

	private static void tab(SlideMenuMainActivity main, int i) {
		ArrayList<View> found = new ArrayList<>();
		// Finds the indicator tab of the embedded "Zhq" activity by its text: 0 焦点, 1 城事, 2 美食.
		main.getLocalActivityManager().getActivity("Zhq").findViewById(R.id.indicator).findViewsWithText(found, new String[] { "焦点", "城事", "美食" }[i], View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// A second passes so the chosen column can load or show its list.
		Device.pass(Duration.ofSeconds(1));
	}

	/** The news paths the service was asked for, in order. */
	private List<String> calls() {
		List<String> out = new ArrayList<>();
		for (WebService.Request r : service.received) {
			if (r.path.startsWith("/appinfopage/")) {
				out.add(r.path);
			}
		}
		return out;
	}
}
