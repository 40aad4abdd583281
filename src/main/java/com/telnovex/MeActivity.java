/*
 * Shows the logged-in member's nickname and photo, or a login prompt with a default picture.
 * onResume rereads the login flag from preferences and the member row from the local FinalDb
 * database every time the screen shows, so changes made on other screens appear on return. The
 * member found there decides where the user tap leads: the profile screen with the member passed
 * along, or login.
 */
package com.telnovex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnovex.activity.me.InformationActivity;
import com.telnovex.activity.me.LoginActivity;
import com.telnovex.activity.me.MeSettingActivity;
import com.telnovex.bean.User;
import com.telnovex.utilt.URLUtil;
import com.telnovex.utilt.Util;
import com.telnovex.view.CircularImage;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

/**
 * 我：登录用户的头像与昵称，资料与设置入口
 */
public class MeActivity extends Activity implements View.OnClickListener {
	private CircularImage head;
	private TextView nick;
	/**
	 * Set by onResume. It is null when logged out, or when no database row matches the stored
	 * userid.
	 */
	private User member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		head = (CircularImage) findViewById(R.id.mine_head);
		nick = (TextView) findViewById(R.id.mine_nick);
		findViewById(R.id.mine_user).setOnClickListener(this);
		findViewById(R.id.mine_setting).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset first, so a logout since the last showing falls back to the login view.
		member = null;
		SharedPreferences preferences = getSharedPreferences(URLUtil.LOGIN_STATE, MODE_PRIVATE);
		if (preferences.getBoolean("isLogin", false)) {
			// Selects rows whose userid column equals the stored userid, with "-1" used when none
			// is stored. Only the first match is kept.
			List<User> users = FinalDb.create(this, "ZhuHaiWeiShou", true, Util.DATA_VERSION, null).findAllByWhere(User.class,
					"userid=\"" + preferences.getString("userid", "-1") + "\"");
			if (users.size() > 0) {
				member = users.get(0);
			}
		}
		if (member != null) {
			nick.setText(member.getNick());
			FinalBitmap.create(this).display(head, member.getPhoto());
		} else {
			nick.setText("登陆/注册");
			head.setImageResource(R.drawable.my_login2x);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_user:
			if (member != null) {
				// User is Serializable, so the whole record travels in the Intent extra.
				startActivity(new Intent(this, InformationActivity.class).putExtra("member", member));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.mine_setting:
			startActivity(new Intent(this, MeSettingActivity.class));
			break;
		}
	}
}
