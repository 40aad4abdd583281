/*
 * Shows a pull-to-refresh list of activities for one ShowType, filtered by a category (id) and a
 * time range (time), and lets the user change both through a popup. onCreate reads the intent's
 * Name, ShowType and Items JSON, fills ActType and HoldTime, and selects the first entry of each
 * when present; initView then builds the list and calls getData. getData tries the CacheUtil
 * memory cache, then the FinalDb ActivityCache table, then the server. GetDataFront fetches the
 * first page and GetDataNext appends later ones. Only the GetAllData view with no or the first
 * time filter is written back to either cache.
 */
package com.telnovex.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.R;
import com.telnovex.adapter.ActivityAdapter;
import com.telnovex.bean.ActivityCache;
import com.telnovex.bean.ActivityList;
import com.telnovex.pullrefresh.ui.PullToRefreshBase;
import com.telnovex.pullrefresh.ui.PullToRefreshListView;
import com.telnovex.utilt.CacheUtil;
import com.telnovex.utilt.PopShowData;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ActivityActivity extends SherlockActivity implements View.OnClickListener {
	private View parent;
	private List<ActivityList> data;
	/**
	 * id and time hold the selection being edited in the filter popup; tempid and temptime hold
	 * the committed selection that the popup's dismiss listener restores.
	 */
	private Map<String, Object> sort, time,id,tempid,temptime;
	private List<Map<String, Object>> ActType, HoldTime;
	private PopupWindow popupWindow;
	private int column = 1;
	private int count = 15;
	String title;
	/**
	 * Page size sent to the server by both GetDataFront and GetDataNext.
	 */
	private int NumLimit = 15;
	/**
	 * Labels per row in the filter popup; also divides the screen width to size each label.
	 */
	private int itemMax = 4;
	private int itemwidth = 0;
	CacheUtil cm = null;
	private boolean choose = true;
	/**
	 * Used as the first path segment of the request URLs and as the prefix of every cache key.
	 */
	private String ShowType;
	Bundle bundle;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private ActivityAdapter mAdapter;
	private FinalDb fd;
	private FinalHttp fh;
	private String jsontime,jsonString;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cm = CacheUtil.getInstance();
		fh = new FinalHttp();
		// Opens the FinalDb database holding the ActivityCache rows; this one handle serves every
		// cache read and write below.
		fd = FinalDb.create(ActivityActivity.this, "ZhuHaiWeiShou", true, Util.DATA_VERSION, null);
		itemwidth = getWindowManager().getDefaultDisplay().getWidth() - 24;
		// Must run before the Items parsing below, which adds to HoldTime and ActType.
		initArraylist();
		Bundle bundle=getIntent().getExtras();
		if (bundle != null) {
			title=bundle.getString("Name");
			String items=bundle.getString("Items");
			ShowType=bundle.getString("ShowType");
			// Without ActType data the category stays the pseudo-id GetAllData; tempid points at
			// the same map, so the two compare equal until the user picks another label.
			id = new HashMap<String, Object>();
			id.put("Id", "GetAllData");
			id.put("Name", "全部");
			tempid = id;
			Log.i("items", items+"");
			// A missing Items value, "{}" or any string ending in "]" skips parsing, leaving both
			// filter lists empty and GetAllData selected.
			if (items == null||items.equals("{}")||items.endsWith("]")) {
				choose = false;
			} else {
				choose = true;
				JSONObject its=null;
				try {
					// A parse failure is swallowed; its stays null and both filter blocks below
					// are skipped.
					its=JSONArray.parseObject(items);
				} catch (JSONException e) {
				}
				
				// The first HoldTime entry becomes both the current and the committed selection;
				// an empty array, like none, leaves no time filter.
				if (its != null&&its.getString("HoldTime")!=null&&!its.getJSONArray("HoldTime").isEmpty()) {
					JSONArray time = JSONArray.parseArray(its.getString("HoldTime"));
					for (int i = 0; i < time.size(); i++) {
						Map<String, Object> value;
						JSONObject t = time.getJSONObject(i);
						value = new HashMap<String, Object>();
						value.put("Id", t.getString("Id"));
						value.put("Name", t.getString("Name"));
						HoldTime.add(value);
					}
					temptime=HoldTime.get(0);
					this.time=HoldTime.get(0);
				}
				if (its!= null&&its.getString("ActType")!=null&&!its.getJSONArray("ActType").isEmpty()) {
					JSONArray type =JSONArray.parseArray(its.getString("ActType"));
					for (int i = 0; i < type.size(); i++) {
						Map<String, Object> value;
						JSONObject t = type.getJSONObject(i);
						value = new HashMap<String, Object>();
						value.put("Id", t.getString("Id"));
						value.put("Name", t.getString("Name"));
						value.put("ShowType", t.getString("ShowType"));
						value.put("Open", t.getString("Open"));
						ActType.add(value);
					}
					// Clearing empties the GetAllData map that tempid also shares, but both fields
					// are then repointed to the first ActType entry.
					id.clear();
					id=ActType.get(0);
					tempid=ActType.get(0);
				}
			}
			// initView, and with it any loading, runs only when the intent carries extras.
			initView();

		}
	}

	public void initView() {
		setContentView(R.layout.actvity_foundtoru);

		parent = (View) findViewById(R.id.parent);
		getSupportActionBar().setIcon(R.drawable.navigationbar_backz_bule);
		ColorDrawable d = (ColorDrawable) getResources().getDrawable(R.color.greyishWhite);
		getSupportActionBar().setBackgroundDrawable(d);
		getSupportActionBar().setTitle(title);

		getSupportActionBar().setHomeButtonEnabled(true);
		mPullListView = (PullToRefreshListView) findViewById(R.id.activity_RefreshView_root);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		// The pull header shows the stored time of this key's database cache row, or today's time
		// when no row exists yet.
		List<ActivityCache> caches=fd.findAllByWhere(ActivityCache.class, cacheTypeWhere(ShowType +id.get("Id").toString()));
		if (caches.size()>0) {
			mPullListView.setOldtime(String.valueOf(caches.get(0).getTime()));
			}else{
				mPullListView.setOldtime(String.valueOf(Util.getStringToday()));
				
			}
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh is marked complete right after the request is sent; the request
				// callbacks complete it again when it ends.
				GetDataFront();
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Paging needs the last item's id as a cursor, so with an empty list pull-up only
				// ends the refresh.
				if(data!=null&&data.size()>0)GetDataNext();
				else {
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
				}
			}
		});

		mListView = mPullListView.getRefreshableView();
		mListView.setDividerHeight(0); 
		mListView.setCacheColorHint(Color.parseColor("#00000000"));

		mAdapter = new ActivityAdapter(this,data);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent=new Intent(ActivityActivity.this,ActivityInfoActivity.class);
				Bundle bundle=new Bundle();
				// The tapped ActivityList is passed to the detail screen, started with request
				// code 201.
				bundle.putSerializable("ActivityList", data.get(arg2));
				intent.putExtras(bundle);
				startActivityForResult(intent, 201);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_end);
			}
		});
		getData();
	}

	private void initArraylist() {
		time = new HashMap<String, Object>();
		sort = new HashMap<String, Object>();
		id= new HashMap<String, Object>();
		tempid= new HashMap<String, Object>();
		temptime= new HashMap<String, Object>();
		ActType = new ArrayList<Map<String, Object>>();
		HoldTime = new ArrayList<Map<String, Object>>();
		// data starts empty so the first getData call passes its empty check.
		data = new ArrayList<ActivityList>();
		
	}

	/**
	 * Loads only while data is empty, trying three sources in order. The key is ShowType followed
	 * by the category Id, so a ShowType of "2" with the default category gives "2GetAllData". A
	 * memory hit is shown as is. A database hit is parsed from its stored JSON, copied into the
	 * memory cache, shown, and refreshed from the server when old enough. With neither, the server
	 * is asked directly.
	 */
	public void getData() {
		if (data == null || data.size() <= 0) {
			if (cm.getCache(ShowType+id.get("Id")) != null) {
				Log.i("run00", cm.getCache(ShowType+id.get("Id").toString()) + "");
				data = (List<ActivityList>) cm.getCache(ShowType+id.get("Id"));
				ListUpRefresh();
				Log.i("run", "00000");
			} else
			if (fd.findAllByWhere(ActivityCache.class, cacheTypeWhere(ShowType+id.get("Id"))).size() > 0) {
				data = new ArrayList<ActivityList>();
				ActivityCache cache = fd.findAllByWhere(ActivityCache.class, cacheTypeWhere(ShowType+id.get("Id"))).get(0);
				JSONArray objs=Util.GetJsonArray(cache.getJson());
				// If the stored JSON does not parse, nothing from the row is shown, but the age
				// check below still runs.
				if(objs!=null){
					for (int i = 0; i < objs.size(); i++) {
						ActivityList message = JSON.parseObject(objs.getString(i), ActivityList.class);
						data.add(message);
					}
					if (cm != null)
						cm.removeCache(ShowType+id.get("Id"));
					cm.addCache(ShowType+id.get("Id"), data);
					ListUpRefresh();
				}
				Log.i("Cachetype()", cache.getCachetype()+"");
				long diff = Util.getTimeDifference(Util.getStringToday(), cache.getTime());// 获取时间差
				// Integer division makes this diff / 60: a diff of 59 gives 0 and no refresh,
				// while 60 or more gives at least 1 and calls GetDataFront, which replaces the
				// shown list.
				long minutes = diff * 1000 / (60 * 1000);
				if (minutes > 0) {
					GetDataFront();
					Log.i("run", "00001");
				}
			} else {
				GetDataFront();
				Log.i("run", "00002");
			}
		}
	}

	/**
	 * sqlEscapeString wraps the key in single quotes and doubles any quote inside it, so
	 * "2GetAllData" becomes cachetype='2GetAllData'.
	 */
	private static String cacheTypeWhere(String cachetype) {
		return "cachetype=" + DatabaseUtils.sqlEscapeString(cachetype);
	}

	private void ListUpRefresh() {
		// A new adapter is built because getData and GetDataFront assign a fresh list to data
		// instead of filling the old one.
		mAdapter=new ActivityAdapter(ActivityActivity.this, data);
		mListView.setAdapter(mAdapter);
	}

	private void GetDataFront() {
		// First page: offset 0 and NumLimit items, e.g. .../GetDataFront/2/GetAllData/0/15, with
		// Util.geturl(time) appending the time filter.
		final String url="http://events.example/appactivity/GetDataFront/"+ShowType+"/"+ id.get("Id").toString()+"/0/"+NumLimit;
		Log.i("url",  url+"");
		fh.get(url+Util.geturl(time), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
							JSONObject json = Util.GetJsonObject(t);
							// When Result is not 1, the shown list and both caches stay unchanged.
							if (json !=null&&json.getIntValue("Result") == 1) {
								JSONObject json_data=json.getJSONObject("data");
								// contents is parsed here for the items and also stored unparsed
								// as the cache row's JSON, which getData later parses back.
								JSONArray jsons=JSONArray.parseArray(json_data.getString("contents"));
								data = new ArrayList<ActivityList>();
								ActivityCache cache = new ActivityCache();
								cache.setText(56);
								cache.setTime(Util.getStringToday());
								cache.setCachetype(ShowType+id.get("Id").toString());
								cache.setJson(json_data.getString("contents"));
								// The header time moves to now even when the result is not cached.
								mPullListView.setOldtime(String.valueOf(cache.getTime()));
								// only the unfiltered default view is cached
								if (id.get("Id").toString().equals("GetAllData")&&(HoldTime.isEmpty()||time.equals(HoldTime.get(0)))) {
									// Updates when a row with this key exists and inserts
									// otherwise, so each key keeps one row.
									if (fd.findAllByWhere(ActivityCache.class, cacheTypeWhere(ShowType+id.get("Id").toString())).size() > 0)
										fd.update(cache, cacheTypeWhere(ShowType+id.get("Id").toString()));
									else
										fd.save(cache);
								}
								for(int i=0;i<jsons.size();i++){
									ActivityList activity = JSON.parseObject(jsons.getString(i), ActivityList.class);
											data.add(activity);
								}
								
								// Same condition as the database write, so the memory cache and
								// the database hold the same default view.
								if (id.get("Id").toString().equals("GetAllData")&&(HoldTime.isEmpty()||time.equals(HoldTime.get(0)))) {
									if (cm != null) {
										cm.removeCache(ShowType+id.get("Id").toString());
									}
									cm.addCache(ShowType+id.get("Id").toString(), data);
									Log.i("cm", "run----");
								}
								ListUpRefresh();
							}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Every request failure shows the same no-network message, whatever its cause.
				SendMessage.sendMessage(ActivityActivity.this, "无网络连接");
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}

		});
		
	}
	private void GetDataNext() {


		// The cursor is the id of the last loaded item, so each call asks for the NumLimit items
		// after it.
		fh.get("http://events.example/appactivity/GetDataNext/" + ShowType+"/"+ id.get("Id").toString()+"/"+ data.get(data.size() - 1).getId()+"/"+NumLimit+Util.geturl(time), new AjaxCallBack<String>() {

	
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
							JSONObject json = Util.GetJsonObject(t);
							if (json!=null&&json.getIntValue("Result") == 1) {
								JSONObject json_data=json.getJSONObject("data");
								JSONArray jsons=JSONArray.parseArray(json_data.getString("contents"));
								for(int i=0;i<jsons.size();i++){
									ActivityList activity = JSON.parseObject(jsons.getString(i), ActivityList.class);
									data.add(activity);
								}
								// Items are appended to the list the current adapter was built on,
								// so notifying it is enough without a new adapter.
								mAdapter.notifyDataSetChanged();
								// A count of 0 or less shows the no-more-data message, after any
								// returned items were already appended.
								if (json_data.getIntValue("count")<=0) {
									SendMessage.sendMessage(ActivityActivity.this, "没有数据了");
								}
							} else if (json != null) {
								// A null json (unparseable response) shows nothing.
								SendMessage.sendMessage(ActivityActivity.this, json.getString("ResultErr"));
							}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				SendMessage.sendMessage(ActivityActivity.this, "无网络连接");
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}

		});
	}

	/**
	 * Builds the full-screen filter popup with one label group per filter list; its confirm and
	 * cancel icons are handled by onClick.
	 */
	private void showView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.activity_choose, null);
		LinearLayout holdtime = (LinearLayout) popupView.findViewById(R.id.holdtime);
		LinearLayout actType = (LinearLayout) popupView.findViewById(R.id.actType);
		ImageView sub = (ImageView) popupView.findViewById(R.id.activity_sub);
		ImageView cancel = (ImageView) popupView.findViewById(R.id.activity_cancal);
		sub.setOnClickListener(this);
		cancel.setOnClickListener(this);
		addlabel(actType, ActType, "ActType");
		addlabel(holdtime, HoldTime, "HoldTime");

		popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.update();

		/* 设置背景 */
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		/* 设置窗口显示的位置 */
		popupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, -getSupportActionBar().getHeight());
		// Label taps change id and time directly, so every dismissal puts back the committed
		// values; closing without confirming discards the taps.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			        time=temptime;
			        id=tempid;
			
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_cancal:
			popupWindow.dismiss();
			break;
		case R.id.activity_sub:
			 // Committing before the dismiss makes the dismiss listener's restore keep the new
			 // selection, and GetDataFront then loads with it.
			 temptime =   time;
		        tempid = id;
			popupWindow.dismiss();
			GetDataFront();
			break;

		default:
			break;
		}
	}
	/**
	 * Adds one label per list entry to the row layouts from PopShowData.getLayouts and highlights
	 * the current selection. Tapping a label makes its entry the live selection and moves the
	 * highlight.
	 */
	private void addlabel(final LinearLayout contents, final List<Map<String, Object>> list,final String flag) {
		final List<TextView> texts = new ArrayList<TextView>();
		List<LinearLayout> layouts = PopShowData.getLayouts(this, contents, list, itemMax);
		int selected = 0;
		for (int i = 0; i < list.size(); i++) {
			final TextView text;
			text = new TextView(this);
			// Each label gets an equal share of the screen width less 24, e.g. (1080 - 24) / 4 =
			// 264 pixels with four per row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((getWindowManager().getDefaultDisplay().getWidth() - 24) / itemMax, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (flag.equals("HoldTime")) {
				// indexOf depends on Map equality, so a selection matches by content. A missing
				// entry gives -1 to titleSelectedBg.
				selected = HoldTime.indexOf(time);
			} else if (flag.equals("ActType")) {
				selected = ActType.indexOf(id);
			}
	
			int textmargin = (int) getResources().getDimension(R.dimen.help_homeicon_margin);
			text.setSingleLine(true);
			text.setTextSize(16);
			text.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			text.setGravity(Gravity.CENTER);
			text.setLayoutParams(params);
			text.setText(list.get(i).get("Name").toString());
			// The tag holds the entry's index, which the click listener reads back for both the
			// selection and the highlight.
			text.setTag(i);
			text.setPadding(0, textmargin, textmargin, 0);
			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (flag.equals("HoldTime")) {
						time = HoldTime.get((Integer) text.getTag());
					} else if (flag.equals("ActType")) {
						id = ActType.get((Integer) text.getTag());
					}
					Util.titleSelectedBg((Integer) text.getTag(), texts);
				}
			});
			texts.add(text);
			// i / itemMax is integer division before Math.ceil, so with four per row, indexes 0 to
			// 3 go to row 0 and 4 to 7 to row 1.
			layouts.get((int) Math.ceil(i / itemMax)).addView(text);
		}
		// selected is the same on every loop pass; it is applied once, after all labels exist.
		Util.titleSelectedBg(selected, texts);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		// The factory creates the two internal menu item view classes itself to give them a text
		// size of 16. Returning null for any other name leaves that view to the inflater's default
		// creation.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context ctx, AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView") || name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
					try {
						LayoutInflater f = getLayoutInflater();
						final View view = f.createView(name, null, attrs);
						System.out.println(view instanceof TextView);
						if (view instanceof TextView) {
							((TextView) view).setTextSize(16);
						}

						return view;
					} catch (InflateException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});
		getSupportMenuInflater().inflate(R.menu.choose, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home closes the screen with a slide-up exit; the choose item opens the filter popup.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, R.anim.slide_up_out);
			break;
		case R.id.choose:
			showView(this);
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
