/*
 * Shows the first-run guide. Tapping start clears the isFirstIn flag in first_pref, then either
 * hands result 506 back to a caller that started it for a result or opens the main slide-menu
 * screen, and closes.
 */
package com.telnovex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 首次运行的引导页
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.guide_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// commit() writes synchronously, so the flag is saved before this screen finishes.
		getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		// 主界面以 505 打开时回 506，欢迎页打开时进入主界面
		if (getCallingActivity() != null) {
			setResult(506);
		} else {
			startActivity(new Intent(this, SlideMenuMainActivity.class));
		}
		finish();
	}
}
