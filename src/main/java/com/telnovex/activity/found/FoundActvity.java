/*
 * Shows a pull-to-refresh feed of FoundList posts for one circle, picked from intent extras or
 * from defaults, and listens to PullService for new-reply counts. Data comes from three places
 * keyed by CacheId: the in-memory CacheUtil, a FoundCache row in FinalDb, and the server. getdata
 * tries them in that order and forces a refresh when none has data or the stored row is too old.
 * GetDataFront reloads the first page and, except for MyDisclose, rewrites both caches;
 * GetDataNext appends the page after the last loaded id. The service is started and bound in
 * onResume or onNewIntent while isDestroy is true, cancelled in onStop and unbound in onDestroy.
 * PushResult opens an action mode when replies are waiting.
 */
package com.telnovex.activity.found;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.R;
import com.telnovex.activity.other.BidActivity;
import com.telnovex.adapter.FoundAdapter;
import com.telnovex.bean.FoundCache;
import com.telnovex.bean.FoundList;
import com.telnovex.pullrefresh.ui.PullToRefreshBase;
import com.telnovex.pullrefresh.ui.PullToRefreshListView;
import com.telnovex.push.PullService;
import com.telnovex.utilt.CacheUtil;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class FoundActvity extends SherlockActivity implements
		PullService.PushListener {
	/**
	 * Static so other classes can reach this screen; holds the last created instance until it is
	 * destroyed.
	 */
	public static Context context;
	public static ActionBar bar;
	public static TextView title;
	int  item_width;
	// 下拉刷新view
	public static PullToRefreshListView mPullListView;
	// 新的ListView listview内容
	private ListView mListView;

	private String strTitle;
	private ActionMode mMode; // 短消息

	private List<FoundList> alldata;
	private FoundAdapter mAdapter;
	/**
	 * Starts true and is set false in onStop; nothing shown sets it back, so the service is only
	 * started and bound before the first stop.
	 */
	private boolean isDestroy = true;
	private SharedPreferences sp;
	private FinalHttp fh;
	private FinalDb fd;
	private int imagecolumn=3;

	String str = "";
	/** 点击的详情的索引 **/
	private int index;
	/** 是否可以投标 **/
	private boolean canBid = true;
	/**
	 * Page size sent in both feed URLs.
	 */
	private int add_count = 10;
	CacheUtil cm = null;

	private String id, Name, Posttype, ShowType, userid,Open,OpenExtUser;
	private String CacheId;// 缓存表的id

	private String MyCircle;

	Bundle bundle;
	private int praise_count=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		cm = CacheUtil.getInstance();
		fh = new FinalHttp();
		// The boolean argument turns on FinalDb debug output.
		fd = FinalDb.create(this, "ZhuHaiWeiShou", true, Util.DATA_VERSION, null);
		// 获取上一个页面传的参数，进行个性话显示。
		bundle = getIntent().getExtras();

		// Missing keys give null, except userid, which defaults to "".
		if (bundle != null) {
			this.id = bundle.getString("Id");
			this.Name = bundle.getString("Name");
			this.Posttype = bundle.getString("Posttype");
			this.ShowType = bundle.getString("ShowType");
			this.userid = bundle.getString("userid", "");
			this.Open = bundle.getString("Open");
			this.OpenExtUser = bundle.getString("OpenExtUser");
		} else {
			this.id = "GetAllData";
			this.Name = "珠海圈";
			this.Posttype = "MyCircle";
			this.ShowType = "D";
			this.userid = "";
			this.Open = "1";
			this.OpenExtUser ="";

		}
		
		// A closed circle (Open "0") allows bidding only if the OpenExtUser JSON array holds
		// userid. If that text does not parse, canBid stays true.
		if (Open!=null&&Open.equals("0")) {
			JSONArray array =Util.GetJsonArray(OpenExtUser);
			if (array!=null&&!array.contains(userid)) {
				canBid = false;
			}
		}

		// For zhCircle the cache key joins id and Posttype; for example "zhCircle" and "MyCircle"
		// give CacheId "zhCircleMyCircle". With userid "u1", MyCircle "u1/MyCircle" becomes the
		// URL suffix. Other ids use the id as key and send no suffix.
		if (id.equals("zhCircle")) {
			if (userid.equals("")) {
				MyCircle = "";
			} else {
				MyCircle = userid + "/" + Posttype;
			}
			CacheId = id + Posttype;
		} else {
			CacheId = id;
			MyCircle = "";
		}
		Log.i("id", id + "");
		Log.i("CacheId", CacheId + "");
		Log.i("MyCircle", MyCircle + "");

		// init must run first, because getdata uses mPullListView, mListView and mAdapter, which
		// init creates.
		init();
		getdata();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// userid is "" when the extras name no user (see onCreate); then nothing is polled.
		if (isDestroy&&!userid.equals("")) {
			Intent i = new Intent();
			i.setClass(this, PullService.class);
			startService(i);
			bindService(i, conn, BIND_AUTO_CREATE);
		}
	}

	private void getdata() {
		if (cm.getCache(CacheId) != null) {
			// alldata becomes the cached list object, so GetDataFront's clear() later empties that
			// same list in place.
			alldata = (List<FoundList>) cm.getCache(CacheId);
			ListUpRefresh();
		} else if (fd.findAllByWhere(FoundCache.class, cacheWhere()).size() > 0) {
			alldata = new ArrayList<FoundList>();
			FoundCache fc = fd.findAllByWhere(FoundCache.class,
					cacheWhere()).get(0);
			JSONArray array = Util.GetJsonArray(fc.getJson());
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					FoundList found = JSON.parseObject(array.getString(i), FoundList.class);
					alldata.add(found);
				}
				if (cm != null) {
					cm.removeCache(CacheId);
				}
				cm.addCache(CacheId, alldata);
				ListUpRefresh();
			}
			long temp = Util.getTimeDifference(Util.getStringToday(),
					fc.getTime());
			// This works out to temp / 60 with integer division; for example, temp 1800 gives 30,
			// which is then compared with CacheUtil.FoundDurableTime.
			long xiangcha = (1000 * temp) / (60 * 1000);

			if (xiangcha > CacheUtil.FoundDurableTime) {
				// The refresh listener set in init answers a pull-down by calling GetDataFront.
				mPullListView.doPullRefreshing(true, 500);
			}
		} else {
			mPullListView.doPullRefreshing(true, 500);
		}

	}

	private void GetDataFront() {

		// For example, id "GetAllData" with an empty MyCircle gives
		// ".../GetDataFront/GetAllData/0/10/", with a trailing slash.
		String url = "http://api.sample.example/appdisclose/GetDataFront/" + id + "/0/" + add_count + "/"
				+ MyCircle;
		Log.i("url", url);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				SendMessage.showToast(FoundActvity.this, "请求失败");
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Both indicators are stopped because this method serves refreshes started by the
				// drag and by doPullRefreshing.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				JSONObject object = Util.GetJsonObject(t);
				if (object != null) {
					int result = object.getIntValue("Result");
					if (result == 1) {
						JSONObject json_data = object.getJSONObject("data");
						JSONArray array = JSONArray.parseArray(json_data
								.getString("contents"));
						if (alldata != null) {
							alldata.clear();
						} else {
							alldata = new ArrayList<FoundList>();
						}
						// The row keeps the raw contents text and today's time; getdata parses it
						// again and compares that time to decide how old it is.
						FoundCache fc = new FoundCache();
						fc.setTime(Util.getStringToday());
						fc.setCachetype(CacheId);
						fc.setJson(json_data.getString("contents"));
						mPullListView.setOldtime(String.valueOf(fc.getTime()));
						// 保存动态
						if (!Posttype.equals("MyDisclose")) {
							if (fd.findAllByWhere(FoundCache.class,
									cacheWhere()).size() > 0) {
								fd.update(fc, cacheWhere());
							} else {
								fd.save(fc);
							}
						}
						for (int i = 0; i < array.size(); i++) {
							FoundList found = JSON.parseObject(array.getString(i),
									FoundList.class);
							alldata.add(found);
						}
						if (!Posttype.equals("MyDisclose")) {
						if (cm != null) {
							cm.removeCache(CacheId);
						}
						cm.addCache(CacheId, alldata);
						}
						ListUpRefresh();
						if (Posttype.equals("MyDisclose") && array != null) {
							array.size();
						}
					} else {
						SendMessage.sendMessage(FoundActvity.this,
								object.getString("ResultErr"));
					}
				}
			}
		});

	}

	/**
	 * Requires a non-empty alldata, because the last item's id is the paging cursor;
	 * onPullUpToRefresh checks this before calling. New pages are not written to the FinalDb row.
	 */
	private void GetDataNext() {
		fh.get("http://api.sample.example/appdisclose/GetDataNext/" + id + "/"
				+ alldata.get(alldata.size() - 1).getId() + "/" + add_count
				+ "/" + MyCircle, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				SendMessage.showToast(FoundActvity.this, "请求失败");
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.i("t", t);
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				JSONObject object = Util.GetJsonObject(t);
				if (object != null) {
					int result = object.getIntValue("Result");
					if (result == 1) {
						JSONObject json_data = object.getJSONObject("data");
						JSONArray array = JSONArray.parseArray(json_data
								.getString("contents"));
						for (int i = 0; i < array.size(); i++) {
							FoundList found = JSON.parseObject(array.getString(i),
									FoundList.class);
							alldata.add(found);
						}
						// The adapter already holds alldata, so a notify is enough here, with no
						// new adapter.
						mAdapter.notifyDataSetChanged();
						int count = json_data.getIntValue("count");
						// A count of 0 or less tells the user the feed has no more pages.
						if (count <= 0) {
							SendMessage.sendMessage(FoundActvity.this, "没有数据了");
						}
					} else {
						SendMessage.sendMessage(FoundActvity.this,
								object.getString("ResultErr"));
					}
				}
			}
		});

	}

	@SuppressLint("NewApi")
	private void init() {
		setContentView(R.layout.activity_found);
		bar = getSupportActionBar();
		bar.setIcon(R.drawable.navigationbar_backz_bule);
		ColorDrawable background = (ColorDrawable) getResources().getDrawable(
				R.color.greyishWhite);
		bar.setBackgroundDrawable(background);
		if (id.equals("zhCircle") && PullService.isfound) {

		} else {
			bar.setTitle(Name);
		}
		bar.setHomeButtonEnabled(true);

		// 初始化view
		mPullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshView_root);
		// Loading more starts when the list scrolls to its end, not from a drag up.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);

		// The label shows the stored row's time when one exists, otherwise today.
		if (fd.findAllByWhere(FoundCache.class, cacheWhere())
				.size() > 0) {
			FoundCache fc = fd.findAllByWhere(FoundCache.class,
					cacheWhere()).get(0);
			mPullListView.setOldtime(String.valueOf(fc.getTime()));
		} else {
			mPullListView.setOldtime(String.valueOf(Util.getStringToday()));
		}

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
						// With no items there is no cursor to page from, so only the indicators
						// are stopped.
						if (alldata != null && alldata.size() > 0) {
							GetDataNext();
						} else {
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
						}

					}
				});

		mListView = mPullListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setCacheColorHint(Color.parseColor("#00000000"));
		alldata = new ArrayList<FoundList>();
		mAdapter = new FoundAdapter(FoundActvity.this, alldata,
				sp.getString("openid", null),
				sp.getString("userid", null), Posttype);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {// 进入细节
				// Saved so onActivityResult can put the edited item back at the same position.
				index = position;
				Intent intent = new Intent(FoundActvity.this,
						FoundinformationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("foundlist", alldata.get(position));
				bundle.putInt("praise", praise_count);
				intent.putExtras(bundle);
				startActivityForResult(intent,201);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_end);
			}

		});
		item_width = (getWindowManager().getDefaultDisplay().getWidth() / itemcolumn);
	}

	/**
	 * Builds a new adapter because alldata may now be a different list object from the one the old
	 * adapter holds.
	 */
	private void ListUpRefresh() {
		mAdapter = new FoundAdapter(FoundActvity.this, alldata,
				sp.getString("openid", null),
				sp.getString("userid", null), Posttype);
		mListView.setAdapter(mAdapter);

	}

	private String cacheWhere() {
		// sqlEscapeString quotes the key, so "zhCircleMyCircle" gives
		// cachetype='zhCircleMyCircle'.
		return "cachetype=" + DatabaseUtils.sqlEscapeString(CacheId);
	}

	private int itemcolumn = 1;
	
	private PullService.PushBinder binder;
	private boolean isBinded;
	// 重写推送也需要重写启动
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (isDestroy) {
			Intent it = new Intent(FoundActvity.this, PullService.class);
			startService(it);
			bindService(it, conn, Context.BIND_AUTO_CREATE);
		}
		System.out.println(" notification  onNewIntent");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println(" notification  onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (binder != null) {
			// Cancelling marks the binder so onDestroy will stop the service.
			binder.cancel();
		}
		isDestroy = false;
		System.out.println(" notification  onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static fields only if they still point to this instance, so a newer instance
		// keeps its own.
		if (context == this) {
			context = null;
			bar = null;
			mPullListView = null;
		}
	
			if (isBinded) {
				System.out.println(" onDestroy   unbindservice");
				// The callback is removed before unbinding so the service no longer calls into
				// this activity.
				binder.addCallback(null);
				unbindService(conn);
			}
			if (binder != null) {
				if (binder.isCanceled()) {
				System.out.println(" onDestroy  stopservice");
				Intent it = new Intent(this, PullService.class);
				stopService(it);
				}
			}
		}

	
	// 一个connection管理各种binder。
	ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			System.out.println("服务没启动!!!");
			isBinded = false;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			
				System.out.println("服务启动!!!");
				// The callback is registered before start() so results reach PushResult.
				binder = (PullService.PushBinder) service;
				isBinded = true;
				binder.addCallback(FoundActvity.this);
				binder.start();
			
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("requestCode",requestCode+"");
		Log.i("resultCode",resultCode+"");
		
		if(resultCode==Util.FOUNDRESULTCODE){
			Log.i("intent",data+"");
			if(data!=null){
				// Replaces the item the user opened with the copy returned from the detail screen.
				alldata.remove(index);
				alldata.add(index,(FoundList)data.getExtras().getSerializable("foundlist"));
				mAdapter.notifyDataSetChanged();

			}
		}
		if (resultCode == Util.BIDRESULT) {
			// After a bid, a refresh reloads the first page.
			mPullListView.doPullRefreshing(true, 500);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {// 系统菜单
		// The bid menu is shown only for the MyCircle post type; in a closed circle the user must
		// also be allowed to bid.
		if (Open!=null&&Open.equals("0")) {
			if (Posttype.equals("MyCircle")) {
				if (canBid) {
					this.getSupportMenuInflater().inflate(R.menu.list, menu);
				}
			}
		} else {
			if (Posttype.equals("MyCircle")) {
				this.getSupportMenuInflater().inflate(R.menu.list, menu);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, R.anim.push_right_in);
			break;
		case R.id.bid:
			Intent ic = new Intent(FoundActvity.this, BidActivity.class);
			if (bundle != null) {
				// Passes this screen's circle extras on to BidActivity.
				ic.putExtras(bundle);
			}
			startActivityForResult(ic, Util.BIDRESULT);
			overridePendingTransition(R.anim.push_up_in,
					R.anim.push_end);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void PushResult(String result) {
		// Reads data.dicCount.newsCount step by step. For example,
		// {"Result":"1","data":{"dicCount":{"newsCount":"3"}}} gives "3", which opens the action
		// mode and goes into its title.
		JSONObject object = Util.GetJsonObject(result);// 解析json
		if (object != null) {
			if (object.getString("Result").equals("1")) {// 解析到内容后进行处理
				result = object.getString("data");
				object = JSON.parseObject(result);
				result = object.getString("dicCount");
				object = JSON.parseObject(result);
				result = object.getString("newsCount");
				strTitle =result;
				if (Integer.parseInt(result) > 0) {
					Log.i("str", result);
					mMode = this.startActionMode(new AnActionModeOfEpicProportions());
				}
			}
		}
	}

	public final class AnActionModeOfEpicProportions implements ActionMode.Callback {
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			Log.i("replay", "home");
			// Runs whenever the mode ends, including after the replay button finishes it. It sends
			// a request with the MyNewReplyMsg suffix and ignores the response.
			String	url="http://api.sample.example/appdisclose/GetDataFront/" + id + "/0/" + add_count + "/"
						+ sp.getString("userid", null) + "/MyNewReplyMsg";
			fh.get(url, new AjaxCallBack<String>() {});

		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.setTitle("你有" + strTitle + "信息有新回复");
			mode.getMenuInflater().inflate(R.menu.replay, menu);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.replay:
				Log.i("replay", "replay");
				Intent intent = new Intent(FoundActvity.this,
						MyFoundActvity.class);
				intent.putExtra("userid",sp.getString("userid", null));
				startActivity(intent);
				break;
			}
			// The mode is finished after any item click, which in turn triggers
			// onDestroyActionMode.
			if (mode != null) {
				mode.finish();
			}
			return false;
		}
	}

}
