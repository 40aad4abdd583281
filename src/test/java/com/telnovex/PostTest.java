/*
 * Robolectric tests cover sending a post from BidActivity. BidActivity is started for result 101
 * from a list's "bid" menu (the Found feed or the help list) and sent with the same menu id. The
 * tests cover the optional place, adding photos from the album grid (ImageGridActivity) or the
 * camera, the six-photo limit, and the photo viewer that deletes draft photos or saves feed
 * photos. MediaProvider.picture puts pictures in device storage for the album to find. The draft's
 * photos live in BidActivity's static list, listView and addimg, which the grid, the viewer and
 * the tests read and change between screens. The feed reloads after the post is sent, so the new
 * post can be checked as its first row.
 */
package com.telnovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.telnovex.activity.found.FoundActvity;
import com.telnovex.activity.help.HelpedAcitvity;
import com.telnovex.activity.other.BidActivity;
import com.telnovex.activity.other.ViewPagerActivity;
import com.telnovex.host.Device;
import com.telnovex.host.MediaProvider;
import com.telnovex.pullrefresh.ui.PullToRefreshListView;
import com.telnovex.stub.WebService;
import com.telnovex.xiangce.ImageGridActivity;
import com.telnovex.xiangce.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostTest extends AppTestCase {

	@Test
	public void aTextPostFromAFeedWithThePlaceComesFirstInTheReloadedFeed() {
		logInAsXiaoming();
		FoundActvity feed = feed("身边爆料");
		Intent open = bidFrom(feed);
		BidActivity bid = Device.launch(BidActivity.class, open);
		String screen = shown(bid);
		// The feed's tag choices are shown, so a feed post needs no tag picked.
		assertTrue(screen, screen.contains("身边爆料") && screen.contains("珠海圈") && screen.contains("摄影圈"));
		// LocationClient reads this position. Tapping the address field fills it with the place's
		// name.
		LocationClient.devicePosition = new BDLocation(22.27, 113.57, "香洲区凤凰路");
		bid.findViewById(R.id.address).performClick();
		assertEquals("香洲区凤凰路", text(bid, R.id.address));
		((EditText) bid.findViewById(R.id.bid_content)).setText("凤凰路的木棉开了");
		send(bid);
		// Sending a text-only post finishes BidActivity once the service has answered, with result
		// code 101.
		Device.waitFor("posted", bid::isFinishing);
		assertEquals(101, shadowOf(bid).getResultCode());
		WebService.Request sent = last("/appdisclose/SendMudTips/");
		// The position's first value, 22.27, goes out as mapX and the second, 113.57, as mapY. The
		// title is built from the user's name.
		assertEquals("{openid=oid1001, discode=bl, title=小明在珠海微助手上说, content=凤凰路的木棉开了, address=香洲区凤凰路, mapY=113.57, mapX=22.27}",
				sent.form.toString());

		// Hands the feed the result the system would return. The feed reloads, so the new post is
		// its first row.
		shadowOf(feed).receiveResult(open, 101, null);
		Device.pass(Duration.ofSeconds(1));
		String first = Device.texts(feedList().getChildAt(0)).toString();
		assertTrue(first, first.contains("凤凰路的木棉开了") && first.contains("香洲区凤凰路"));
	}

	@Test
	public void twoAlbumPhotosAreUploadedWithThePostAndTheFeedShowsThem() throws Exception {
		// The screenshot lies in another folder, so the Camera album the grid opens on holds three
		// cells.
		MediaProvider.picture("Pictures/Screenshots/s1.png", Color.GRAY);
		File a = MediaProvider.picture("DCIM/Camera/a.jpg", Color.RED);
		MediaProvider.picture("DCIM/Camera/b.jpg", Color.GREEN);
		File c = MediaProvider.picture("DCIM/Camera/c.jpg", Color.BLUE);
		logInAsXiaoming();
		FoundActvity feed = feed("身边爆料");
		BidActivity bid = Device.launch(BidActivity.class, bidFrom(feed));
		Intent album = add(bid, 0);
		// add only peeked at the started intent, so it can still be taken here with its request
		// code.
		assertEquals(BidActivity.PHOTORESULT, shadowOf(bid).getNextStartedActivityForResult().requestCode);
		ImageGridActivity grid = Device.launch(ImageGridActivity.class, album);
		assertEquals("Camera", text(grid, R.id.xiangce_choose));
		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		assertEquals(3, cells.getAdapter().getCount());
		pick(cells, a);
		pick(cells, c);
		assertEquals("完成了2项", text(grid, R.id.image_count));
		grid.findViewById(R.id.xiangce_choose).performClick();
		ListView albums = (ListView) ((PopupWindow) ReflectionHelpers.getField(grid, "popupWindow")).getContentView().findViewById(R.id.poplist);
		// The album list offers both folders that hold pictures.
		assertEquals(2, albums.getAdapter().getCount());
		grid.findViewById(R.id.grid_cancel).performClick();
		assertTrue(grid.isFinishing());
		// The grid's own result code is passed back as the system would. Both picks reach
		// BidActivity.list.
		shadowOf(bid).receiveResult(album, shadowOf(grid).getResultCode(), null);
		assertEquals(2, BidActivity.list.size());

		((EditText) bid.findViewById(R.id.bid_content)).setText("情侣路拍的");
		send(bid);
		// With photos, BidActivity finishes at once. The upload goes on while the feed's title
		// shows the sending text, until the success toast restores the title.
		assertTrue(bid.isFinishing());
		assertEquals("发送中····", FoundActvity.bar.getTitle());
		Device.waitFor("upload", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("身边爆料", FoundActvity.bar.getTitle());
		WebService.Request sent = last("/appdisclose/SendMudTips/");
		assertEquals(2, sent.files.size());
		assertEquals("情侣路拍的", sent.form.get("content"));
		Device.pass(Duration.ofSeconds(1));
		View first = feedList().getChildAt(0);
		assertTrue(Device.texts(first).contains("情侣路拍的"));
		// The row's image area holds the two uploaded photos in its first child.
		assertEquals(2, ((ViewGroup) ((ViewGroup) first.findViewById(R.id.found_item_image)).getChildAt(0)).getChildCount());
		((ViewGroup) ((ViewGroup) first.findViewById(R.id.found_item_image)).getChildAt(0)).getChildAt(0).performClick();
		// The viewer opened from a feed photo offers no delete.
		assertFalse("a feed's photo is no draft's", shown(Device.follow(ViewPagerActivity.class)).contains("删除"));
	}

	@Test
	public void aHelpQuestionWithACameraPhotoIsSentFromTheHelpList() throws Exception {
		logInAsXiaoming();
		SlideMenuMainActivity main = mainScreen();
		main.findViewById(R.id.rbn_main_dudu).performClick();
		Device.settle();
		// The help list is reached through the "Dudu" tab's embedded activity.
		main.getLocalActivityManager().getActivity("Dudu").findViewById(R.id.dudu_help).performClick();
		HelpedAcitvity help = Device.follow(HelpedAcitvity.class);
		BidActivity bid = Device.launch(BidActivity.class, bidFrom(help));
		String screen = shown(bid);
		// Help posts offer their own tags, not the feed's circles.
		assertTrue(screen, screen.contains("生活") && screen.contains("交通") && !screen.contains("珠海圈"));
		tap(bid.findViewById(R.id.biaoqian), "生活");
		assertEquals("生活", text(bid, R.id.choose));
		Intent camera = add(bid, 1);
		// Item 1 of the add dialog starts the camera.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shoot(bid, camera);
		assertEquals(1, BidActivity.list.size());
		((EditText) bid.findViewById(R.id.bid_content)).setText("这张图里是哪条街？");
		send(bid);
		Device.waitFor("upload", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		WebService.Request sent = last("/apphelppage/SendMudTips/");
		// The tag "生活" is sent as the discode "life".
		assertEquals("life", sent.form.get("discode"));
		assertEquals(1, sent.files.size());
		// The help list is refreshed by dragging, so the sent question shows first.
		drag(help.findViewById(R.id.pullToRefreshView_root), false);
		View first = ((PullToRefreshListView) help.findViewById(R.id.pullToRefreshView_root)).getRefreshableView().getChildAt(0);
		assertTrue(Device.texts(first).contains("这张图里是哪条街？"));
		assertEquals(1, ((ViewGroup) ((ViewGroup) first.findViewById(R.id.help_item_image)).getChildAt(0)).getChildCount());
	}

	@Test
	public void theViewerSwipesThroughAFeedsImagesAndSavesOneUnderZhwzsPic() throws Exception {
		feed("摄影圈");
		View row = feedRow("野狸岛拍的几张");
		((ViewGroup) ((ViewGroup) row.findViewById(R.id.found_item_image)).getChildAt(0)).getChildAt(1).performClick();
		ViewPagerActivity viewer = Device.follow(ViewPagerActivity.class);
		assertEquals("2/4", text(viewer, R.id.indicator));
		assertFalse(shown(viewer).contains("删除"));
		swipe(ViewPagerActivity.mViewPager);
		assertEquals("3/4", text(viewer, R.id.indicator));
		// The viewer saves the shown photo under zhwzs/pic on external storage.
		File saved = new File(Environment.getExternalStorageDirectory(), "zhwzs/pic/s2c.jpg");
		longPress(ViewPagerActivity.mViewPager);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("成功保存至" + saved.getParent(), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.length() > 0);
		// Saving the same photo again does not rewrite it. The toast says it is already there.
		longPress(ViewPagerActivity.mViewPager);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("已经保存" + saved.getParent(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sixPhotosAtMostWhichTheViewerOrTheCrossRemoveAgain() throws Exception {
		File[] pictures = new File[7];
		for (int i = 0; i < 7; i++) {
			// Seven pictures, each a different shade (red 0, 30, …, 180), so every file is
			// distinct.
			pictures[i] = MediaProvider.picture("DCIM/Camera/p" + i + ".jpg", Color.rgb(30 * i, 0, 0));
		}
		BidActivity bid = Device.launch(BidActivity.class, bidFrom(feed("身边爆料")));
		Intent album = add(bid, 0);
		ImageGridActivity grid = Device.launch(ImageGridActivity.class, album);
		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		for (File picture : pictures) {
			// The seventh pick is refused with a toast, and the count stays at 6.
			pick(cells, picture);
		}
		assertEquals("最多只能上传6张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成了6项", text(grid, R.id.image_count));
		grid.findViewById(R.id.grid_cancel).performClick();
		shadowOf(bid).receiveResult(album, shadowOf(grid).getResultCode(), null);
		assertEquals(6, BidActivity.list.size());
		// With six photos, the add button is taken out of the photo area.
		assertEquals(null, BidActivity.addimg.getParent());

		// Tapping the second draft photo opens the viewer at 2 of 6, with delete offered.
		BidActivity.listView.get(1).findViewById(R.id.iamgecom).performClick();
		ViewPagerActivity viewer = Device.follow(ViewPagerActivity.class);
		assertEquals("2/6", text(viewer, R.id.indicator));
		assertTrue(shown(viewer).contains("删除"));
		File second = BidActivity.list.get(1);
		shadowOf(viewer).clickMenuItem(R.id.delete);
		assertEquals("2/5", text(viewer, R.id.indicator));
		assertFalse(BidActivity.list.contains(second));
		// Five photos plus the returned add button make six views: a full row of 4 and a second
		// row of 2.
		assertEquals("[4, 2]", rows(bid));
		BidActivity.listView.get(0).findViewById(R.id.iamgeremove).performClick();
		assertEquals(4, BidActivity.list.size());
		// The cross on the first photo leaves 4 photos plus the add button: 4 and 1.
		assertEquals("[4, 1]", rows(bid));
	}

	@Test
	public void sendingNeedsALoginSomethingToSendAndTheServicesConsent() {
		Intent open = bidFrom(feed("身边爆料"));
		BidActivity bid = Device.launch(BidActivity.class, open);
		((EditText) bid.findViewById(R.id.bid_content)).setText("有人吗");
		send(bid);
		// Sending logged out asks whether to log in.
		assertEquals("是否马上登陆？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		logInAsXiaoming();
		// A fresh BidActivity is launched after logging in, from the same intent.
		bid = Device.launch(BidActivity.class, open);
		send(bid);
		// With no text and no tag, the send is refused with a toast before any request.
		assertEquals("爆料内容或者选择标签不能为空", ShadowToast.getTextOfLatestToast());
		bid.getSharedPreferences("login", 0).edit().putString("openid", "oid999").commit();
		((EditText) bid.findViewById(R.id.bid_content)).setText("有人吗");
		send(bid);
		Device.settle();
		// The service rejects the unknown openid. The user is told to log in and asked again, and
		// the draft stays open.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("是否登陆？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(bid.isFinishing());
	}

	/** Rows of the photo area: how many views each holds (photos and the add button). */
	private static String rows(BidActivity bid) {
		ViewGroup area = (ViewGroup) bid.findViewById(R.id.imagelayout);
		// Counts only the first two rows, enough for up to eight views at four per row.
		return "[" + ((ViewGroup) area.getChildAt(0)).getChildCount() + ", " + ((ViewGroup) area.getChildAt(1)).getChildCount() + "]";
	}

	/** A finger swipes the pager from right to left. */
	private static void swipe(View pager) {
		long t = SystemClock.uptimeMillis();
		// The finger starts at 90% of the width and moves left by 20% every 20 ms: 0.7, 0.5, 0.3
		// and 0.1 of the width.
		float y = pager.getHeight() / 2f, w = pager.getWidth();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 4; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - 0.2f * i), y, 0));
		}
		// It lifts just left of 10% after 100 ms, a fast left fling that moves the pager forward
		// by one page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f - 1, y, 0));
		Device.pass(Duration.ofSeconds(1));
	}

	/** A finger rests on the pager's shown photo (once it has loaded) until the long press. */
	private static void longPress(ViewPager pager) {
		ViewGroup page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page on screen is the child whose left edge equals the current item times the
			// pager's width.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				page = (ViewGroup) pager.getChildAt(i);
			}
		}
		// The page's second child is the photo view. Its drawable is set only once the image has
		// loaded.
		ImageView photo = (ImageView) page.getChildAt(1);
		Device.waitFor("photo", () -> photo.getDrawable() != null);
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		// The finger is held a whole second, longer than the long-press delay, before it is lifted
		// at the same spot.
		Device.pass(Duration.ofSeconds(1));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
	}

	/** The list's 发布 menu: the intent it started for result 101. */
	private static Intent bidFrom(Activity list) {
		shadowOf(list).clickMenuItem(R.id.bid);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		// Both lists start BidActivity for request code 101, which the tests later return as the
		// result.
		assertEquals(101, started.requestCode);
		return started.intent;
	}

	/** Taps the add-photo button and the dialog's item (0 相册, 1 照相); the intent started for result. */
	private static Intent add(BidActivity bid, int item) {
		BidActivity.addimg.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Peeks, so the started intent is left for a later getNextStartedActivityForResult.
		return shadowOf(bid).peekNextStartedActivityForResult().intent;
	}

	/** The camera app: writes its photo where EXTRA_OUTPUT (a media store uri once the intent left the app) points, and returns. */
	private static void shoot(BidActivity bid, Intent camera) throws Exception {
		// Looks up the file path behind the EXTRA_OUTPUT uri through the media store's DATA
		// column.
		Cursor row = bid.getContentResolver().query((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		row.moveToFirst();
		try (OutputStream out = new FileOutputStream(row.getString(0))) {
			MediaProvider.jpeg(out, Color.YELLOW);
		}
		row.close();
		// Returns RESULT_OK with no data, as a camera that wrote to EXTRA_OUTPUT does.
		shadowOf(bid).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private static void pick(GridView cells, File picture) {
		for (int i = 0; i < cells.getAdapter().getCount(); i++) {
			// Finds the cell by the picture's path and taps its image. A picture the grid does not
			// list fails the test.
			if (((ImageItem) cells.getAdapter().getItem(i)).imagePath.equals(picture.getPath())) {
				cells.getChildAt(i).findViewById(R.id.xiangce_image).performClick();
				Device.settle();
				return;
			}
		}
		throw new AssertionError("no " + picture);
	}

	private static void send(BidActivity bid) {
		// BidActivity's send shares the menu id the lists use for opening it.
		shadowOf(bid).clickMenuItem(R.id.bid);
	}

	@Test
	public void backWhileEditingAsksBeforeDiscarding() {
		BidActivity bid = Device.launch(BidActivity.class, bidFrom(feed("身边爆料")));
		bid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is pressed down and released. It only asks, so BidActivity stays open.
		bid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(bid.isFinishing());
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否放弃编辑？", shadowOf(tip).getMessage());
		// The dialog's negative button discards the draft and finishes.
		tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.settle();
		assertTrue(bid.isFinishing());
		// Discarding clears the static photo list.
		assertNull(BidActivity.list);
	}

	@Test
	public void theAlbumOfADeviceWithoutPicturesOpensEmpty() {
		BidActivity bid = Device.launch(BidActivity.class, bidFrom(feed("身边爆料")));
		ImageGridActivity grid = Device.launch(ImageGridActivity.class, add(bid, 0));
		// With no pictures stored, the album grid opens with no cells.
		assertEquals(0, ((GridView) grid.findViewById(R.id.gridview)).getAdapter().getCount());
	}
}
