/*
 * Drives the discover tab end to end from the cold start set up by AppTestCase. Each test opens
 * the tab or a screen behind it by tapping rows, launching feeds, post details, the circle list
 * and the posting screen. It then checks what is on screen, which requests reached the service
 * (`last`), and what the service's DiscoverRoutes lists or the app's FinalDb cache now hold.
 * `open` turns a tap into the started intent, and `fromAnotherPhone` posts forms straight to the
 * service as a second user. Tests that need userid 1001 in request paths log in before opening any
 * screen.
 */
package com.telnovex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.activity.found.CricleListActivity;
import com.telnovex.activity.found.FoundActvity;
import com.telnovex.activity.found.FoundinformationActivity;
import com.telnovex.activity.found.MyFoundActvity;
import com.telnovex.activity.other.BidActivity;
import com.telnovex.activity.other.ViewPagerActivity;
import com.telnovex.baidu.MapActivity;
import com.telnovex.bean.FoundCache;
import com.telnovex.bean.FoundList;
import com.telnovex.host.Device;
import com.telnovex.pullrefresh.ui.PullToRefreshListView;
import com.telnovex.pullrefresh.ui.PullToRefreshScrollView;
import com.telnovex.stub.DiscoverRoutes;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telnovex.stub.WebService.Response.json;
import static com.telnovex.stub.WebService.ok;

public class DiscoverTest extends AppTestCase {

	@Test
	public void discoverTabShowsTheSectionsAndEachRowOpensItsScreen() {
		// discoverTab runs the whole launch through splash and guide, so the checks start on the
		// main screen's 发现 tab.
		NewFound found = discoverTab();
		String screen = shown(found);
		for (String name : new String[] { "珠海圈", "同城活动", "身边爆料", "摄影圈", "附近", "添加圈子" }) {
			assertTrue(screen, screen.contains(name));
		}
		// open hands back the intent the tap started: the row's circle id and ShowType C, and an
		// empty userid because this test never logs in.
		Intent feed = open(found, "摄影圈");
		assertEquals(FoundActvity.class.getName(), feed.getComponent().getClassName());
		assertEquals("c1", feed.getStringExtra("Id"));
		assertEquals("C", feed.getStringExtra("ShowType"));
		assertEquals("", feed.getStringExtra("userid"));
		Intent map = open(found, "附近");
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getStringExtra("Items").contains("NearSort"));
		// With nobody logged in, 添加圈子 starts no screen and only toasts, so open returns null.
		assertNull(open(found, "添加圈子"));
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedRefreshesByPullingPagesByScrollingAndIsCachedForTheNextVisit() throws Exception {
		// Logging in first is what puts 1001 into the request paths asserted below.
		logInAsXiaoming();
		FoundActvity feed = feed("珠海圈");
		assertEquals(10, feedList().getAdapter().getCount());
		String screen = shown(feed);
		assertTrue(screen, screen.contains("今天天气真好") && screen.contains("小明") && screen.contains("香洲"));
		assertNotNull(last("/appdisclose/GetDataFront/zhCircle/0/10/1001/MyCircle"));

		// User oid1002 posts directly to the service, so the open feed shows it only after a
		// refresh.
		fromAnotherPhone("/appdisclose/SendMudTips/", "openid=oid1002&discode=bl&content=" + URLEncoder.encode("海边起风了", "UTF-8"));
		// A downward drag at the top reloads the first page: the new post becomes row 0 and the
		// count stays at 10.
		drag(FoundActvity.mPullListView, false);
		assertTrue(Device.texts(feedList().getChildAt(0)).contains("海边起风了"));
		assertEquals(10, feedList().getAdapter().getCount());
		// Reaching the end fetches the next page with GetDataNext and adds 3 rows (10 to 13). A
		// second scroll gets nothing back and toasts 没有数据了.
		scrollToEnd(FoundActvity.mPullListView);
		assertEquals(13, feedList().getAdapter().getCount());
		assertNotNull(last("/appdisclose/GetDataNext/zhCircle/4/10/1001/MyCircle"));
		scrollToEnd(FoundActvity.mPullListView);
		assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
		// The cache row's type joins the circle id and post type (zhCircle + MyCircle). Its JSON
		// holding the refreshed post shows the cache was rewritten after the pull.
		List<FoundCache> cached = FinalDb.create(feed, "ZhuHaiWeiShou", true, 3, null).findAllByWhere(FoundCache.class, "cachetype='zhCircleMyCircle'");
		assertTrue(cached.get(0).getJson().contains("海边起风了"));

		// Emptying the received list lets the check below prove that reopening the same intent
		// shows all 13 cached rows without sending GetDataFront.
		service.received.clear();
		Device.launch(FoundActvity.class, feed.getIntent());
		Device.pass(Duration.ofSeconds(1));
		assertEquals(13, feedList().getAdapter().getCount());
		assertNull(last("/appdisclose/GetDataFront/"));
	}

