/*
 * Robolectric tests of the shake-for-food screen, the nearby map with its markers and filter,
 * screens opened from clicked push notifications, the update download, and the end of new-reply
 * polling. Device hardware is driven through shadows: an accelerometer added to the sensor
 * manager, media players whose sound lasts 500 ms, the vibrator, and a device position set on
 * LocationClient before the map opens. Map checks read markers from the static
 * MapActivity.mBaiduMap and read the card from the map's popupWindow field by reflection.
 * startAgain() relaunches the app to see where a clicked notification leads.
 */
package com.telnovex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.Marker;
import com.telnovex.activity.activity.ActivityInfoActivity;
import com.telnovex.activity.found.FoundActvity;
import com.telnovex.activity.found.FoundinformationActivity;
import com.telnovex.activity.help.HelpToolActivity;
import com.telnovex.activity.news.HomeInfomation;
import com.telnovex.activity.other.BidActivity;
import com.telnovex.baidu.MapActivity;
import com.telnovex.bean.ActivityList;
import com.telnovex.bean.FoundList;
import com.telnovex.host.Device;
import com.telnovex.push.PullService;
import com.telnovex.stub.DiscoverRoutes;
import com.telnovex.stub.MiscRoutes;
import com.telnovex.stub.SystemRoutes;
import com.telnovex.updata.UpdataAcitivity;
import com.telnovex.yaoyiyao.MainActivity;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MiscTest extends AppTestCase {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void shakeShowsAnotherFoodTipWhoseTitleOpensIt() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the screen opens so the screen can register its
		// listener on it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		// Every sound reports a 500 ms length, and each player created is collected for checking.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		SlideMenuMainActivity main = mainScreen();
		SlideMenuMainActivity.menu.toggle();
		tap(main.findViewById(R.id.sildeMenu_content), "摇一摇吃饭");
		MainActivity shake = Device.follow(MainActivity.class);
		TextView title = (TextView) shake.findViewById(R.id.foodcontent);
		String first = title.getText().toString();
		assertTrue(first, MiscRoutes.tips.stream().anyMatch(t -> t.getString("title").equals(first)));

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// A reading of about gravity alone does not vibrate.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0.5f, 0.3f, 9.8f }).setTimestamp(1).build());
		assertNull("holding the phone still is no shake", shadowOf(vibrator).getPattern());
		// A strong reading counts as a shake: the vibrator runs its pattern, the shake sound
		// starts and the listener is removed while the sound plays.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 18f, 12f, 9.8f }).setTimestamp(2).build());
		assertArrayEquals(new long[] { 500, 200, 500, 200 }, shadowOf(vibrator).getPattern());
		assertEquals(1, sounds.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
		assertEquals(R.raw.yaoyiyao, sounds.get(0).getSourceResId());
		assertFalse("no new shakes while it plays", shadowOf(sensors).hasListener(ReflectionHelpers.getField(shake, "mShakeListener")));
		// The tip does not change at once.
		Device.settle();
		assertEquals(first, title.getText().toString());

		// After two seconds, past the 500 ms sound, a different tip shows and the listener is
		// back.
		Device.pass(Duration.ofSeconds(2));
		String second = title.getText().toString();
		assertNotEquals(first, second);
		assertTrue(shadowOf(sensors).hasListener(ReflectionHelpers.getField(shake, "mShakeListener")));
		// Tapping the title opens the tip as news with its id, navType A03 and its title.
		title.performClick();
		Intent open = Device.nextStarted();
		assertEquals(HomeInfomation.class.getName(), open.getComponent().getClassName());
		assertEquals(MiscRoutes.tips.stream().filter(t -> t.getString("title").equals(second)).findFirst().get().getString("id"),
				open.getStringExtra("id"));
		assertEquals("A03", open.getStringExtra("navType"));
		assertEquals(second, open.getStringExtra("Htitle"));
	}

	@Test
	public void mapPutsNearbyPostsAndEventsAsMarkersAndATappedOneOpensThePostOrTheEvent() {
		MapActivity map = openMap(22.2710, 113.5767);
		// The query carries the position printed as doubles, so 22.2710 becomes 22.271, then
		// distance and 100.
		assertTrue(service.received.stream().anyMatch(r -> r.path.equals("/appnear/GetDataMap/all/22.271/113.5767/distance/100")));
		assertEquals(List.of("10", "1", "11", "13"), markerIds());

		Marker post = MapActivity.mBaiduMap.getMarkers().get(0);
		// Tapping a marker centers the map on it and fills the card.
		MapActivity.mBaiduMap.getOnMarkerClickListener().onMarkerClick(post);
		Device.settle();
		assertEquals(post.getPosition(), MapActivity.mBaiduMap.getMapStatus().target);
		String card = Device.texts(popup(map).getContentView()).toString();
		assertTrue(card, card.contains("小明") && card.contains("吉大新开了一家茶餐厅"));
		// Opening the post leaves the card showing; only its close button hides it.
		popup(map).getContentView().findViewById(R.id.markeview_open).performClick();
		Intent open = Device.nextStarted();
		assertEquals(FoundinformationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("10", ((FoundList) open.getSerializableExtra("foundlist")).getId());
		String detail = shown(Device.launch(FoundinformationActivity.class, open));
		assertTrue(detail, detail.contains("吉大新开了一家茶餐厅") && detail.contains("好吃吗？") && detail.contains("还不错"));
		assertTrue(popup(map).isShowing());
		popup(map).getContentView().findViewById(R.id.markeview_close).performClick();
		assertFalse(popup(map).isShowing());

		// The second marker is an event, and its card opens the event page.
		MapActivity.mBaiduMap.getOnMarkerClickListener().onMarkerClick(MapActivity.mBaiduMap.getMarkers().get(1));
		Device.settle();
		card = Device.texts(popup(map).getContentView()).toString();
		assertTrue(card, card.contains("情侣路海滨徒步") && card.contains("户外") && card.contains("36个人想去"));
		popup(map).getContentView().findViewById(R.id.markeview_open).performClick();
		open = Device.nextStarted();
		assertEquals(ActivityInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", ((ActivityList) open.getSerializableExtra("ActivityList")).getId());
		detail = shown(Device.launch(ActivityInfoActivity.class, open));
		assertTrue(detail, detail.contains("情侣路海滨徒步") && detail.contains("好的，报名了"));
	}

	@Test
	public void aPostSentWithItsPlaceShowsOnTheMapWhereItWasSent() {
		logInAsXiaoming();
		FoundActvity feed = feed("身边爆料");
		shadowOf(feed).clickMenuItem(R.id.bid);
		BidActivity bid = Device.launch(BidActivity.class, shadowOf(feed).getNextStartedActivityForResult().intent);
		// The place is taken when the address button is tapped, before posting.
		LocationClient.devicePosition = new BDLocation(22.2650, 113.5650, "香洲区凤凰路");
		bid.findViewById(R.id.address).performClick();
		((EditText) bid.findViewById(R.id.bid_content)).setText("凤凰路的木棉开了");
		shadowOf(bid).clickMenuItem(R.id.bid);
		Device.waitFor("posted", bid::isFinishing);

		openMap(22.2710, 113.5767);
		// The third marker is the new post, the last in the route's post list, placed where it was
		// sent.
		Marker sent = MapActivity.mBaiduMap.getMarkers().get(2);
		assertEquals(String.valueOf(DiscoverRoutes.posts.get(DiscoverRoutes.posts.size() - 1).id), sent.getExtraInfo().getString("id"));
		// The doubles print without trailing zeros, so 22.2650 reads 22.265.
		assertEquals("22.265,113.565", sent.getPosition().latitude + "," + sent.getPosition().longitude);
	}

	@Test
	public void mapFilterChangesKindAndSortAndCancelKeepsTheEarlierChoice() {
		MapActivity map = openMap(22.2710, 113.5767);
		map.findViewById(R.id.head_menu).performClick();
		tapLabel(map, R.id.nearItems, "活动");
		tapLabel(map, R.id.nearSort, "最新发布");
		// Cancel drops both choices made in the popup.
		popup(map).getContentView().findViewById(R.id.activity_cancal).performClick();

		map.findViewById(R.id.head_menu).performClick();
		// Only the kind changes, to posts, which leaves markers 10 and 11.
		tapLabel(map, R.id.nearItems, "爆料");
		popup(map).getContentView().findViewById(R.id.activity_sub).performClick();
		Device.settle();
		assertEquals(List.of("10", "11"), markerIds());

		map.findViewById(R.id.head_menu).performClick();
		// Newest first keeps the posts-only kind from the last confirm and swaps the two.
		tapLabel(map, R.id.nearSort, "最新发布");
		popup(map).getContentView().findViewById(R.id.activity_sub).performClick();
		Device.settle();
		assertEquals(List.of("11", "10"), markerIds());
	}

	@Test
	public void mapFarFromEverythingSaysSo() {
		// A position far from every item gives the no-data toast and no markers.
		openMap(39.9042, 116.4074);
		assertEquals("抱歉，无数据", ShadowToast.getTextOfLatestToast());
		assertTrue(MapActivity.mBaiduMap.getMarkers().isEmpty());
	}

	@Test
	public void pushedNewsOpensFromTheMainScreenAndSharesFromThere() {
		mainScreen();
		// The clicked notification is read when the app starts again; InfoType 1 opens a news page
		// by id and navType.
		XGPushManager.clicked = new XGPushClickedResult("珠海微助手", "新闻", "{\"InfoType\":1,\"id\":\"n7\",\"navType\":\"City\"}");
		Intent open = startAgain();
		assertEquals(HomeInfomation.class.getName(), open.getComponent().getClassName());
		assertEquals("n7", open.getStringExtra("id"));
		assertEquals("City", open.getStringExtra("navType"));

		// InfoType 2 opens the page at infoUrl, titled by TypeName.
		XGPushManager.clicked = new XGPushClickedResult("珠海微助手", "专题", "{\"InfoType\":2,\"image\":\"http://photo.example/topic.png\",\"TypeName\":\"专题\",\"infoUrl\":\"http://app.example/topic/9\"}");
		open = startAgain();
		assertEquals("专题", open.getStringExtra("Htitle"));
		HomeInfomation page = Device.launch(HomeInfomation.class, open);
		WebView web = (WebView) page.findViewById(R.id.webView1);
		assertEquals("http://app.example/topic/9", shadowOf(web).getLastLoadedUrl());
		// Finishing the page load must not raise the request-failed toast.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://app.example/topic/9");
		Device.settle();
		assertNotEquals("请求失败", ShadowToast.getTextOfLatestToast());
		// Sharing uses the page URL, the pushed image and the notification title as text.
		shadowOf(page).clickMenuItem(R.id.share);
		Device.settle();
		assertEquals("http://app.example/topic/9", OnekeyShare.lastShared.get("url"));
		assertEquals("http://photo.example/topic.png", OnekeyShare.lastShared.get("imageUrl"));
		assertEquals("珠海微助手", OnekeyShare.lastShared.get("text"));
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushedToolOpensTheHelpPageItNames() {
		XGPushManager.clicked = new XGPushClickedResult("小嘟", "天气", "{\"translate\":\"down\",\"Url\":\"http://app.helpdesk.example/page/weather\",\"Name\":\"天气预报\"}");
		// Launched with no extras, the tool screen takes its URL and name from the clicked
		// notification.
		HelpToolActivity tool = Device.launch(HelpToolActivity.class, new Intent(app, HelpToolActivity.class));
		assertEquals("天气预报", tool.getSupportActionBar().getTitle());
		assertEquals("http://app.helpdesk.example/page/weather", shadowOf((WebView) tool.findViewById(R.id.help_webView)).getLastLoadedUrl());
	}

	@Test
	public void newVersionIsOfferedOnTheHomeTabDownloadedAndHandedToTheInstaller() throws Exception {
		mainScreen();
		// There is no dialog while the server version is not newer.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Raising the server version makes the next start offer the update.
		SystemRoutes.versions.put("version_app", "1.1");
		startAgain();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否马上更新？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.settle();
		UpdataAcitivity update = Device.follow(UpdataAcitivity.class);
		// The download runs until the screen finishes itself at 100%. The install intent then
		// opens the saved file as a package holding exactly the served bytes.
		Device.waitFor("the download", update::isFinishing);
		assertEquals("正在下载 100%", text(update, R.id.updata_state));
		Intent install = Device.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(MiscRoutes.apk(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	/** Starts the app again from its icon (as a notification tap does) and returns what the main screen started. */
	private Intent startAgain() {
		Device.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		// The two-second waits let the splash move on to the main screen, and the main screen
		// start the next screen.
		Device.pass(Duration.ofSeconds(2));
		Device.follow(SlideMenuMainActivity.class);
		Device.pass(Duration.ofSeconds(2));
		return Device.nextStarted();
	}

	/** Opens the map as the discover row with ShowType N does, at the given device position. */
	private MapActivity openMap(double lat, double lng) {
		// The device position is set before launch so that the map's first query uses it.
		LocationClient.devicePosition = new BDLocation(lat, lng, "珠海市香洲区");
		// Extras as the discover row passes them for the nearby entry.
		Bundle extras = new Bundle();
		extras.putString("Id", "near");
		extras.putString("Name", "附近");
		extras.putString("Type", "DisClose");
		extras.putString("Items", MiscRoutes.nearFilters().toJSONString());
		extras.putString("Open", "1");
		extras.putString("OpenExtUser", "[]");
		extras.putString("Posttype", "MyCircle");
		extras.putString("userid", "");
		return Device.launch(MapActivity.class, new Intent(app, MapActivity.class).putExtras(extras));
	}

	private static List<String> markerIds() {
		// Ids from each marker's extra info, in the map's marker order.
		List<String> ids = new ArrayList<>();
		for (Marker m : MapActivity.mBaiduMap.getMarkers()) {
			ids.add(m.getExtraInfo().getString("id"));
		}
		return ids;
	}

	private static PopupWindow popup(MapActivity map) {
		// Read by reflection; the map shows both the marker card and the filter in this one popup.
		return ReflectionHelpers.getField(map, "popupWindow");
	}

	private static void tapLabel(MapActivity map, int group, String name) {
		// Taps the named label within one group of the popup, kind or sort.
		tap(popup(map).getContentView().findViewById(group), name);
	}

	@Test
	public void theShakeSoundIsReleasedOnceItHasPlayed() {
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		MainActivity shake = Device.launch(MainActivity.class, new Intent(app, MainActivity.class));
		// The tap plays the sound; two seconds later its player is in the END state, released
		// after playing.
		tap(shake.getWindow().getDecorView(), "摇一摇");
		Device.pass(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());
	}

	@Test
	public void newReplyPollingEndsWhenThePushServiceIsStoppedOrDestroyed() {
		// Runs twice, stopping through stopAction once and destroying once; after each, no poll
		// may follow.
		for (int i = 0; i < 2; i++) {
			ServiceController<PullService> pull = Robolectric.buildService(PullService.class).create().startCommand(0, 1);
			((PullService.PushBinder) pull.get().onBind(null)).start();
			Device.waitFor("a poll", () -> last("/appsystem/GetNewReplyMsgCount/") != null);
			if (i == 0) {
				PullService.stopAction(app);
				// stopAction starts the service with a stop intent, and delivering that intent as
				// the second command ends the polling.
				pull.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
			} else {
				pull.destroy();
			}
			// Requests are cleared, then 50 seconds pass without any to the new-reply count.
			service.received.clear();
			Device.pass(Duration.ofSeconds(50));
			assertNull(last("/appsystem/GetNewReplyMsgCount/"));
		}
	}
}
