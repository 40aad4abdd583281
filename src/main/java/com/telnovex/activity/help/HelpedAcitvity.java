/*
 * Shows a paged list of help posts, filtered by a category picked from the action bar spinner and
 * optionally limited to one user's posts. Categories come from the stored SystemInit record into
 * the shared Util.headlist, and picking one sets id and CacheId and fetches the first page. The
 * first load checks the in-memory CacheUtil entry, then the HelpCache table, then the network.
 * Pulling down refetches the first page, and scrolling to the end appends the next page after the
 * last item's id. Outside "my help" mode each first page is written to both caches, and a bound
 * PullService pushes reply counts that open an action mode linking to the user's own posts.
 */
package com.telnovex.activity.help;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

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
import com.telnovex.adapter.HelpAdapter;
import com.telnovex.bean.HelpCache;
import com.telnovex.bean.HelpList;
import com.telnovex.bean.SystemInit;
import com.telnovex.bean.reversion;
import com.telnovex.pullrefresh.ui.PullToRefreshBase;
import com.telnovex.pullrefresh.ui.PullToRefreshListView;
import com.telnovex.push.PullService;
import com.telnovex.utilt.CacheUtil;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Acts as the list-navigation listener for the category spinner and as the PullService push
 * listener that receives reply counts.
 */
