/*
 * Shows a pull-to-refresh list of help posts for the user id passed in the launching Intent,
 * fetched from request paths ending in MyNewReplyMsg. onCreate builds the list over an empty
 * shared data list and calls GetDataFront, which reloads the first countdata items into that list
 * and rebuilds the adapter. Reaching the end of the list calls GetDataNext, which requests the
 * items after the last loaded item's id and appends them. Both fetches close the pull-down and
 * pull-up refresh indicators in their success and failure callbacks, and tapping a row opens
 * pinglun with that row's HelpList.
 */
package com.telnovex.activity.help;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.R;
import com.telnovex.adapter.HelpAdapter;
import com.telnovex.bean.HelpList;
import com.telnovex.bean.reversion;
import com.telnovex.pullrefresh.ui.PullToRefreshBase;
import com.telnovex.pullrefresh.ui.PullToRefreshListView;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MyHelpedAcitvity extends SherlockActivity {
	private PopupWindow popupWindow;
	private List<HelpList> data;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private HelpAdapter mAdapter;
	private Bundle bundle;
	Context context;
	private SharedPreferences sp;
	private FinalHttp fh;
	private FinalDb fd;
	private String id;
	private List<LinearLayout> Imagelayout;
	List<Map<String, Object>> reViewData;
	private int imagecolumn = 3;
	/**
	 * Page size sent in every request, so each fetch asks for at most 15 items.
	 */
	int countdata = 15;
	private String UserId="";
	/**
	 * Passed unchanged to each HelpAdapter this class creates.
	 */
	boolean flag=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		sp = getSharedPreferences("login", MODE_PRIVATE);
		context = this;
		fd = FinalDb.create(this, "ZhuHaiWeiShou", true, Util.DATA_VERSION, null);
		fh = new FinalHttp();
		// Read from the "userid" Intent extra and placed into every request path.
		UserId=getIntent().getStringExtra("userid");
		setContentView(R.layout.helped);
		bundle = new Bundle();
		// Used as the first path segment after GetDataFront or GetDataNext in the request URLs.
		id = "GetAllData";
		bundle.putString("Id", id);
		bundle.putString("Type", "HelpPage");
		bundle.putString("UserId", UserId);

		ActionBar bar = getSupportActionBar();

		bar.setIcon(R.drawable.navigationbar_backz_bule);

		bar.setTitle("我的回复");
		ColorDrawable drawable = (ColorDrawable) getResources().getDrawable(
				R.color.white);
		bar.setBackgroundDrawable(drawable);
		bar.setHomeButtonEnabled(true);
		
		mPullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshView_root);
		// Pull-up loading is off and scroll loading is on, so onPullUpToRefresh and GetDataNext
		// run when the list is scrolled to its end rather than on a pull.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setOldtime(String.valueOf(Util.getStringToday()));
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						GetDataFront();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						GetDataNext();
					}
				});
		
		mListView = mPullListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setCacheColorHint(Color.parseColor("#00000000"));
		data = new ArrayList<HelpList>();
		// The adapter starts over the empty data list. The userid and openid values come from the
		// "login" preferences and are null if they were never stored.
		mAdapter = new HelpAdapter(this, data, sp.getString("userid", null), sp.getString("openid", null),flag);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(MyHelpedAcitvity.this,pinglun.class);
				// arg2 is used directly as an index into data, the same list the adapter shows.
				// The HelpList goes into the Intent as an extra.
				intent.putExtra("HelpList", data.get(arg2));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_end);
				
			}
		});
		
		
		GetDataFront();

	}
	
	private void GetDataFront(){
		// For example, a UserId of 7 gives .../GetDataFront/GetAllData/0/15/7/MyNewReplyMsg,
		// meaning offset 0 and 15 items.
		fh.get("http://api.example/apphelppage/GetDataFront/" + id + "/" + 0
				+ "/" + countdata+"/"+UserId+"/MyNewReplyMsg", new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject json = Util.GetJsonObject(t);
				if (json != null) {
					Log.i("t", t);
					// Result 1 means success. Result 0 leaves the current list unchanged with no
					// message. Any other value shows the server's ResultErr text.
					if (json.getIntValue("Result") == 1) {
						JSONObject json_data = json.getJSONObject("data");
						JSONArray array = JSONArray.parseArray(json_data
								.getString("contents"));
						// The list is cleared in place, so the item-click handler, which reads
						// this same field, indexes the fresh items.
						if (data != null) {
							data.clear();
						} else {
							data = new ArrayList<HelpList>();
						}
						mPullListView.setOldtime(String.valueOf(Util.getStringToday()));
						for(int i=0;i<array.size();i++){
							HelpList mHelpList = JSON.parseObject(array.getString(i), HelpList.class);
							List<reversion> mreversions = new ArrayList<reversion>();
							// Each ReView entry is a JSON string that is parsed into a reversion
							// and attached to its item with setMreversion.
							for (int j=0;j<mHelpList.getReView().size();j++) {
								reversion mreversion=JSON.parseObject(mHelpList.getReView().get(j),reversion.class);
								Log.i("mreversion", mreversion.getNickName()+"");
								mreversions.add(mreversion);
							}
							mHelpList.setMreversion(mreversions);
							data.add(mHelpList);
						}

						// The adapter is rebuilt rather than notified, because the whole list was
						// replaced.
						ListUpRefresh();
					} else if (json.getIntValue("Result") == 0) {

					} else {
						SendMessage.sendMessage(MyHelpedAcitvity.this, json
								.getString("ResultErr"));

					}
				}
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				SendMessage.showToast(MyHelpedAcitvity.this, "无可用网络");

			}

		});
	}

	private void GetDataNext() {
		// With no items loaded there is no last id to page after, so the else branch only closes
		// the refresh indicators.
		if (data != null && data.size()>0) {
			// The next page is keyed by the last loaded item's id. For example, if that id is 42,
			// the path is .../GetDataNext/GetAllData/42/15/<UserId>/MyNewReplyMsg.
			fh.get("http://api.example/apphelppage/GetDataNext/" + id + "/"
					+ data.get(data.size() - 1).getId() + "/" + countdata+"/"+UserId+"/MyNewReplyMsg",
					new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.i("tag", t);
					JSONObject json = Util.GetJsonObject(t);
					if (json != null) {
						if (json.getIntValue("Result") == 1) {
							JSONObject json_data = json.getJSONObject("data");
							JSONArray array = JSONArray.parseArray(json_data
									.getString("contents"));
							for(int i=0;i<array.size();i++){
								// Items appended here are added exactly as parsed. Their ReView
								// entries are not converted into reversion objects as GetDataFront
								// does.
								HelpList mHelpList = JSON.parseObject(array.getString(i), HelpList.class);
								data.add(mHelpList);
							}
							mAdapter.notifyDataSetChanged();
							// A count of 0 or less shows "没有数据了" after any received items have
							// been appended.
							if (json_data.getIntValue("count") > 0) {

							} else {
								SendMessage.sendMessage(MyHelpedAcitvity.this, "没有数据了");
							}

						} else if (json.getIntValue("Result") == 0) {
							SendMessage.sendMessage(MyHelpedAcitvity.this, "没有数据了");
						} else {
							SendMessage.sendMessage(MyHelpedAcitvity.this, json
									.getString("ResultErr"));
						}
					}
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					SendMessage.showToast(MyHelpedAcitvity.this, "无可用网络");

				}

			});
		} else {
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		}
	}

	private void ListUpRefresh() {
		// This replaces mAdapter, so the notifyDataSetChanged call in GetDataNext targets the
		// newest adapter.
		mAdapter = new HelpAdapter(this, data,sp.getString("userid", null), sp.getString("openid", null),flag);
		mListView.setAdapter(mAdapter);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return super.onCreateOptionsMenu(menu);
	    
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    switch (item.getItemId()) {
	    // The action-bar icon, enabled as a home button in onCreate, closes this screen with a
	    // slide-out animation, and the event is still passed to super.
	    case android.R.id.home:
	    	// app icon in action bar clicked
	    	finish();
	    	overridePendingTransition(0, R.anim.push_right_in);
	        break;
	       
	    }
	    return super.onMenuItemSelected(featureId, item);
	}


}
