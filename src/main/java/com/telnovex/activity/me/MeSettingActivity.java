/*
 * Settings screen that links to feedback, disclaimer and about pages, turns push notifications on
 * or off, and logs the user out. The push switch state lives in the "push" preferences under
 * ispush, defaulting to on, and each change also registers or unregisters with XGPushManager. The
 * exit row is made visible only when the "login" preferences hold isLogin true. Tapping it resets
 * those preferences, rebuilds the main activity's slide menu if that activity exists, logs out of
 * QQ when a session is valid, and closes the screen.
 */
package com.telnovex.activity.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.tauth.Tencent;
import com.zcw.togglebutton.ToggleButton;
import com.telnovex.R;
import com.telnovex.SlideMenuMainActivity;
import com.telnovex.activity.help.HelpToolActivity;
import com.telnovex.activity.other.FeedbackActivity;
import com.telnovex.push.PullService;
import com.telnovex.updata.UpBean;

public class MeSettingActivity extends SherlockActivity implements View.OnClickListener{
	private LinearLayout feedback;
	private LinearLayout praise;
	private LinearLayout about;
	private LinearLayout exit;
	private LinearLayout disclaimer;
	private ToggleButton toggle;
	private Tencent mTencent;
	private UpBean upBean;
	private SharedPreferences preferences;
	private SharedPreferences ps;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("login",
				MODE_PRIVATE);
		ps = getSharedPreferences("push",
				MODE_PRIVATE);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		upBean = UpBean.getInstance();
		setContentView(R.layout.activity_setting);
		exit=(LinearLayout)findViewById(R.id.exit);
		getSupportActionBar().setIcon(R.drawable.navigationbar_backz_bule);
		ColorDrawable drawable = (ColorDrawable) this.getResources().getDrawable(R.color.greyishWhite);
		getSupportActionBar().setBackgroundDrawable(drawable);
		getSupportActionBar().setTitle("更多");
		getSupportActionBar().setHomeButtonEnabled(true);
		feedback=(LinearLayout)findViewById(R.id.me_feedback);
		praise=(LinearLayout)findViewById(R.id.me_praise);
		about=(LinearLayout)findViewById(R.id.me_about);
		toggle = (ToggleButton)findViewById(R.id.toglebutton);
		disclaimer=(LinearLayout) findViewById(R.id.disclaimert);
		feedback.setOnClickListener(this);
		praise.setOnClickListener(this);
		about.setOnClickListener(this);
		disclaimer.setOnClickListener(this);
		exit.setOnClickListener(this);
		this.getResources();
		this.getPackageName();
		ShareSDK.initSDK(this);

		// A missing ispush key reads as true, so push starts on until the user turns it off.
		if (ps.getBoolean("ispush", true)) {
			toggle.setToggleOn();
		} else {
			toggle.setToggleOff();
		}
		
		toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				Intent i = new Intent(); 
			 	i.setClass(MeSettingActivity.this, PullService.class);
				if (on) {
					// commit runs clear() before the put, so the "push" file keeps only ispush
					// after each toggle.
					SharedPreferences.Editor edit1 = ps.edit();
					edit1.putBoolean("ispush", true);
					edit1.clear();
					edit1.commit();
					XGPushManager.registerPush(MeSettingActivity.this);
				}else {
					SharedPreferences.Editor edit1 = ps.edit();
					edit1.putBoolean("ispush", false);
					edit1.clear();
					edit1.commit();
					XGPushManager.unregisterPush(MeSettingActivity.this);
				}
			}
		});
		// The exit row is only made visible here, never hidden, so its logged-out state comes from
		// the layout.
		if (preferences.getBoolean("isLogin", false)) {
			exit.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		// One bundle serves both web page cases; each case fills the URL, the title and the
		// "translate" value of right before starting HelpToolActivity.
		Bundle bundle=new Bundle();
		switch (v.getId()) {
		case R.id.me_feedback:
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.disclaimert:
			intent = new Intent(this, HelpToolActivity.class);
			bundle.putString("translate", "right");
			bundle.putString("Url","http://app.service.example/appsystem/Disclaimer");
			bundle.putString("Name", "免责声明");
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_end);
			break;
		case R.id.me_about:
			intent = new Intent(this, HelpToolActivity.class);
			bundle.putString("translate", "right");
			bundle.putString("Url","http://app.service.example/appsystem/AboutUs");
			bundle.putString("Name", "关于我们");
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_end);
			break;
		// Preferences are reset first, then the slide menu is rebuilt and QQ is logged out, then
		// the screen closes.
		case R.id.exit:// 单击退出
			setLogin();
			if (SlideMenuMainActivity.mainActivity != null) {
				SlideMenuMainActivity.mainActivity.addslideMenu();
			}
			if (mTencent.isSessionValid()) {
				mTencent.logout(MeSettingActivity.this);
			}
			MeSettingActivity.this.finish();
			break;
		default:
			break;
		}
	}
	// 退出后改变login用户信息的状态
	private void setLogin() {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("isLogin", false);
		edit.putString("openid", null);
		edit.putString("userid", null);
		edit.putString("usernick", null);
		edit.clear();
		edit.commit();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// The home icon closes the screen with the same slide-out animation as the login screen.
		case android.R.id.home:
			finish();
			overridePendingTransition(0, R.anim.push_right_in);
			break;

		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

}
