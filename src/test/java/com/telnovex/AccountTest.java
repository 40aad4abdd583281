package com.telnovex;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.telnovex.activity.help.HelpToolActivity;
import com.telnovex.activity.me.InformatiionModifyActivity;
import com.telnovex.activity.me.InformationActivity;
import com.telnovex.activity.me.LoginActivity;
import com.telnovex.activity.me.MeSettingActivity;
import com.telnovex.activity.me.RegistrateActivty;
import com.telnovex.activity.other.Area;
import com.telnovex.activity.other.FeedbackActivity;
import com.telnovex.bean.User;
import com.telnovex.host.Device;
import com.telnovex.stub.AccountRoutes;
import com.telnovex.stub.WebService;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

	@Test
	public void passwordLoginFromTheSideMenuHeaderShowsTheUserEverywhere() {
		SlideMenuMainActivity main = mainScreen();
		SlideMenuMainActivity.menu.toggle();
		main.findViewById(R.id.sildeMenu_head).performClick();
		Device.settle();
		Activity me = main.getLocalActivityManager().getActivity("Me");
		assertEquals("登陆/注册", text(me, R.id.mine_nick));
		me.findViewById(R.id.mine_user).performClick();
		LoginActivity login = Device.follow(LoginActivity.class);

		login.findViewById(R.id.login).performClick();
		assertEquals("密码或者账号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.ed_name, "xiaoming@example.com");
		type(login, R.id.ed_password, "000000");
		login.findViewById(R.id.login).performClick();
		Device.settle();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertTrue("the password goes over TLS", last("/appmember/Login").secure);

		type(login, R.id.ed_password, "123456");
		login.findViewById(R.id.login).performClick();
		Device.waitFor("login", login::isFinishing);
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertEquals("/appmember/GetData/oid1001", last("/appmember/").path);
		SharedPreferences prefs = login.getSharedPreferences("login", 0);
		assertTrue(prefs.getBoolean("isLogin", false));
		assertEquals("oid1001", prefs.getString("openid", null));
		assertEquals("小明", row(login, "1001").getNick());
		assertEquals("小明", text(main, R.id.sildeMenu_nickname));
		backTo(main);
		assertEquals("小明", text(me, R.id.mine_nick));
	}

	@Test
	public void qqAndWechatLoginCreateTheAccountOnlyOnTheFirstLogin() {
		LoginActivity login = Device.launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.login_qq).performClick();
		login.findViewById(R.id.login_weibo).performClick();
		Device.settle();
		assertFalse(login.isFinishing());
		assertNull(last("/appmember/OauthLogin"));

		Tencent.signedInAccount = new Tencent.Account("qq-7", "qq-token", "小Q", "女", "http://qq.example/7.png");
		login.findViewById(R.id.login_qq).performClick();
		Device.waitFor("QQ login", login::isFinishing);
		WebService.Request oauth = last("/appmember/OauthLogin");
		assertTrue(oauth.secure);
		assertEquals("QQ", oauth.form.get("loginType"));
		assertEquals("qq-7", oauth.form.get("loginUserId"));
		assertEquals("qq-token", oauth.form.get("loginAcctoken"));
		assertEquals("1", oauth.form.get("loginSex"));
		String qqUser = login.getSharedPreferences("login", 0).getString("userid", null);
		assertEquals("小Q", row(login, qqUser).getNick());
		assertEquals("http://qq.example/7.png", row(login, qqUser).getPhoto());

		int accounts = AccountRoutes.users.size();
		Wechat.signedInAccount = new PlatformDb("wx-token", "wx-9", "微微", "http://wx.example/9.png", "m");
		for (int i = 0; i < 2; i++) {
			login = Device.launch(LoginActivity.class, new Intent());
			login.findViewById(R.id.login_weibo).performClick();
			Device.waitFor("WeChat login", login::isFinishing);
		}
		oauth = last("/appmember/OauthLogin");
		assertEquals("WX", oauth.form.get("loginType"));
		assertEquals("0", oauth.form.get("loginSex"));
		assertEquals(accounts + 1, AccountRoutes.users.size());
		String wxUser = login.getSharedPreferences("login", 0).getString("userid", null);
		assertEquals("微微", row(login, wxUser).getNick());
		assertFalse(wxUser.equals(qqUser));
	}

	@Test
	public void registerFromTheLoginScreenChecksTheFormAndTheNewAccountLogsIn() {
		LoginActivity login = Device.launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.reginstrate).performClick();
		RegistrateActivty reg = Device.follow(RegistrateActivty.class);
		String[][] cases = { { "xiaohong", "小红", "abc", "abc", "无效邮箱" }, { "xiaohong@example.com", "", "abc", "abc", "昵称格式不对" },
				{ "xiaohong@example.com", "小红", "abc", "abd", "两次输入密码不匹配" },
				{ "xiaoming@example.com", "小红", "abc", "abc", "该邮箱已注册" } };
		for (String[] c : cases) {
			fill(reg, c);
			Device.settle();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		reg.findViewById(R.id.checkbox).performClick();
		assertFalse(reg.findViewById(R.id.register).isEnabled());
		reg.findViewById(R.id.checkbox).performClick();
		reg.findViewById(R.id.radiobutton2).performClick();
		fill(reg, new String[] { "xiaohong@example.com", "小红", "hong88", "hong88" });
		Device.waitFor("register", reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("app.newsportal.example", last("/appmember/Register").host);
		assertTrue(last("/appmember/Register").secure);

		logIn("xiaohong@example.com", "hong88");
		User user = row(reg, reg.getSharedPreferences("login", 0).getString("userid", null));
		assertEquals("小红", user.getNick());
		assertEquals("1", user.getSex());
	}

	@Test
	public void areaIsPickedFromTheRegistrationScreen() {
		RegistrateActivty reg = Device.launch(RegistrateActivty.class, new Intent());
		reg.findViewById(R.id.area).performClick();
		Intent intent = shadowOf(reg).getNextStartedActivityForResult().intent;
		Area area = Device.launch(Area.class, intent);
		ListView list = (ListView) area.findViewById(R.id.arealist);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("斗门区", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		assertTrue(area.isFinishing());
		assertEquals(102, shadowOf(area).getResultCode());
		Intent picked = shadowOf(area).getResultIntent();
		assertEquals("斗门区", picked.getStringExtra("name"));
		shadowOf(reg).receiveResult(intent, 102, picked);
		assertEquals("440403", ReflectionHelpers.getField(reg, "areanumber"));
	}

	@Test
	public void profileFromTheMeTabShowsTheUserAndChangesSexAndNick() {
		InformationActivity info = profile();
		String screen = shown(info);
		for (String text : new String[] { "xiaoming@example.com", "小明", "男", "13800000001" }) {
			assertTrue(screen, screen.contains(text));
		}

		info.findViewById(R.id.layout_sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Device.settle();
		assertEquals("女", text(info, R.id.sex));
		assertEquals("1", AccountRoutes.users.get("1001").getString("sex"));
		assertEquals("1", row(info, "1001").getSex());

		info.findViewById(R.id.layout_nick).performClick();
		Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("小明", intent.getStringExtra("nick"));
		InformatiionModifyActivity modify = Device.launch(InformatiionModifyActivity.class, intent);
		assertEquals("小明", text(modify, R.id.edit));
		type(modify, R.id.edit, "明仔");
		submit(modify);
		Device.waitFor("nick saved", modify::isFinishing);
		assertEquals("明仔", AccountRoutes.users.get("1001").getString("nick"));
		shadowOf(info).receiveResult(intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertEquals("明仔", text(info, R.id.nick));
		assertEquals("明仔", row(info, "1001").getNick());
	}

	@Test
	public void modifyChecksTheMobileAndShowsTheServiceRefusal() {
		logInAsXiaoming();
		Intent intent = new Intent().putExtra("mobi", "13800000001").putExtra("type", 2);
		InformatiionModifyActivity modify = Device.launch(InformatiionModifyActivity.class, intent);
		type(modify, R.id.edit, "1380000");
		submit(modify);
		assertEquals("手机号码必须为11个 数字", ShadowToast.getTextOfLatestToast());
		assertNull(last("/appmember/SetData"));

		modify = Device.launch(InformatiionModifyActivity.class, new Intent().putExtra("nick", "小明").putExtra("type", 1));
		type(modify, R.id.edit, "");
		submit(modify);
		Device.settle();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());
		assertEquals("小明", AccountRoutes.users.get("1001").getString("nick"));
	}

	@Test
	public void photoFromTheCameraOrTheGalleryIsCroppedAndUploaded() {
		InformationActivity info = profile();
		info.findViewById(R.id.layout_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(crop.getData().getPath(), new File(crop.getData().getPath()).getParent().endsWith("/zhwzs/photo"));

		info.findViewById(R.id.layout_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(picture, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Device.waitFor("upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		WebService.Request upload = last("/appmember/SavePhoto/");
		assertEquals("oid1001", upload.form.get("openid"));
		assertTrue(upload.files.get("file:head.jpg").length > 0);
		String photo = AccountRoutes.users.get("1001").getString("photo");
		assertEquals(photo, row(info, "1001").getPhoto());
		assertSame(cropped, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.head)).getDrawable()).getBitmap());
		backTo(SlideMenuMainActivity.mainActivity);
		ImageView head = (ImageView) SlideMenuMainActivity.mainActivity.getLocalActivityManager().getActivity("Me").findViewById(R.id.mine_head);
		Device.waitFor("the uploaded photo in the 我 tab", () -> {
			Bitmap shown = head.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) head.getDrawable()).getBitmap() : null;
			int middle = shown == null ? 0 : shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
			return Color.red(middle) > 200 && Color.blue(middle) < 60;
		});
	}

	@Test
	public void settingsSwitchPushAndOpenTheirPages() {
		MeSettingActivity setting = settings(mainScreen());
		assertFalse(shown(setting).contains("退出登录"));
		assertNotNull(XGPushManager.token);
		setting.findViewById(R.id.toglebutton).performClick();
		assertFalse(setting.getSharedPreferences("push", 0).getBoolean("ispush", true));
		assertNull(XGPushManager.token);
		setting.findViewById(R.id.toglebutton).performClick();
		assertTrue(setting.getSharedPreferences("push", 0).getBoolean("ispush", false));
		assertNotNull(XGPushManager.token);

		int[] rows = { R.id.disclaimert, R.id.me_about };
		String[][] pages = { { "免责声明", "Disclaimer" }, { "关于我们", "AboutUs" } };
		for (int i = 0; i < rows.length; i++) {
			setting.findViewById(rows[i]).performClick();
			Intent intent = Device.nextStarted();
			assertEquals(HelpToolActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(pages[i][0], intent.getStringExtra("Name"));
			assertEquals("http://app.service.example/appsystem/" + pages[i][1], intent.getStringExtra("Url"));
		}
	}

	@Test
	public void feedbackRefusesEmptyTextAndIsKept() {
		MeSettingActivity setting = Device.launch(MeSettingActivity.class, new Intent());
		setting.findViewById(R.id.me_feedback).performClick();
		FeedbackActivity feedback = Device.follow(FeedbackActivity.class);
		feedback.findViewById(R.id.feedback_send).performClick();
		assertEquals("提交内容不能为空", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_content, "   ");
		feedback.findViewById(R.id.feedback_send).performClick();
		Device.settle();
		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_content, "公交查询很好用");
		feedback.findViewById(R.id.feedback_send).performClick();
		Device.waitFor("feedback", feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("公交查询很好用"), AccountRoutes.feedback);
	}

	@Test
	public void logOutFromTheSettingsShowsLoginEverywhere() {
		SlideMenuMainActivity main = mainScreen();
		logInAsXiaoming();
		MeSettingActivity setting = settings(main);
		assertTrue(shown(setting).contains("退出登录"));
		setting.findViewById(R.id.exit).performClick();
		assertTrue(setting.isFinishing());
		assertFalse(setting.getSharedPreferences("login", 0).getBoolean("isLogin", true));
		assertEquals("登陆/注册", text(main, R.id.sildeMenu_nickname));
		backTo(main);
		assertEquals("登陆/注册", text(main.getLocalActivityManager().getActivity("Me"), R.id.mine_nick));
	}

	/** Logs in as 小明 and opens the profile from the header of the 我 tab. */
	private InformationActivity profile() {
		SlideMenuMainActivity main = mainScreen();
		logInAsXiaoming();
		main.findViewById(R.id.rbn_main_me).performClick();
		backTo(main);
		main.getLocalActivityManager().getActivity("Me").findViewById(R.id.mine_user).performClick();
		return Device.follow(InformationActivity.class);
	}

	private MeSettingActivity settings(SlideMenuMainActivity main) {
		main.findViewById(R.id.rbn_main_me).performClick();
		main.getLocalActivityManager().getActivity("Me").findViewById(R.id.mine_setting).performClick();
		return Device.follow(MeSettingActivity.class);
	}

	/** The main screen comes back to the front after another screen covered it, as when that screen finishes. */
	private static void backTo(Activity main) {
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		Device.settle();
	}

	private static void submit(InformatiionModifyActivity modify) {
		shadowOf(modify).clickMenuItem(R.id.bid);
	}

	private static void fill(RegistrateActivty reg, String[] values) {
		int[] ids = { R.id.name, R.id.nickname, R.id.password_0, R.id.password_1 };
		for (int i = 0; i < ids.length; i++) {
			type(reg, ids[i], values[i]);
		}
		reg.findViewById(R.id.register).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static User row(Activity activity, String userid) {
		List<User> rows = FinalDb.create(activity, "ZhuHaiWeiShou", true, 3, null).findAllByWhere(User.class, "userid=\"" + userid + "\"");
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	@Test
	public void aCancelledCameraShotIsNotCropped() {
		InformationActivity info = profile();
		info.findViewById(R.id.layout_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNotEquals("com.android.camera.action.CROP", shadowOf(info).getNextStartedActivityForResult().intent.getAction());
	}
}
