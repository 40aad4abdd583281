/*
 * Shows a pull-to-refresh list of replies for the item whose id comes in the launching intent's
 * extras. onCreate builds the views in init before getReply asks for the first page, so the list
 * view already exists when that response arrives. A pull down runs getReply again and replaces the
 * list. Scrolling to the end asks the GetReplyNext endpoint for replies after the last loaded
 * reply's id and appends them. Both requests read a JSON envelope where a Result of 1 means
 * success and data.contents holds the reply objects, and both share listData and mAdapter.
 */
package com.telnovex.activity.news;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.R;
import com.telnovex.adapter.ReplyAdapter;
import com.telnovex.bean.reversion;
import com.telnovex.pullrefresh.ui.PullToRefreshBase;
import com.telnovex.pullrefresh.ui.PullToRefreshListView;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class Replymore extends SherlockActivity implements View.OnClickListener {
	private FinalHttp fh;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private SharedPreferences preferences;
	private ReplyAdapter mAdapter;
	private List<reversion> listData;
	private String id;
	/**
	 * Page size sent as the last URL segment of both requests, so each call asks for up to 7
	 * replies.
	 */
	int count = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fh = new FinalHttp();
		preferences = getSharedPreferences("login", MODE_PRIVATE);
		// The launcher must supply an "id" string extra; it becomes a path segment of both reply
		// URLs.
		id = getIntent().getExtras().getString("id");
		// init must come first because getReply's callback writes to mListView, which init
		// assigns.
		init();
		getReply();

	}

	/**
	 * Fetches the first page and rebuilds the list, e.g. id 42 with count 7 requests
	 * .../GetReply/42/7. An unparseable response is ignored silently; a Result other than 1 shows
	 * the server's ResultErr text.
	 */
	private void getReply() {
		fh.get("http://service.example/appinfopage/GetReply/" + id + "/" + count,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						com.alibaba.fastjson.JSONObject json = Util
								.GetJsonObject(t);
						if (json != null) {
							if (json.getIntValue("Result") == 1) {
								// The existing list is cleared rather than appended to, so a pull
								// down never duplicates replies already shown.
								if (listData != null) {
									listData.clear();
								} else {
									listData = new ArrayList<reversion>();
								}
								com.alibaba.fastjson.JSONObject json_data = json
										.getJSONObject("data");

								JSONArray array = JSONArray.parseArray(json_data
										.getString("contents"));
								for (int i = 0; i < array.size(); i++) {
									reversion mReversion = JSON.parseObject(
											array.getString(i),
											reversion.class);
									listData.add(mReversion);
								}
								// A new adapter over the refilled list replaces the one set in
								// init.
								mAdapter = new ReplyAdapter(Replymore.this,
										listData);
								mListView.setAdapter(mAdapter);

							} else {
								SendMessage.showToast(Replymore.this,
										json.getString("ResultErr"));
							}

						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						SendMessage.showToast(Replymore.this, "请求失败");
					}
				});
	}

	/**
	 * Sets up the action bar and the pull-to-refresh reply list.
	 */
	@SuppressWarnings("deprecation")
	private void init() {

		setContentView(R.layout.activity_replymore);
		getSupportActionBar().setLogo(R.drawable.navigationbar_backz_bule);
		ColorDrawable mDrawable = (ColorDrawable) getResources().getDrawable(
				R.color.greyishWhite);
		getSupportActionBar().setBackgroundDrawable(mDrawable);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeButtonEnabled(true);

		mPullListView = (PullToRefreshListView) findViewById(R.id.replay_refreshlistView);
		// 设置推名模式
		mPullListView.setPullLoadEnabled(false);
		// Pull-up loading is off; loading more starts when the list is scrolled to its end, which
		// then calls onPullUpToRefresh.
		mPullListView.setScrollLoadEnabled(true);
		// 设置推名监听
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// getReply is asynchronous, so the refresh indicators below are closed as
						// soon as the request starts, not when its data arrives.
						getReply();
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Paging is keyed on the id of the last loaded reply, e.g. last id 105
						// gives .../GetReplyNext/42/105/7. listData must hold at least one reply
						// here, since its last element is read.
						fh.get("http://service.example/appinfopage/GetReplyNext/" + id + "/"
								+ listData.get(listData.size() - 1).getId()
								+ "/" + count, new AjaxCallBack<String>() {

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								// The indicators are closed first on every outcome, including an
								// unparseable response.
								mPullListView.onPullDownRefreshComplete();
								mPullListView.onPullUpRefreshComplete();
								JSONObject json = Util.GetJsonObject(t);
								if (json != null) {
									if (json.getIntValue("Result") == 1) {
										com.alibaba.fastjson.JSONObject json_data = json
												.getJSONObject("data");
										JSONArray array = JSONArray
												.parseArray(json_data
												.getString("contents"));
										for (int i = 0; i < array.size(); i++) {
											reversion mReversion = JSON.parseObject(
													array.getString(i),
													reversion.class);

											listData.add(mReversion);

										}
										// The new replies were appended to the list the current
										// adapter already wraps, so a notify is enough here, where
										// getReply builds a new adapter.
										mAdapter.notifyDataSetChanged();
										// This local shadows the page-size field; it holds the
										// count the server reports, and zero or less shows a
										// message that no more data is left.
										int count = json_data
												.getIntValue("count");

										if (count <= 0) {
											SendMessage.sendMessage(
													Replymore.this, "没有数据了");
										}
									} else {
										SendMessage.showToast(Replymore.this,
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
								SendMessage.showToast(Replymore.this, "请求失败");
							}
						});
					}

				});
		mListView = mPullListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setCacheColorHint(Color.parseColor("#00000000"));
		// Gives the list an empty adapter until the first response replaces it.
		listData = new ArrayList<reversion>();
		mAdapter = new ReplyAdapter(Replymore.this, listData);
		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The home button closes the screen with the push_right_in exit animation; the event still
	 * goes on to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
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