	@Test
	public void rowsPraiseOnceShareAndOpenTheirImages() {
		logInAsXiaoming();
		FoundActvity feed = feed("摄影圈");
		// feedRow only looks at rows currently laid out, so the post must be on the first screen.
		View row = feedRow("野狸岛拍的几张");
		assertTrue(Device.texts(row).contains("金币：5"));
		// The first praise raises the count to 1. The second is refused with a toast, so a user
		// praises a post once.
		row.findViewById(R.id.layout_praise).performClick();
		Device.settle();
		assertEquals("1", text(row, R.id.Praise));
		row.findViewById(R.id.layout_praise).performClick();
		Device.settle();
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

		// Sharing hands OnekeyShare a title built from the poster's name and the content.
		row.findViewById(R.id.layout_share).performClick();
		assertEquals("阿珍在珠海微助手上说:野狸岛拍的几张", OnekeyShare.lastShared.get("title"));
		ViewGroup images = (ViewGroup) row.findViewById(R.id.found_item_image);
		((ViewGroup) images.getChildAt(1)).getChildAt(0).performClick();
		Intent viewer = Device.nextStarted();
		assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(3, viewer.getIntExtra("image_index", -1));
	}

	@Test
	public void praiseNeedsALogin() {
		// Without a login the praise is refused in the app, and post 2 on the service still has no
		// praisers.
		FoundActvity feed = feed("摄影圈");
		feedRow("野狸岛拍的几张").findViewById(R.id.layout_praise).performClick();
		Device.settle();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, DiscoverRoutes.posts.get(2).praisers.size());
	}

	@Test
	public void ownRowsCanBeDeletedAndLeaveFeedAndTheStoredFeeds() {
		logInAsXiaoming();
		NewFound found = discoverTab();
		// Opening 珠海圈 first stores its page, so the deletion can be checked against that other
		// stored feed too.
		Device.launch(FoundActvity.class, open(found, "珠海圈"));
		Device.pass(Duration.ofSeconds(1));
		FoundActvity feed = Device.launch(FoundActvity.class, open(found, "摄影圈"));
		Device.pass(Duration.ofSeconds(1));
		// The delete button shows only on the logged-in user's own rows; this post is 阿珍's.
		assertEquals(View.GONE, feedRow("野狸岛拍的几张").findViewById(R.id.found_delete).getVisibility());
		feedRow("日月贝夜景").findViewById(R.id.found_delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(feed).contains("日月贝夜景"));
		// After the delete, 1 row is left in this feed and 11 posts on the service. The cached 珠海圈
		// list drops from 10 to 9 entries and keeps the rest.
		assertEquals(1, feedList().getAdapter().getCount());
		assertEquals(11, DiscoverRoutes.posts.size());
		String zhCircle = FinalDb.create(feed, "ZhuHaiWeiShou", true, 3, null).findAllByWhere(FoundCache.class, "cachetype='zhCircleMyCircle'").get(0).getJson();
		assertTrue(zhCircle, !zhCircle.contains("日月贝夜景") && zhCircle.contains("今天天气真好") && JSONArray.parseArray(zhCircle).size() == 9);
	}

	@Test
	public void postDetailShowsRepliesTakesANewOneAndHandsTheCountBack() {
		logInAsXiaoming();
		FoundActvity feed = feed("珠海圈");
		View row = feedRow("吉大新开了一家茶餐厅");
		// performItemClick needs the row's position among the list's children. The started intent
		// is kept so the result can be handed back later.
		int index = feedList().indexOfChild(row);
		feedList().performItemClick(row, index, 0);
		Intent open = Device.nextStarted();
		FoundinformationActivity detail = Device.launch(FoundinformationActivity.class, open);
		String screen = shown(detail);
		assertTrue(screen, screen.contains("好吃吗？") && screen.contains("阿珍") && screen.contains("2"));

		// An empty comment is refused before any request is sent.
		detail.findViewById(R.id.help_send).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.team_singlechat_id_expression).performClick();
		((EditText) detail.findViewById(R.id.help_input)).setText("我也去过");
		// add_tool's first child is the face grid; tapping its first face appends the code [smile]
		// to the input.
		ViewGroup faces = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.add_tool)).getChildAt(0);
		((ViewGroup) faces.getChildAt(0)).getChildAt(0).performClick();
		detail.findViewById(R.id.help_send).performClick();
		Device.settle();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The reply is stored on the service as the third reply of post 9, face code included, and
		// the count on screen becomes 3.
		assertEquals("我也去过[smile]", DiscoverRoutes.posts.get(9).replies.get(2).getString("Content"));
		assertEquals("3", text(detail, R.id.answer));

		// Back ends the detail with result code 301. Robolectric does not deliver results by
		// itself, so receiveResult passes the result to the feed, which updates the row's reply
		// count.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(301, shadowOf(detail).getResultCode());
		shadowOf(feed).receiveResult(open, 301, shadowOf(detail).getResultIntent());
		Device.settle();
		assertEquals("3", text(feedRow("吉大新开了一家茶餐厅"), R.id.answer));
	}

	@Test
	public void morePagesOfRepliesAddOnlyTheNewOnesAndKeepTheTotal() throws Exception {
		// Eleven replies, one more than the first page, so the detail first shows 10 while its
		// total reads 11.
		for (int i = 1; i <= 11; i++) {
			fromAnotherPhone("/appdisclose/PostReply/", "infoid=12&openid=oid1002&content=" + URLEncoder.encode("第" + i + "条", "UTF-8"));
		}
		// The detail screen is built from a FoundList extra alone, with no feed behind it.
		FoundList post = new FoundList();
		post.setId("12");
		post.setContent("今天天气真好");
		post.setImages(new ArrayList<String>());
		Intent open = new Intent().putExtra("foundlist", post);
		FoundinformationActivity detail = Device.launch(FoundinformationActivity.class, open);
		ViewGroup replies = (ViewGroup) detail.findViewById(R.id.found_review);
		assertEquals(10, replies.getChildCount());
		assertEquals("11", text(detail, R.id.answer));
		PullToRefreshScrollView scroller = (PullToRefreshScrollView) detail.findViewById(R.id.foundmaintion_refeshableview);
		// The scroll must sit at the bottom so the upward drag loads more replies. It adds only
		// the missing 第1条, and the total stays 11.
		scroller.getRefreshableView().scrollTo(0, 100000);
		drag(scroller, true);
		assertEquals(11, replies.getChildCount());
		assertTrue(Device.texts(replies).contains("第1条"));
		assertEquals("11", text(detail, R.id.answer));
		scroller.getRefreshableView().scrollTo(0, 100000);
		drag(scroller, true);
		assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(11, replies.getChildCount());
	}

	@Test
	public void joiningACircleOverHttpsFlipsTheRowAndMakesItAPostingTag() {
		logInAsXiaoming();
		NewFound found = discoverTab();
		CricleListActivity circles = Device.launch(CricleListActivity.class, open(found, "添加圈子"));
		ListView list = (ListView) circles.findViewById(R.id.listView1);
		// Row 2 of the circle list is 户外圈, not yet joined.
		TextView join = (TextView) list.getChildAt(2).findViewById(R.id.add);
		assertEquals("户外圈", text(list.getChildAt(2), R.id.cricle_name));
		assertEquals("我要加入", join.getText().toString());
		// Joining flips the label, records c3 for oid1001 on the service, and puts the circle
		// first in myCircleList ahead of the ADD entry.
		join.performClick();
		Device.settle();
		assertEquals("退        出", join.getText().toString());
		assertTrue(DiscoverRoutes.memberships.get("oid1001").contains("c3"));
		assertEquals("户外圈", NewFound.myCircleList.get(0).get("Name"));
		assertEquals("ADD", NewFound.myCircleList.get(1).get("ShowType"));
		circles.finish();
		// Pausing and resuming the tab's parent makes the tab redraw its rows from myCircleList.
		new Instrumentation().callActivityOnPause(found.getParent());
		new Instrumentation().callActivityOnResume(found.getParent());
		assertTrue(shown(found).contains("户外圈"));

		// The posting screen gets the 摄影圈 row's extras and offers the joined circle as a tag.
		Intent post = new Intent(found, BidActivity.class).putExtras(open(found, "摄影圈"));
		assertTrue(shown(Device.launch(BidActivity.class, post)).contains("户外圈"));

		// Tapping again leaves the circle: membership becomes empty and the list is back to its
		// single ADD entry.
		join.performClick();
		Device.settle();
		assertEquals("我要加入", join.getText().toString());
		assertTrue(DiscoverRoutes.memberships.get("oid1001").isEmpty());
		assertEquals(1, NewFound.myCircleList.size());
	}

	@Test
	public void aNewReplyIsNoticedInAnotherUsersFeedAndLeadsToMyReplies() throws Exception {
		logInAsXiaoming();
		feed("珠海圈");
		// Tapping a poster's head opens that user's own feed, here userid 1002.
		feedRow("九洲大道堵车了").findViewById(R.id.found_head).performClick();
		FoundActvity feed = Device.launch(FoundActvity.class, Device.nextStarted());
		assertEquals("1002", feed.getIntent().getStringExtra("userid"));
		// The feed polls new-reply counts for the logged-in user 1001. Waiting for the first poll
		// sets a baseline with no notice shown.
		Device.waitFor("first poll", () -> last("/appsystem/GetNewReplyMsgCount/1001") != null);
		assertFalse(shown(feed).contains("新回复"));

		fromAnotherPhone("/appdisclose/PostReply/", "infoid=12&openid=oid1002&content=ok");
		// Fifty seconds is enough for a later poll to see the new reply and show the banner.
		Device.pass(Duration.ofSeconds(50));
		String screen = shown(feed);
		assertTrue(screen, screen.contains("你有1信息有新回复"));
		// 查看 opens MyFoundActvity, which asks for MyNewReplyMsg both for all data and for
		// zhCircle.
		tap(feed.getWindow().getDecorView(), "查看");
		MyFoundActvity replies = Device.follow(MyFoundActvity.class);
		assertNotNull(last("/appdisclose/GetDataFront/GetAllData/0/15/1001/MyNewReplyMsg"));
		assertTrue(last("/appdisclose/GetDataFront/zhCircle/").path.endsWith("/1001/MyNewReplyMsg"));
		ListView list = ((PullToRefreshListView) replies.findViewById(R.id.pullToRefreshView_root)).getRefreshableView();
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(shown(replies).contains("今天天气真好"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = Device.nextStarted();
		assertEquals("12", ((FoundList) open.getSerializableExtra("foundlist")).getId());

		// Once the replies have been viewed, the next poll no longer reports them.
		Device.pass(Duration.ofSeconds(50));
		assertFalse(shown(feed).contains("新回复"));
	}

	/** Taps the discover row with the given name; the intent it started, or null. */
	private static Intent open(NewFound found, String name) {
		// tap settles first, so any start is recorded before nextStarted reads it; null when the
		// tap started nothing.
		tap(found.findViewById(R.id.newfound_content), name);
		return Device.nextStarted();
	}

	/** What another user's phone sends to the service. */
	private static void fromAnotherPhone(String path, String form) throws Exception {
		// Sent over plain HTTP outside the app. Unless the route answers with Result 1, the test
		// fails here.
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"Result\":1"));
	}

	@Test
	public void aFeedOpenedWithNoUserShowsItsPosts() {
		// No userid extra at all; the feed must still load the circle's posts.
		Intent open = new Intent().putExtra("Id", "c1").putExtra("Name", "摄影圈").putExtra("Posttype", "MyCircle");
		FoundActvity feed = Device.launch(FoundActvity.class, open);
		Device.pass(Duration.ofSeconds(1));
		assertTrue(shown(feed).contains("野狸岛拍的几张"));
	}

	@Test
	public void theFaceKeyDeletesTheFaceBeforeTheCursorWhole() {
		FoundList post = new FoundList();
		post.setId("12");
		post.setContent("今天天气真好");
		post.setImages(new ArrayList<String>());
		faceKeyDeletesTheFaceBeforeTheCursorWhole(Device.launch(FoundinformationActivity.class, new Intent().putExtra("foundlist", post)));
	}

	@Test
	public void rowsShowSixThumbnailsOfMoreImagesAndALoneImageWhateverItsName() {
		// Post 6 gets five more images. The check below finds three thumbnails in its second image
		// row, six in all.
		for (int i = 0; i < 5; i++) {
			DiscoverRoutes.posts.get(6).images.add("http://photo.example/upload/disclose/s3" + i + ".jpg");
		}
		List<String> lone = DiscoverRoutes.posts.get(2).images;
		// Post 2 is cut to one image with '@' and '*' in its name, which must still show alone at
		// wrap_content width.
		lone.subList(1, lone.size()).clear();
		lone.set(0, "http://photo.example/upload/disclose/s2@*.jpg");
		feed("摄影圈");
		ViewGroup images = (ViewGroup) feedRow("日月贝夜景").findViewById(R.id.found_item_image);
		assertEquals(3, ((ViewGroup) images.getChildAt(1)).getChildCount());
		ViewGroup one = (ViewGroup) feedRow("野狸岛拍的几张").findViewById(R.id.found_item_image);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, ((ViewGroup) one.getChildAt(0)).getChildAt(0).getLayoutParams().width);
	}

	@Test
	public void twoCirclesJoinedBeforeEitherReplyAreBothJoined() {
		logInAsXiaoming();
		CricleListActivity circles = Device.launch(CricleListActivity.class, open(discoverTab(), "添加圈子"));
		ListView list = (ListView) circles.findViewById(R.id.listView1);
		// The first join's dialog is dismissed with back before its reply arrives, then the second
		// join is sent. Both rows still flip, and myCircleList grows to 3.
		list.getChildAt(1).findViewById(R.id.add).performClick();
		ShadowDialog.getLatestDialog().onBackPressed();
		list.getChildAt(2).findViewById(R.id.add).performClick();
		Device.settle();
		assertEquals("退        出", text(list.getChildAt(1), R.id.add));
		assertEquals("退        出", text(list.getChildAt(2), R.id.add));
		assertEquals(3, NewFound.myCircleList.size());
	}

	@Test
	public void aRowOfAKindWithNoScreenOpensNothing() {
		// Init is answered with a single discover row of kind I, for which tapping starts no
		// screen.
		service.route("/appsystem/Init", r -> json(ok(new JSONObject().fluentPut("DisClose", "[[{\"Id\":\"i1\",\"Name\":\"简介\",\"ShowType\":\"I\"}],[]]"))));
		assertNull(open(discoverTab(), "简介"));
	}
}
