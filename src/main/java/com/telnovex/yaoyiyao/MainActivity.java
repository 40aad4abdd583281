/*
 * Shows one random food item fetched from a server at start, and again after each shake or a call
 * to linshi. Each successful fetch replaces the shared map with the first entry of the response's
 * contents array. It then loads that entry's picture into foodimg and its title into foodcontent,
 * and tapping the title opens HomeInfomation for that item. A shake stops the ShakeListener, plays
 * a sound and vibrates; two seconds later it sends the request and restarts listening unless the
 * activity is gone.
 */
package com.telnovex.yaoyiyao;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.R;
import com.telnovex.activity.news.HomeInfomation;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MainActivity extends SherlockActivity {
	Vibrator mVibrator;
	ShakeListener mShakeListener = null;
	ImageView foodimg;
	/**
	 * Latest item from the server; it starts empty, so a tap on the title does nothing until a
	 * fetch has succeeded.
	 */
	private Map<String, Object> map;
	TextView foodcontent;
	private FinalBitmap fb;
	private FinalHttp fh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fb = FinalBitmap.create(this);
		fh = new FinalHttp();
		setContentView(R.layout.activity_yaoyiyao);
		map = new HashMap<String, Object>();
		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);// 振动
		foodimg = (ImageView) findViewById(R.id.foodimg);
		foodcontent = (TextView) findViewById(R.id.foodcontent);
		getSupportActionBar().setIcon(R.drawable.navigationbar_backz_bule);
		ColorDrawable colorDrawable = (ColorDrawable) getResources()
				.getDrawable(R.color.greyishWhite);
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		getSupportActionBar().setTitle("天天摇吃");
		getSupportActionBar().setHomeButtonEnabled(true);
		foodcontent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the item id and title along with the fixed navType A03.
				if (map != null && map.size() > 0) {
					Intent i = new Intent(MainActivity.this,
							HomeInfomation.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", (String) map.get("id"));
					bundle.putString("navType", "A03");
					bundle.putString("Htitle", (String) map.get("title"));
					i.putExtras(bundle);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_end);
				}
			}
		});
		// Posted with no delay, this first fetch still runs only after onCreate returns, by which
		// time mShakeListener below has been created, so starting it here does not meet a null
		// field.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				fh.get("http://app.foodshake.example/appinfopage/GetFoodRandInfo",
						new AjaxCallBack<String>() {
							public void onSuccess(String t) {
								super.onSuccess(t);
								JSONObject result = Util.GetJsonObject(t);
								if (result != null) {
									// Only a Result of "1" counts as success; data holds a JSON
									// string, and its contents field is parsed again as an array.
									if (result.getString("Result").equals("1")) {
										JSONObject jsonObject = JSON
												.parseObject(result
														.getString("data"));
										JSONArray contents = JSON
												.parseArray(jsonObject
														.getString("contents"));
										// Only the first entry of contents is shown; an empty
										// array gives no item.
										map = getItem(contents, 0);
										if (map != null && map.size() > 0) {
											fb.display(foodimg,
													(String) map.get("picUrls"));
											foodcontent.setText((String) map.get("title"));
										}
									}
								}
							}

							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								SendMessage.showToast(MainActivity.this, "请求失败");
							};
						});
				// Cancel runs right after the request is sent, not when the reply arrives, and
				// listening resumes at the same moment.
				mVibrator.cancel();
				mShakeListener.start();
			}
		}, 0);

		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				// Listening is stopped so further shakes are ignored during the two-second wait.
				mShakeListener.stop();
				startVibrato();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						// Same request and display steps as the first fetch in onCreate.
						fh.get("http://app.foodshake.example/appinfopage/GetFoodRandInfo",
								new AjaxCallBack<String>() {
									public void onSuccess(String t) {
										super.onSuccess(t);
										JSONObject result = Util
												.GetJsonObject(t);
										if (result != null) {
											if (result.getString("Result")
													.equals("1")) {
												JSONObject jsonObject = JSON
														.parseObject(result
																.getString("data"));
												JSONArray contents = JSON
														.parseArray(jsonObject
																.getString("contents"));
												map = getItem(contents, 0);
												if (map != null
														&& map.size() > 0) {
													fb.display(foodimg, (String) map
															.get("picUrls"));
													foodcontent.setText((String) map.get(
															"title"));
												}
											}
										}
									}

									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
										SendMessage.showToast(
												MainActivity.this, "请求失败");
									};
								});
						mVibrator.cancel();
						// The delayed runnable can fire after the activity is destroyed; this
						// check keeps it from restarting the listener that onDestroy stopped.
						if (!isDestroyed())
							mShakeListener.start();
					}
				}, 2000);
			}
		});
	}

	public void startVibrato() { // 定义震动
		// A new player is created on every shake and is released once it has played.
		final MediaPlayer player = MediaPlayer.create(MainActivity.this,
				R.raw.yaoyiyao);
		player.setLooping(false);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
		// Pattern values alternate off and on in milliseconds: wait 500, vibrate 200, wait 500,
		// vibrate 200, 1400 in all; -1 means no repeat.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	public void shake_activity_back(View v) {
		this.finish();
	}

	/**
	 * Runs the same stop, sound, vibration and delayed fetch as a shake, triggered from a view.
	 */
	public void linshi(View v) {
		mShakeListener.stop();
		startVibrato();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				fh.get("http://app.foodshake.example/appinfopage/GetFoodRandInfo",
						new AjaxCallBack<String>() {
							public void onSuccess(String t) {
								super.onSuccess(t);
								JSONObject result = Util.GetJsonObject(t);
								if (result != null) {
									if (result.getString("Result").equals("1")) {
										JSONObject jsonObject = JSON
												.parseObject(result
														.getString("data"));
										JSONArray contents = JSON
												.parseArray(jsonObject
														.getString("contents"));
										map = getItem(contents, 0);
										if (map != null && map.size() > 0) {
											fb.display(foodimg,
													(String) map.get("picUrls"));
											foodcontent.setText((String) map.get("title"));
										}
									}
								}
							}

							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								SendMessage.showToast(MainActivity.this, "请求失败");
							};
						});
				mVibrator.cancel();
				if (!isDestroyed())
					mShakeListener.start();
			}
		}, 2000);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stops the listener so no shakes are reported once the activity is gone; pending delayed
		// fetches check isDestroyed before restarting it.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	};

	/**
	 * Copies eleven string fields of one array entry into a new map; a position past the end, such
	 * as 0 in an empty array, returns null, which every caller checks.
	 */
	private Map<String, Object> getItem(JSONArray contents, int position) {
		// getString yields null for absent keys, so callers show no image or title when the
		// server omits them.
		if (contents.size() <= position)
			return null;
		JSONObject jObj = contents.getJSONObject(position);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", jObj.getString("id"));
		map.put("title", jObj.getString("title"));
		map.put("summary", jObj.getString("summary"));
		map.put("picUrls", jObj.getString("picUrls"));
		map.put("headUrl", jObj.getString("headUrl"));
		map.put("infoUrl", jObj.getString("infoUrl"));
		map.put("time", jObj.getString("time"));
		map.put("source", jObj.getString("source"));
		map.put("label", jObj.getString("label"));
		map.put("video", jObj.getString("video"));
		map.put("readCount", jObj.getString("readCount"));
		return map;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// The home icon, enabled in onCreate, closes the screen with no enter animation and
		// slide_up_out as the exit animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(0, R.anim.slide_up_out); // 切换效果
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
