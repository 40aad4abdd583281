/*
 * Shows one event's details, passed in as a serialized ActivityList extra, in a header above a
 * pull-to-refresh list of replies, and lets the user post replies that can contain emoji. onCreate
 * builds the header, wires the listeners and calls getReply. getReply fetches the first page of
 * replies and replaces ReData, while scrolling to the end asks for the page after the last reply
 * held and appends it. setdata fills the header and uses the start and end timestamps to choose
 * the labels and whether sign-up shows. The face panel's state lives in isexpressionImages, which
 * the expression button, the send button and the back key each update.
 */
package com.telnovex.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnovex.R;
import com.telnovex.adapter.ActivityAdapter;
import com.telnovex.adapter.ReplyAdapter;
import com.telnovex.bean.ActivityList;
import com.telnovex.bean.Label;
import com.telnovex.bean.reversion;
import com.telnovex.dialog.LoginDialog;
import com.telnovex.emoji.ParseEmojiMsgUtil;
import com.telnovex.emoji.SelectFaceHelper;
import com.telnovex.pullrefresh.ui.PullToRefreshBase;
import com.telnovex.pullrefresh.ui.PullToRefreshListView;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.SerializableMap;
import com.telnovex.utilt.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ActivityInfoActivity extends SherlockActivity implements
		OnClickListener {

	private FinalHttp fh;
	private String id;
	private TextView title, time, address, wantgou;
	private ImageView imageView;
	private ActivityList data;
	private LinearLayout labels;
	private TextView baoming;
	private SharedPreferences preferences;
	private List<reversion> ReData;
	private ListView mListView;
	private PullToRefreshListView mPullListView;
	private SelectFaceHelper mFaceHelper;

	private ImageView expression;
	private View addFaceToolView;
	private ReplyAdapter mAdapter;
	EditText info_input;
	Button send;
	private View home, view;
	/**
	 * Page size sent with both reply requests, so each page asks for up to five replies.
	 */
	int count = 5;
	/**
	 * True while the face panel has been opened by the expression button; send and the back key
	 * set it back to false.
	 */
	private boolean isexpressionImages = false;
	int width;
	private LinearLayout tip;
	private SerializableMap myMap;// 序列化map

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		{// 获得图片的大小
		// Thumbnail width is a third of the screen minus twice the list margin, e.g. a 1080 px
		// screen with a 10 px margin gives 360 - 20 = 340 px, and the image height below becomes
		// 340 * 1.6 = 544 px.
		width = (getWindowManager().getDefaultDisplay().getWidth() * 1 / 3)
				- (int) (getResources().getDimension(R.dimen.new_list_margin) * 2);
		}
		fh = new FinalHttp();
		ReData = new ArrayList<reversion>();
		// The extra is required: getReply and several listeners read data.getId() with no null
		// check, and only setdata is guarded below.
		data = (ActivityList) this.getIntent().getExtras()
				.getSerializable("ActivityList");
		setContentView(R.layout.activityinfo);
		getSupportActionBar().setIcon(R.drawable.navigationbar_backz_bule);
		ColorDrawable color = (ColorDrawable) getResources().getDrawable(
				R.color.greyishWhite);
		getSupportActionBar().setBackgroundDrawable(color);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeButtonEnabled(true);
		baoming = (TextView) findViewById(R.id.activity_baoming);
		mPullListView = (PullToRefreshListView) findViewById(R.id.activityinfo_refresh);

		send = (Button) findViewById(R.id.help_send);
		info_input = (EditText) findViewById(R.id.help_input);
		// Touching the input hides the face panel and restores the emoji icon; returning false
		// lets the EditText still take focus and place the cursor.
		info_input.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				addFaceToolView.setVisibility(View.GONE);
				expression
						.setBackgroundResource(R.drawable.toolviewemotion2x);
				return false;
			}
		});
		expression = (ImageView) findViewById(R.id.team_singlechat_id_expression);

		addFaceToolView = findViewById(R.id.add_tool);

		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setOldtime(String.valueOf(Util.getStringToday()));
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullListView.setOldtime(String.valueOf(Util.getStringToday()));
				getReply();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no replies loaded there is no last id to page from, so the indicators are
				// just completed.
				if (ReData == null || !(ReData.size() > 0)) {
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					return;
				}
				// The path is event id, then id of the last reply held, then page size, e.g. last
				// id 42 with count 5 asks for up to five replies after 42.
				fh.get("http://app.service.example/appactivity/GetReplyNext/"
								+ data.getId()
								+ "/"
								+ ReData.get(ReData.size() - 1).getId() + "/"
								+ count, new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								// Both indicators are completed because the callback does not know
								// which gesture started the load.
								mPullListView.onPullDownRefreshComplete();
								mPullListView.onPullUpRefreshComplete();

								JSONObject json = Util.GetJsonObject(t);
								if (json != null) {
									if (json.getIntValue("Result") == 1) {
										JSONObject json_data = json
												.getJSONObject("data");
										JSONArray array = JSONArray
												.parseArray(json_data
														.getString("contents"));
										// New replies go into the same list the adapter already
										// holds, so notifyDataSetChanged is enough here, unlike
										// getReply which builds a new adapter.
										for (int i = 0; i < array.size(); i++) {
											reversion mReversion = JSON.parseObject(
													array.getString(i),
													reversion.class);
											ReData.add(mReversion);

										}
										mAdapter.notifyDataSetChanged();
										// A server count of zero or less only adds a no-more-data
										// message; replies already parsed stay appended.
										if (json_data.getIntValue("count") <= 0) {
											SendMessage.sendMessage(
													ActivityInfoActivity.this,
													"没有数据了");
										}
									} else {
										SendMessage.showToast(
												ActivityInfoActivity.this,
												json.getString("ResultErr"));
									}
								}

							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								mPullListView.onPullDownRefreshComplete();
								mPullListView.onPullUpRefreshComplete();
								SendMessage.sendMessage(
										ActivityInfoActivity.this, "无可网络");
							}
						});
			}
		});
		mListView = mPullListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setCacheColorHint(Color.parseColor("#00000000"));
		// home starts null, so the header is inflated and added once.
		if (home == null) {
			home = LayoutInflater.from(this).inflate(R.layout.pubu_item, null);
			mListView.addHeaderView(home);
		}
		mAdapter = new ReplyAdapter(this, ReData);
		mListView.setAdapter(mAdapter);
		imageView = (ImageView) home.findViewById(R.id.activity_image);
		// LinearLayout.LayoutParams from the import; height is 1.6 times the computed width.
		LayoutParams params = new LayoutParams(width, (int) (width * 1.6));
		params.setMargins(16, 16, 0, 0);
		imageView.setLayoutParams(params);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> date = new HashMap<String, Object>();
				date.put("urls", data.getPicUrls_s());
				// This static field is set before imageBrowser runs so the pager opens in its list
				// type.
				com.telnovex.activity.other.ImagePagerActivity.EXTRA_IMAGE_TYPE = "list";
				Util.imageBrowser(ActivityInfoActivity.this, 0, date);
			}
		});
		title = (TextView) home.findViewById(R.id.activity_title);
		time = (TextView) home.findViewById(R.id.actvity_time);
		address = (TextView) home.findViewById(R.id.activity_address);
		wantgou = (TextView) home.findViewById(R.id.activity_wantgou);
		labels = (LinearLayout) home.findViewById(R.id.activity_lable);

		// Taps on the header outside the image open ActivityInfoSecond with the event id.
		home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent in = new Intent(ActivityInfoActivity.this,
						ActivityInfoSecond.class);
				Bundle bm = new Bundle();
				bm.putString("id", data.getId());
				in.putExtras(bm);
				startActivity(in);
			}
		});
		if (data != null) {
			setdata(data);
		}
		baoming.setOnClickListener(this);
		send.setOnClickListener(this);
		expression.setOnClickListener(this);
		// First page load; pull-down later repeats it.
		getReply();
	}

	/**
	 * Loads the first page and rebuilds the list from it. The indicators are completed and the
	 * refresh time reset before parsing, so they stop even on bad data. A null parse result shows
	 * nothing, and a Result other than 1 shows a toast with ResultErr.
	 */
	private void getReply() {
		fh.get("http://app.service.example/appactivity/GetReply/" + data.getId() + "/" + count,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setOldtime(String.valueOf(Util
								.getStringToday()));
						Log.i("t", t);
						JSONObject json = Util.GetJsonObject(t);
						if (json != null) {
							if (json.getIntValue("Result") == 1) {
								// The list is emptied rather than replaced so it keeps the same
								// instance that other callbacks append to.
								if (ReData != null) {
									ReData.clear();
								} else {
									ReData = new ArrayList<reversion>();
								}

								JSONObject json_data = json
										.getJSONObject("data");
								JSONArray array = JSONArray
										.parseArray(json_data
												.getString("contents"));

								for (int i = 0; i < array.size(); i++) {
									reversion mReversion = JSON.parseObject(
											array.getString(i),
											reversion.class);
									ReData.add(mReversion);

								}
								// A fresh adapter over the refilled list is set on the ListView,
								// which redraws it from the first row.
								mAdapter = new ReplyAdapter(
										ActivityInfoActivity.this, ReData);
								mListView.setAdapter(mAdapter);
							} else {
								SendMessage.showToast(ActivityInfoActivity.this, json.getString("ResultErr"));
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						SendMessage
								.sendMessage(ActivityInfoActivity.this, "无可网络");
					}
				});
	}

	/**
	 * Fills the header from the event. Timestamps are strings of seconds, multiplied by 1000 here,
	 * and Long.parseLong throws if either is missing or not numeric. Day counts use integer
	 * division, which truncates toward zero, so anything under one full day past a time counts as
	 * 0.
	 */
	private void setdata(ActivityList data2) {
		List<Label> label = data2.getLabels();
		if (data2.getPicUrls() != null && data2.getPicUrls().size() > 0) {
			ImageLoader.getInstance().displayImage(data2.getPicUrls().get(0),
					imageView);
		}
		// Whole days since the end, e.g. ended 30 hours ago gives 108000000 / 86400000 = 1 and the
		// ended notice; ended 10 hours ago gives 0 and the labels still show.
		long result = (System.currentTimeMillis() - (Long
				.parseLong(data2.getTimeEnd()) * 1000))
				/ (1000 * 60 * 60 * 24);
		if (result <= 0) {
			// Labels get a background colour by position for the first three; the fourth and later
			// keep the style from getTextViewStyle.
			if (label != null && label.size() > 0) {
				for (int i = 0; i < label.size(); i++) {
					TextView itemlabel = new TextView(this);
					ActivityAdapter.getTextViewStyle(itemlabel);
					itemlabel.setTextColor(Color.parseColor("#FFFFFF"));
					switch (i) {
					case 0:
						itemlabel.setBackgroundColor(Color.parseColor("#F6D95B"));
						break;
					case 1:
						itemlabel.setBackgroundColor(Color.parseColor("#F96058"));
						break;
					case 2:
						itemlabel.setBackgroundColor(Color.parseColor("#65ADE8"));
						break;

					default:
						break;
					}
					itemlabel.setText(label.get(i).getName());
					labels.addView(itemlabel);
				}
			}
		} else {
			// Once at least a full day past the end, a single fixed ended notice replaces all
			// labels.
			TextView itemlabel = new TextView(this);
			ActivityAdapter.getTextViewStyle(itemlabel);
			itemlabel.setBackgroundColor(Color.parseColor("#1E90FF"));
			itemlabel.setText("活动已经结束");
			labels.addView(itemlabel);
		}
		title.setText(data2.getTitle());
		time.setText(Util.getworkbyString(data2.getTimeStart(), true));
		address.setText(data2.getAddress());

		wantgou.setText(data2.getApplyCount() + "个人想去");

		// result2 and result3 are whole days since start and since end.
		long result2 = (System.currentTimeMillis() - (Long.parseLong(data2
				.getTimeStart()) * 1000))
				/ (1000 * 60 * 60 * 24);

		long result3 = (System.currentTimeMillis() - (Long.parseLong(data2
				.getTimeEnd()) * 1000))
				/ (1000 * 60 * 60 * 24);

		// Sign-up shows only when at least a full day has passed since the start and less than a
		// full day since the end, e.g. start 2 days ago and end tomorrow gives 2 and -1, so it
		// shows; start 12 hours ago gives 0 and hides it.
		if (result2 > 0 && result3 <= 0) {
			baoming.setVisibility(View.VISIBLE);
		} else {
			baoming.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.activity_baoming:
			// Logged in: the sign-up URL has the stored userid appended and opens in
			// HelpToolActivity; otherwise a dialog offers to open LoginActivity.
			if (preferences.getBoolean("isLogin", false)) {
				Intent in = new Intent(ActivityInfoActivity.this,
						com.telnovex.activity.help.HelpToolActivity.class);
				Bundle bm = new Bundle();
				bm.putString("translate", "right");
				bm.putString("Url",
						data.getSingup() + preferences.getString("userid", null));
				in.putExtras(bm);
				startActivity(in);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_end);
			} else {
				final Intent in1 = new Intent(ActivityInfoActivity.this,
						com.telnovex.activity.me.LoginActivity.class);
				LoginDialog Loginlog = new LoginDialog(ActivityInfoActivity.this,
						"是否马上登陆？") {				
					@Override
					protected boolean doback() {
						return false;
					}
					@Override
					protected void doPositive() {
						startActivity(in1);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_end);
					}
				};
				
				Loginlog.show();
			}
			break;
		case R.id.team_singlechat_id_expression:
			// The face helper is created once, on first use, and bound to the panel view.
			if (mFaceHelper == null) {
				mFaceHelper = new SelectFaceHelper(this, addFaceToolView);
				mFaceHelper.setFaceOperateListener(mOnFaceOperateListener);
			}
			// Toggles between the face panel with the keyboard hidden and the keyboard with the
			// panel hidden, swapping the button icon to match.
			if (isexpressionImages == false) {
				addFaceToolView.setVisibility(View.VISIBLE);
				expression
						.setBackgroundResource(R.drawable.toolviewinputtext2x);
				Util.hiddenSoft(this);

			} else {
				addFaceToolView.setVisibility(View.GONE);
				expression.setBackgroundResource(R.drawable.toolviewemotion2x);
				Util.ShowSoftFast(this);
			}
			isexpressionImages = !isexpressionImages;

			break;

		case R.id.help_send:
			// Sending always closes the keyboard and the face panel and resets the toggle, even
			// when the input is empty.
			Util.hiddenSoft(this);
			isexpressionImages = false;
			addFaceToolView.setVisibility(View.GONE);
			if (info_input != null && !info_input.getText().toString().equals("")) {

				CharSequence charSequence = info_input.getText();
				// Converts the spannable text, including emoji spans, into the message string the
				// server receives.
				String input = ParseEmojiMsgUtil.convertToMsg(charSequence, this);
				AjaxParams params = new AjaxParams();
				params.put("actid", data.getId());
				params.put("openid", preferences.getString("openid", null));
				params.put("content", input);

				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				// The input is cleared at once, before the post returns, so its text is not kept
				// if the post fails.
				info_input.setText("");
				fh.post("https://app.service.example/appactivity/PostReply/", params,
						new AjaxCallBack<String>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								SendMessage.sendMessage(
										ActivityInfoActivity.this, "无可网络");
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								JSONObject json = Util.GetJsonObject(t);
								if (json != null) {
									if (json.getIntValue("Result") == 1) {
										SendMessage.showToast(
												ActivityInfoActivity.this,
												"提交成功");

										// After a successful post, the first page is reloaded
										// through getReply.
										getReply();

									} else {
										SendMessage.showToast(ActivityInfoActivity.this, json.getString("ResultErr"));
									}
								}
							}
						});

			} else
				SendMessage
						.showToast(ActivityInfoActivity.this, "评论内容不能为空");
			break;
		default:
			break;
		}

	}

	/**
	 * Links the face helper to the input: a chosen emoji is appended at the end of the text, not
	 * at the cursor.
	 */
	SelectFaceHelper.OnFaceOperateListener mOnFaceOperateListener = new SelectFaceHelper.OnFaceOperateListener() {
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null) {

				info_input.append(spanEmojiStr);
			}
		}

		@Override
		public void onFaceDeleted() {
			// Deletes backwards from the cursor and removes a bracketed emoji token in one step.
			int selection =info_input.getSelectionStart();
			String text = info_input.getText().toString();
			if (selection > 0) {
				String charBefore = text.substring(selection - 1, selection);
				int start = text.lastIndexOf("[", selection - 1);
				// A character before the cursor that is ']' is treated as the end of a token back
				// to the nearest '[', e.g. "hi[smile]" with the cursor at 9 finds '[' at 2 and
				// deletes 2 to 9, leaving "hi"; anything else loses one character.
				if ("]".equals(charBefore) && start >= 0) {
					info_input.getText().delete(start, selection);
					return;
				}
				info_input.getText().delete(selection - 1, selection);
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.share, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, R.anim.push_right_in);
			break;

		case R.id.share:

			Map<String, Object> map = new HashMap<String, Object>();
			// Appending "" turns a null title into the text "null".
			map.put("title", data.getTitle() + "");
			map.put("InfoUrl", data.getInfoUrl());
			map.put("content", data.getSource());
			map.put("image", data.getHeadUrl());
			Util.showShare(false, null, ActivityInfoActivity.this, map);
			break;
		default:
			break;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open face panel and consumes the key; the activity only closes on a
		// later press.
		if (keyCode == KeyEvent.KEYCODE_BACK && addFaceToolView != null
				&& addFaceToolView.getVisibility() == View.VISIBLE) {
			isexpressionImages = false;
			addFaceToolView.setVisibility(View.GONE);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