public class HelpedAcitvity extends SherlockActivity implements
		ActionBar.OnNavigationListener, PullService.PushListener {

	private List<LinearLayout> Imagelayout;
	private String id;
	private String name;

	private PullToRefreshListView mPullListView;
	private ListView mListView;
	/**
	 * The list the adapter shows. It can be swapped for a new list from the cache or the network,
	 * which is why ListUpRefresh rebuilds the adapter.
	 */
	private List<HelpList> data;
	private HelpAdapter mAdapter;
	private Bundle bundle;
	private PopupWindow popupWindow;

	private int imagecolumn = 3;
	Context context;
	List<Map<String, Object>> reViewData;

	/**
	 * Page size sent to the server with every first-page and next-page request.
	 */
	int countdata = 15;

	/**
	 * Process-wide memory cache, keyed by CacheId, holding parsed HelpList lists.
	 */
	CacheUtil cm = null;

	/**
	 * Key shared by the memory cache and the HelpCache rows' cachetype column; it gets a "myhelp"
	 * suffix in my-help mode so the two modes never share an entry.
	 */
	private String CacheId;
	/**
	 * True when the caller passed getMyHelp. In that mode, fetched pages are neither saved to the
	 * database nor put in the memory cache.
	 */
	private boolean flag;
	/**
	 * Appended as the last URL segment of every list request; it stays empty when the activity is
	 * started without extras.
	 */
	private String UserId = "";

	private FinalHttp fh;
	private FinalDb fd;

	private ActionMode mMode;

	private PullService.PushBinder binder;
	/**
	 * Set once PullService's binder is connected; onDestroy unbinds only when it is true.
	 */
	private boolean isBinded;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The "login" preferences supply the userid and openid given to every HelpAdapter and the
		// userid passed on to MyHelpedAcitvity.
		sp =getSharedPreferences("login", MODE_PRIVATE);

		context = this;
		cm = CacheUtil.getInstance();
		// Opens the local database that holds the HelpCache and SystemInit tables used below.
		fd = FinalDb.create(this, "ZhuHaiWeiShou", true, Util.DATA_VERSION, null);

		fh = new FinalHttp();

		// Without extras the screen shows everyone's posts: flag is false and UserId is empty.
		if (getIntent().getExtras() != null) {
			flag = getIntent().getExtras().getBoolean("getMyHelp");
			UserId = getIntent().getExtras().getString("userid");
		} else {
			flag = false;
			UserId = "";
		}
		setContentView(R.layout.helped);
		strData = new ArrayList<String>();
		// getHeadList always adds the GetAllData entry first, so Util.headlist has at least one
		// entry when these checks run.
		getHeadList();
		if (Util.headlist != null && Util.headlist.size() > 0) {
			for (int i = 0; i < Util.headlist.size(); i++) {
				strData.add(Util.headlist.get(i).get("Name").toString());
			}
		}
		Context context = getSupportActionBar().getThemedContext();
		ArrayAdapter<String> list = new ArrayAdapter<String>(context,
				R.layout.sherlock_spinner_item, strData);

		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		getSupportActionBar().setTitle("小嘟");

		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);
		// Spinner entries follow the order of Util.headlist, so a spinner position is also an
		// index into that list in onNavigationItemSelected.
		getSupportActionBar().setListNavigationCallbacks(list, this);

		getSupportActionBar().setIcon(R.drawable.navigationbar_backz_bule);

		ColorDrawable bg = (ColorDrawable) this.getResources().getDrawable(
				R.color.greyishWhite);
		getSupportActionBar().setBackgroundDrawable(bg);
		getSupportActionBar().setHomeButtonEnabled(true);

		if (Util.headlist != null && Util.headlist.size() > 0) {
			bundle = new Bundle();
			// id is still null on a fresh create, so the screen starts on the GetAllData category.
			// The bundle is later passed to BidActivity and updated on each category change.
			if (id == null) {


				id = "GetAllData";
				name = "全部";
				bundle.putString("Id", id);
				bundle.putString("Name", name);
				bundle.putString("Type", "HelpPage");

			}

			Log.i("userid", UserId + flag);
			if (flag == true) {
				CacheId = id + "myhelp";
			} else {
				CacheId = id;
			}

			bundle.putString("UserId", UserId);

			mPullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshView_root);

			// Pulling up is disabled and scroll loading is enabled, so loading more happens by
			// scrolling rather than by dragging.
			mPullListView.setPullLoadEnabled(false);
			mPullListView.setScrollLoadEnabled(true);

			// The refresh header shows the time of the stored cache row for this key, or today
			// when nothing has been stored yet.
			if (fd.findAllByWhere(HelpCache.class, "cachetype=\"" + CacheId
					+ "\"").size() > 0) {

				mPullListView.setOldtime(String
						.valueOf(fd.findAllByWhere(
								HelpCache.class, "cachetype=\"" + CacheId
										+ "\"").get(0).getTime()));
			} else {
				mPullListView.setOldtime(String.valueOf(Util.getStringToday()));
			}

			mPullListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {

							// Pull-down always asks for the first page: offset 0, countdata items,
							// for the current category and user.
							fh.get("http://app.helpdesk.example/apphelppage/GetDataFront/" + id
									+ "/" + 0 + "/" + countdata + "/" + UserId,
									new AjaxCallBack<String>() {

										@Override
										public void onSuccess(String t) {
											super.onSuccess(t);
											JSONObject json = Util
													.GetJsonObject(t);

											if (json != null) {

												Log.i("t", t);
												// A Result of 1 rebuilds the list, and any value
												// other than 0 or 1 shows the server's ResultErr.
												// Even when json is null, the refresh indicators are
												// still closed below.
												if (json.getIntValue("Result") == 1) {
													JSONObject json_data = json
															.getJSONObject("data");
													JSONArray array = JSONArray
															.parseArray(json_data
																	.getString("contents"));
													// The list is cleared in place, so the same object
													// stays registered in the memory cache until it is
													// put back under CacheId below.
													if (data != null) {
														data.clear();
													} else {
														data = new ArrayList<HelpList>();
													}
													HelpCache cache = new HelpCache();
													cache.setCachetype(CacheId);
													cache.setTime(Util
															.getStringToday());
													cache.setJson(json_data
															.getString("contents"));

													mPullListView
															.setOldtime(String
																	.valueOf(cache
																			.getTime()));

													// Only the raw contents string and today's time are
													// stored. An existing row for this key is updated
													// rather than duplicated.
													if (!flag) {

														if (fd.findAllByWhere(
																HelpCache.class,
																"cachetype=\""
																		+ CacheId
																		+ "\"")
																.size() > 0) {
															fd.update(
																	cache,
																	"cachetype=\""
																			+ CacheId
																			+ "\"");
														} else {
															fd.save(cache);
														}

													}

													for (int i = 0; i < array
															.size(); i++) {
														HelpList hp = JSON.parseObject(
																array.getString(i),
																HelpList.class);
														List<reversion> mreversions = new ArrayList<reversion>();

														// Each post carries its reviews as JSON strings.
														// Each one is parsed into a reversion and attached
														// via setMreversion for the adapter.
														for (int j = 0; j < hp
																.getReView()
																.size(); j++) {
															reversion mreversion = JSON
																	.parseObject(
																			hp.getReView()
																					.get(j),
																			reversion.class);
															Log.i("mreversion",
																	mreversion
																			.getNickName()
																			+ "");
															mreversions
																	.add(mreversion);
														}
														hp.setMreversion(mreversions);

														data.add(hp);

													}

													// Removing before adding replaces any earlier list
													// stored under the same key.
													if (!flag) {
														if (cm != null) {
															cm.removeCache(CacheId);
														}

														cm.addCache(CacheId,
																data);

														Log.i("data  cm", data
																.size() + "");
													}
													// A new adapter is needed here because data may now
													// be a different list object than the one the
													// current adapter holds.
													ListUpRefresh();

												} else if (json
														.getIntValue("Result") != 0) {
													SendMessage.sendMessage(
															HelpedAcitvity.this,
															json.getString("ResultErr"));
												}

											}

											// Both indicators are closed whichever way the request
											// ended, so the header and footer never stay spinning.
											mPullListView
													.onPullDownRefreshComplete();
											mPullListView
													.onPullUpRefreshComplete();

										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											super.onFailure(t, errorNo, strMsg);
											mPullListView
													.onPullDownRefreshComplete();
											mPullListView
													.onPullUpRefreshComplete();
											SendMessage.showToast(
													HelpedAcitvity.this,
													"无可用网络");
										}

									});

						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {

							// The last item's id is the cursor for the next page. With an empty
							// list there is no cursor, so the indicators are simply closed.
							if (data != null && data.size() > 0) {
								fh.get("http://app.helpdesk.example/apphelppage/GetDataNext/"
										+ id
										+ "/"
										+ data.get(data.size() - 1).getId()
										+ "/" + countdata + "/" + UserId,
										new AjaxCallBack<String>() {

											@Override
											public void onSuccess(String t) {
												super.onSuccess(t);
												Log.i("tag", t);
												JSONObject json = Util
														.GetJsonObject(t);
												if (json != null) {
													if (json.getIntValue("Result") == 1) {
														JSONObject json_data = json
																.getJSONObject("data");
														JSONArray array = JSONArray
																.parseArray(json_data
																		.getString("contents"));
														for (int i = 0; i < array
																.size(); i++) {
															HelpList hp = JSON
																	.parseObject(
																			array.getString(i),
																			HelpList.class);
															data.add(hp);

														}

														mAdapter.notifyDataSetChanged();

														// A count of 0 or less in the response means the
														// server has nothing after this page, and the user
														// is told so even though the items were appended.
														if (json_data
																.getIntValue("count") <= 0) {
															SendMessage
																	.sendMessage(
																			HelpedAcitvity.this,
																			"没有数据了");
														}

													} else if (json
															.getIntValue("Result") == 0) {
														SendMessage
																.sendMessage(
																		HelpedAcitvity.this,
																		"没有数据了");
													} else {

														SendMessage
																.sendMessage(
																		HelpedAcitvity.this,
																		json.getString("ResultErr"));
													}

												}

												mPullListView
														.onPullDownRefreshComplete();
												mPullListView
														.onPullUpRefreshComplete();

											}

											@Override
											public void onFailure(Throwable t,
													int errorNo, String strMsg) {
												super.onFailure(t, errorNo,
														strMsg);
												mPullListView
														.onPullDownRefreshComplete();
												mPullListView
														.onPullUpRefreshComplete();
												SendMessage.showToast(
														HelpedAcitvity.this,
														"无可用网络");
											}

										});

							} else {
								mPullListView.onPullDownRefreshComplete();
								mPullListView.onPullUpRefreshComplete();
							}
						}
					});

			// The inner ListView is configured directly: no dividers and a transparent cache color
			// hint.
			mListView = mPullListView.getRefreshableView();
			mListView.setDividerHeight(0);

			mListView.setCacheColorHint(Color.parseColor("#00000000"));

			// An empty list and adapter are in place before getdata runs, so the list view has an
			// adapter even while the network request is pending.
			data = new ArrayList<HelpList>();

			mAdapter = new HelpAdapter(HelpedAcitvity.this, data,
					sp.getString("userid", null), sp.getString("openid", null), flag);
			mListView.setAdapter(mAdapter);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					Intent intent = new Intent(HelpedAcitvity.this,
							pinglun.class);
					// The tapped post is sent to pinglun. Its position is kept in the static
					// HelpAdapter.index so that onActivityResult can replace that entry when a
					// result comes back.
					intent.putExtra("HelpList", data.get(arg2));
					HelpAdapter.index = arg2;
					startActivityForResult(intent, 201);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_end);
				}
			});

			// Loads the first category's posts now that the list view, adapter and CacheId are
			// ready.
			getdata();
		}

	}
	

	private boolean isDestroy = true;

	@Override
	protected void onResume() {
		super.onResume();


		// Each resume starts PullService and binds to it while isDestroy is set; the connection
		// below registers this screen for pushes.
		if (isDestroy) {
			Intent i = new Intent();
			i.setClass(this, PullService.class);
			startService(i);
			bindService(i, conn, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service and its callback let go of this screen.
		if (isBinded) {
			binder.addCallback(null);
			unbindService(conn);
		}
	}

	/**
	 * On connect the binder gets this activity as its callback and is started, after which pushes
	 * arrive in PushResult.
	 */
	ServiceConnection conn = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			System.out.println("服务没启动!!!");
			isBinded = false;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			System.out.println("服务启动!!!");
			binder = (com.telnovex.push.PullService.PushBinder) service;
			isBinded = true;
			binder.addCallback(HelpedAcitvity.this);
			binder.start();
		}
	};
	private List<String> strData;

	/**
	 * Rebuilds the shared Util.headlist on every create. The fixed GetAllData entry comes first,
	 * then one map per element of the SystemInit helpPage JSON array, each with Id, Name and Open.
	 */
	private void getHeadList() {
		Util.headlist = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Id", "GetAllData");
		map.put("Name", "全部");
		map.put("Open", 1);
		Util.headlist.add(map);
		String helpPage = null;
		// Only the first SystemInit row is read. With no rows, or an empty helpPage, the list
		// holds just the GetAllData entry.
		if (fd.findAll(SystemInit.class).size() > 0) {
			helpPage = fd.findAll(SystemInit.class).get(0).getHelpPage();
		}
		if (helpPage != null && !helpPage.equals("")) {
			JSONArray array = Util.GetJsonArray(helpPage);
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					JSONObject json = array.getJSONObject(i);
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("Id", json.getString("Id"));
					map1.put("Name", json.getString("Name"));
					map1.put("Open", json.getIntValue("Open"));
					Util.headlist.add(map1);
				}
			}
		}
	}

	/**
	 * Picks the cheapest source for the first page: memory cache, then the stored HelpCache row,
	 * then the network. The network branch repeats the pull-down handling.
	 */
	private void getdata() {
		// A memory hit is shown as is, with no staleness check.
		if (cm.getCache(CacheId) != null) {
			Log.i("CacheId  cm", CacheId + "");
			data = (List<HelpList>) cm.getCache(CacheId);
			Log.i("data  cm", data.size() + "");
			ListUpRefresh();
		} else if (fd.findAllByWhere(HelpCache.class, "cachetype=\"" + CacheId
				+ "\"").size() > 0) {
			Log.i("CacheId  fd", CacheId + "");
			data = new ArrayList<HelpList>();
			HelpCache cache = fd.findAllByWhere(HelpCache.class,
					"cachetype=\"" + CacheId + "\"").get(0);
			// Posts rebuilt from the database row skip the review parsing done on network loads,
			// so their mreversion lists are not set here.
			JSONArray array = Util.GetJsonArray(cache.getJson());
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					HelpList hp = JSON.parseObject(array.getString(i), HelpList.class);
					data.add(hp);
				}

				if (cm != null) {
					cm.removeCache(CacheId);
				}

				cm.addCache(CacheId, data);

				Log.i("data  cm", data.size() + "");
				ListUpRefresh();
			}
			// time*1000/(60*1000) equals time/60, so the difference is treated as seconds. For
			// example, 1800 gives 30 minutes, and a refresh starts after 500 ms only if that
			// exceeds CacheUtil.FoundDurableTime.
			long time = Util.getTimeDifference(Util.getStringToday(),
					cache.getTime());
			long min = time * 1000 / (60 * 1000);
			if (min > CacheUtil.FoundDurableTime) {
				mPullListView.doPullRefreshing(true, 500);
			}

		} else {
			Log.i("url", "http://app.helpdesk.example/apphelppage/GetDataFront/" + id + "/" + 0
					+ "/" + countdata + "/" + UserId);
			// Nothing is cached for this key yet, so the first page is fetched and, outside
			// my-help mode, stored in both caches.
			fh.get("http://app.helpdesk.example/apphelppage/GetDataFront/" + id + "/" + 0 + "/"
					+ countdata + "/" + UserId, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					JSONObject json = Util.GetJsonObject(t);

					if (json != null) {

						Log.i("t", t);
						if (json.getIntValue("Result") == 1) {
							JSONObject json_data = json.getJSONObject("data");
							JSONArray array = JSONArray.parseArray(json_data
									.getString("contents"));
							if (data != null) {
								data.clear();
							} else {
								data = new ArrayList<HelpList>();
							}
							HelpCache cache = new HelpCache();
							cache.setCachetype(CacheId);
							cache.setTime(Util.getStringToday());
							cache.setJson(json_data.getString("contents"));

							mPullListView.setOldtime(String.valueOf(cache
									.getTime()));

							if (!flag) {

								if (fd.findAllByWhere(HelpCache.class,
										"cachetype=\"" + CacheId + "\"").size() > 0) {
									fd.update(cache, "cachetype=\"" + CacheId
											+ "\"");
								} else {
									fd.save(cache);
								}

							}

							for (int i = 0; i < array.size(); i++) {
								HelpList hp = JSON.parseObject(array.getString(i),
										HelpList.class);
								List<reversion> mreversions = new ArrayList<reversion>();

								for (int j = 0; j < hp.getReView().size(); j++) {
									reversion mreversion = JSON.parseObject(
											hp.getReView().get(j),
											reversion.class);
									mreversions.add(mreversion);
								}
								hp.setMreversion(mreversions);

								data.add(hp);

							}

							if (!flag) {
								if (cm != null) {
									cm.removeCache(CacheId);
								}

								cm.addCache(CacheId, data);
								Log.i("data  cm", data.size() + "");
							}
							ListUpRefresh();

						} else if (json.getIntValue("Result") != 0) {
							SendMessage.sendMessage(HelpedAcitvity.this,
									json.getString("ResultErr"));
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
					SendMessage.showToast(HelpedAcitvity.this, "无可用网络");
				}

			});

		}

	}


	/**
	 * Handles returns from pinglun (an updated post) and from BidActivity (a new post).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("requestCode", requestCode + "");
		Log.i("resultCode", resultCode + "");

		if (resultCode == Util.FOUNDRESULTCODE) {
			Log.i("intent", data + "");
			if (data != null) {

				// The post at the position recorded when the item was tapped is swapped for the
				// one sent back under "helplist".
				this.data.remove(HelpAdapter.index);
				this.data.add(HelpAdapter.index,
						(HelpList) data.getExtras().getSerializable("helplist"));
				mAdapter.notifyDataSetChanged();
			}

		}

		// After a post is submitted, a pull-down refresh runs after 500 ms so the new post can
		// appear.
		if (resultCode == Util.BIDRESULT) {

			mPullListView.doPullRefreshing(true, 500);


		}

	}

	/**
	 * The adapter is recreated around the current data reference, because several callers assign a
	 * new list to data rather than changing the adapter's list.
	 */
	private void ListUpRefresh() {

		mAdapter = new HelpAdapter(HelpedAcitvity.this, data,
				sp.getString("userid", null), sp.getString("openid", null),flag);
		mListView.setAdapter(mAdapter);

	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		
		case R.id.bid:
			Intent intent = new Intent(this, BidActivity.class);

			if (bundle != null) {
				intent.putExtras(bundle);
			}

			// The bid screen receives the bundle's Id, Name, Type and UserId, and its result code
			// triggers a refresh in onActivityResult.
			startActivityForResult(intent, Util.BIDRESULT);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_end);
			break;
		
		case android.R.id.home:
			finish();
			HelpedAcitvity.this.overridePendingTransition(0, R.anim.push_right_in);
			break;
		

		}

	
		return super.onMenuItemSelected(featureId, item);
	}


	/**
	 * Switches category: it updates the id, the bundle and CacheId, then always fetches the first
	 * page from the network without checking either cache.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {


		id = Util.headlist.get(itemPosition).get("Id")
				.toString();
		// Asking from here files the question under the category shown.
		bundle.putString("Id", id);
		bundle.putString("Name", Util.headlist.get(itemPosition).get("Name").toString());
		// The cache key follows the same rule as in onCreate, so each category's list is stored
		// under its own key, with the my-help suffix when flag is set.
		if (flag == true) {
			CacheId = id + "myhelp";
		} else {
			CacheId = id;
		}

		fh.get("http://app.helpdesk.example/apphelppage/GetDataFront/" + id + "/" + 0 + "/"
				+ countdata + "/" + UserId, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject json = Util.GetJsonObject(t);

				if (json != null) {

					Log.i("t", t);
					if (json.getIntValue("Result") == 1) {
						JSONObject json_data = json.getJSONObject("data");
						JSONArray array = JSONArray.parseArray(json_data
								.getString("contents"));
						// A new list: the one shown so far stays cached under its own category.
						data = new ArrayList<HelpList>();
						HelpCache cache = new HelpCache();
						cache.setCachetype(CacheId);
						cache.setTime(Util.getStringToday());
						cache.setJson(json_data.getString("contents"));

						mPullListView.setOldtime(String.valueOf(cache.getTime()));

						if (!flag) {

							if (fd.findAllByWhere(HelpCache.class,
									"cachetype=\"" + CacheId + "\"").size() > 0) {
								fd.update(cache,
										"cachetype=\"" + CacheId + "\"");
							} else {
								fd.save(cache);
							}

						}

						for (int i = 0; i < array.size(); i++) {
							HelpList hp = JSON.parseObject(array.getString(i),
									HelpList.class);
							List<reversion> mreversions = new ArrayList<reversion>();

							for (int j = 0; j < hp.getReView().size(); j++) {
								reversion mreversion = JSON.parseObject(hp.getReView()
										.get(j), reversion.class);
								mreversions.add(mreversion);
							}
							hp.setMreversion(mreversions);

							data.add(hp);

						}

						if (!flag) {
							if (cm != null) {
								cm.removeCache(CacheId);
							}

							cm.addCache(CacheId, data);

							Log.i("data  cm", data.size() + "");
						}
						ListUpRefresh();

					} else if (json.getIntValue("Result") != 0) {
						SendMessage.sendMessage(HelpedAcitvity.this,
								json.getString("ResultErr"));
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
				SendMessage.showToast(HelpedAcitvity.this, "无可用网络");
			}

		});

		// Returning false reports the navigation event as not consumed.
		return false;
	}

	private String strTitle;
	
	/**
	 * Called through the PushBinder with the raw push text. Result must be the string "1", and the
	 * count is read from data, then helpCount, then newsCount.
	 */
	@Override
	public void PushResult(String t) {
		JSONObject json = Util.GetJsonObject(t);
		if (json != null) {

			if (json.getString("Result").equals("1")) {

				strTitle = JSON.parseObject(JSON.parseObject(
						json.getString("data")).getString("helpCount"))
						.getString("newsCount");

				// Only a positive count opens the action mode, and the count is kept in strTitle
				// for its title.
				if (Integer.parseInt(strTitle) > 0) {

					Log.i("str", strTitle);
					mMode = startActionMode(new AnActionModeOfEpicProportions());
				}

			}

		}
	}
	
	/**
	 * Action mode shown for new replies. Tapping its replay item opens the user's own posts, and
	 * closing it sends a notification request.
	 */
	private final class AnActionModeOfEpicProportions implements
			ActionMode.Callback {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// Returning false tells the action mode that the menu was not changed.
			return false;
		}

		/**
		 * Runs whenever the mode closes, including after the replay tap. It calls the GetDataFront
		 * endpoint with a MyNewReplyMsg suffix and ignores the response.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {


			Log.i("replay", "home");
			String url = "http://app.helpdesk.example/apphelppage/GetDataFront/" + id + "/0/"
					+ countdata + "/" + UserId + "/MyNewReplyMsg";
			fh.get(url, new AjaxCallBack<String>() {
			});

		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// The title embeds the count taken from the last push.
			mode.setTitle("你有" + strTitle + "信息有新回复");
			mode.getMenuInflater().inflate(R.menu.replay, menu);

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.replay:

				Log.i("replay", "replay");
				// MyHelpedAcitvity is given the logged-in userid from the "login" preferences, not
				// this screen's UserId.
				Intent intent = new Intent(HelpedAcitvity.this, MyHelpedAcitvity.class);
				intent.putExtra("userid", sp.getString("userid", null));
				startActivity(intent);
				break;
				
			}
			
			// The mode is finished after any item click, which triggers onDestroyActionMode and
			// its request.
			if (mode != null) {
				mode.finish();
			}

			return false;
		}
	}

}
