/*
 * Shows a Baidu map with one avatar marker per nearby entry fetched from the app server, and lets
 * the user filter the entries and open one entry's detail. Filter choices arrive as JSON in the
 * "Items" intent extra; init turns them into NearSort and NearItems, getMapdata sends the chosen
 * ids with the stored position and count, and otherlocation replaces all overlays with the
 * results. A marker tap reads the type and id stored on the marker, fetches the detail, and
 * showinfo shows it in a popup whose open button starts the matching detail activity. The filter
 * popup edits Sort and id, while tempSort and tempid hold the last applied choice; the single
 * popupWindow field holds whichever popup was shown last.
 */
package com.telnovex.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.telnovex.APP;
import com.telnovex.R;
import com.telnovex.activity.activity.ActivityInfoActivity;
import com.telnovex.activity.found.FoundinformationActivity;
import com.telnovex.bean.ActivityList;
import com.telnovex.bean.FoundList;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.SerializableMap;
import com.telnovex.utilt.Util;
import com.telnovex.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Registers itself as the click, map-status and marker-click listener for its own views and map.
 */
public class MapActivity extends Activity implements View.OnClickListener,
		BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {
	/**
	 * 提供放大缩小等地图控件以及显示地图的
	 */
	public static MapView mMapView = null;
	/**
	 * 地图控制器
	 */
	public static BaiduMap mBaiduMap;
	/**
	 * 定位
	 */
	private LocationClient mlLocationClient;

	/**
	 * 百度地图中心移动之前的位置
	 */
	private LatLng startlatlng;
	/**
	 * 百度地图中心移动之后的位置
	 */
	private LatLng finishlatlng;

	/**
	 * HTTP
	 */
	private FinalHttp fh;
	/**
	 * 数据图片加载
	 */
	private FinalBitmap fb;
	/**
	 * 请求附近数据加载的数量
	 */
	int count = 100;
	/**
	 * 全部的数据
	 */
	private List<Map<String, Object>> alldata;
	/**
	 * 标记弹窗位置
	 */
	private LatLng popPosition;
	/**
	 * 弹出窗
	 */

	private PopupWindow popupWindow;
	/**
	 * 标签栏目
	 */
	private List<Map<String, Object>> NearSort;
	/**
	 * Content categories from the "NearItems" extra, each map holding Id, Name, ShowType and Open;
	 * id always points at one of these entries.
	 */
	private List<Map<String, Object>> NearItems;
	// 选择的标签
	private Map<String, Object> Sort;
	/**
	 * Pending NearItems choice while the filter popup is open; its Id is the first path segment of
	 * the nearby-data request.
	 */
	private Map<String, Object> id;
	// 临时变量（点击弹出标签点确定的时候）
	private Map<String, Object> tempSort;
	/**
	 * Last applied choices; the popup's dismiss listener copies them back into Sort and id, which
	 * discards any choice made without pressing submit.
	 */
	private Map<String, Object> tempid;

	/**
	 * 头部
	 */

	private ImageView head_menu, head_back;

	/**
	 * Labels per row in the filter popup; it also divides the usable screen width to size each
	 * label.
	 */
	private int itemMax = 4;// 每行的个数
	private int itemwidth;// 每个条目的宽度
	private TextView head_text;
	private RelativeLayout relativelayout_head;
	private LinearLayout popu_list;

	/**
	 * Kept as a field so the detail request's callback can pass the tapped marker's type to
	 * showinfo.
	 */
	private String maxType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化网络工具
		fh = new FinalHttp();
		fb = FinalBitmap.create(this);

		// 在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		// 初始化标签
		init();
		// init runs before setContentView because it only reads the intent; the views are looked
		// up afterwards.
		setContentView(R.layout.activity_foodtoruinformaiton);

		mMapView = (MapView) findViewById(R.id.bmapsView);
		relativelayout_head = (RelativeLayout) findViewById(R.id.relativelayout_head);
		head_back = (ImageView) findViewById(R.id.head_back);
		head_menu = (ImageView) findViewById(R.id.head_menu);
		head_text = (TextView) findViewById(R.id.head_text);

		mBaiduMap = mMapView.getMap();
		mBaiduMap.setTrafficEnabled(true);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Asks the shared client for a fresh fix, but getMapdata below runs at once and reads
		// whatever APP.Latitude and APP.Longitude hold at that moment.
		APP.mLocationClient.requestLocation();

		// 地图状态变化的监听
		mBaiduMap.setOnMapStatusChangeListener(this);
		mBaiduMap.setOnMarkerClickListener(this);

		// 获取数据
		getMapdata();

		// 点击事件的处理
		head_back.setOnClickListener(this);
		head_menu.setOnClickListener(this);

	}

	private void init() {
		Sort = new HashMap<String, Object>();
		id = new HashMap<String, Object>();
		tempid = new HashMap<String, Object>();
		tempSort = new HashMap<String, Object>();
		alldata = new ArrayList<Map<String, Object>>();
		NearSort = new ArrayList<Map<String, Object>>();
		NearItems = new ArrayList<Map<String, Object>>();

		// Without extras every list stays empty and Sort and id stay empty maps.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String items = bundle.getString("Items");
			// The extra is one JSON object whose NearSort and NearItems fields are arrays of
			// objects; each object is copied into a map with string values.
			JSONObject Items = JSONArray.parseObject(items);
			JSONArray nearSort = JSONArray.parseArray(Items
					.getString("NearSort"));
			for (int i = 0; i < nearSort.size(); i++) {
				JSONObject object = nearSort.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Id", object.getString("Id"));
				map.put("Name", object.getString("Name"));
				NearSort.add(map);
			}
			JSONArray nearItems = JSONArray.parseArray(Items
					.getString("NearItems"));
			for (int i = 0; i < nearItems.size(); i++) {
				JSONObject object = nearItems.getJSONObject(i);
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("Id", object.getString("Id"));
				item.put("Name", object.getString("Name"));
				item.put("ShowType", object.getString("ShowType"));
				item.put("Open", object.getString("Open"));
				NearItems.add(item);
			}

			// The first entry of each list becomes both the pending and the applied choice, so
			// both arrays need at least one entry.
			id = tempid = NearItems.get(0);
			Sort = tempSort = NearSort.get(0);

		}

	}

	/**
	 * 根据当前位置获取附近的数据,并在地图上绘制
	 */
	private void getMapdata() {
		// 获取数据
		fh.get("http://app.example/appnear/GetDataMap/" + id.get("Id").toString()
				+ "/" + APP.Latitude + "/" + APP.Longitude + "/"
				+ Sort.get("Id").toString() + "/" + count,
				new AjaxCallBack<String>() {

					// The request path carries the item Id, latitude, longitude, sort Id and count
					// in that order. Only Result 1 with a positive data.count redraws the map;
					// other results show a toast, while a null result from Util.GetJsonObject or a
					// failed request changes nothing.
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						JSONObject obJsonObject = Util.GetJsonObject(t);
						if (obJsonObject != null) {
							if (obJsonObject.getIntValue("Result") == 1) {
								JSONObject data = JSON.parseObject(obJsonObject
										.getString("data"));
								if (data.getIntValue("count") > 0) {
									// alldata is replaced rather than appended, so the markers
									// drawn always match the latest response.
									alldata = new ArrayList<Map<String, Object>>();
									JSONArray contents = JSON
											.parseArray(data
													.getString("contents"));
									for (int i = 0; i < contents.size(); i++) {
										alldata.add(getdatabyjson(contents
												.getJSONObject(i)));
									}
									otherlocation(alldata);
								} else {
									SendMessage.showToast(MapActivity.this,
											"抱歉，无数据");
								}
							} else {
								SendMessage.showToast(MapActivity.this,
										obJsonObject.getString("ResultErr"));
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				});

	}

	/**
	 * 根据数据加载附近人的头像
	 * 
	 * @param alldata2
	 */
	private void otherlocation(List<Map<String, Object>> alldata2) {
		// Clearing first removes every overlay, including markers from an earlier response, before
		// one marker per entry is added.
		mBaiduMap.clear();
		Log.i("url", alldata2.size() + "--");
		for (int i = 0; i < alldata2.size(); i++) {
			CircularImage head = new CircularImage(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					64, 64); // 设置图片宽度和高度为64像素
			head.setLayoutParams(params); // 将设置好属性的LayoutParams对象添加到图片对象中
			// FinalBitmap loads the avatar into the 64 by 64 view with 48 by 48 as its size
			// arguments; the view is then turned into the marker icon.
			fb.display(head, alldata2.get(i).get("headUrl").toString(), 48, 48);
			Bundle info = new Bundle();
			// maxType, minType and id travel with the marker so onMarkerClick can build the detail
			// request without looking the entry up again; each value must be non-null for
			// toString.
			for (String key : new String[] { "maxType", "minType", "id" })
				info.putString(key, alldata2.get(i).get(key).toString());
			// Latitude and longitude arrive as strings and are parsed here; a non-numeric value
			// throws NumberFormatException.
			mBaiduMap.addOverlay(new MarkerOptions().position(new LatLng(Double.parseDouble(alldata2.get(i).get("latitude").toString()),
					Double.parseDouble(alldata2.get(i).get("longitude").toString()))).icon(BitmapDescriptorFactory.fromView(head)).extraInfo(info));

		}

	}

	/**
	 * Each lifecycle callback forwards to the MapView so the map pauses, resumes and releases
	 * together with the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.head_menu:
			showView(this);
			break;
		// Submit copies the pending choice into tempSort and tempid before dismissing, because the
		// dismiss listener copies the temp values back into Sort and id; in the reverse order the
		// new choice would be overwritten. getMapdata then requests with the new filter.
		case R.id.activity_sub:
			tempSort = Sort;
			tempid = id;
			popupWindow.dismiss();
			getMapdata();
			break;
		// Cancel only dismisses, so the dismiss listener restores the last applied choice.
		case R.id.activity_cancal:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 展示popwin
	 */
	private void showView(final Context context) {

		// A new popup view and PopupWindow are built on every menu tap, so the label highlights
		// always reflect the current Sort and id.
		View popupView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.map_popu, null);
		LinearLayout nearItems = (LinearLayout) popupView
				.findViewById(R.id.nearItems);
		LinearLayout nearSort = (LinearLayout) popupView
				.findViewById(R.id.nearSort);
		final TextView sub = (TextView) popupView
				.findViewById(R.id.activity_sub);
		TextView cancel = (TextView) popupView
				.findViewById(R.id.activity_cancal);

		sub.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// Tapping the popup's root outside the labels and buttons also dismisses it.
		popupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		addlabel(nearSort, NearSort, "NearSort");
		addlabel(nearItems, NearItems, "NearItems");

		popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Focus, outside touch and the background drawable set below together let a touch outside
		// or the back key close the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAsDropDown(head_menu, 0, 0);
		// The listener is attached after showing; every dismissal, whether by cancel, outside
		// touch or submit, resets Sort and id to the applied values.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Sort = tempSort;
				id = tempid;
			}
		});

	}

	/**
	 * 添加标签
	 * 
	 * @param contents
	 *            最外层的LinearLayout
	 * @param list
	 *            标签的集合
	 * @param flag
	 *            区分哪个标签
	 */
	private void addlabel(final LinearLayout contents,
			final List<Map<String, Object>> list, final String flag) {
		// Rows and label views are collected here; texts is handed to Util.titleSelectedBg on each
		// tap so it can update the highlight across all labels of this group.
		final List<LinearLayout> layouts = new ArrayList<LinearLayout>();
		final List<TextView> texts = new ArrayList<TextView>();

		// One row per itemMax labels or part of them. Example: 8 labels with itemMax 4
		// give 2 rows; 5 labels give 2.
		for (int i = 0; i < Math.ceil((double) list.size() / itemMax); i++) {
			LinearLayout ll = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(12, 0, 12, 0);
			ll.setLayoutParams(params);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			layouts.add(ll);
			contents.addView(ll);

		}

		for (int i = 0; i < list.size(); i++) {

			final TextView text = new TextView(this);
			// Each label gets an equal share of the screen width minus 60 pixels; with a
			// 1080-pixel display and itemMax 4 that is (1080 - 60) / 4 = 255 pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(getWindowManager().getDefaultDisplay().getWidth() - 60)
							/ itemMax, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;

			// The highlighted label is the position of the current choice in its list; indexOf
			// compares maps by content, and -1 (no match) leaves every label white.
			int index = 0;
			if (flag.equals("NearSort")) {
				index = NearSort.indexOf(Sort);
			} else if (flag.equals("NearItems")) {
				index = NearItems.indexOf(id);
			}

			if (i == index) {
				text.setBackgroundColor(Color.parseColor("#E8E8E8"));
			} else {
				text.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}

			text.setGravity(Gravity.CENTER);

			text.setLayoutParams(params);
			text.setText(list.get(i).get("Name").toString());

			// The tag stores the label's position so the click handler can map it back to the list
			// entry.
			text.setTag(i);

			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (flag.equals("NearSort")) {
						// A tap changes only the pending choice; it takes effect after submit and
						// is reverted by any other dismissal.
						Sort = NearSort.get((Integer) text.getTag());
					} else if (flag.equals("NearItems")) {
						id = NearItems.get((Integer) text.getTag());
					}

					Util.titleSelectedBg((Integer) text.getTag(), texts);
				}
			});

			texts.add(text);

			// i / itemMax is integer division, so the row is i divided by itemMax rounded down;
			// with itemMax 4, label 5 goes to row 1.
			layouts.get((int) Math.ceil(i / itemMax)).addView(text);

		}

	}

	/**
	 * 将附近数据的Json对象解析为Map
	 * 
	 * @param item
	 *            Json对象
	 */
	private Map<String, Object> getdatabyjson(JSONObject item) {
		// Keeps the seven fields a nearby entry needs as strings; a field absent from the JSON is
		// stored as a null value.
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("id", item.getString("id"));
		map.put("maxType", item.getString("maxType"));
		map.put("minType", item.getString("minType"));
		map.put("headUrl", item.getString("headUrl"));
		map.put("latitude", item.getString("latitude"));
		map.put("longitude", item.getString("longitude"));
		map.put("distance", item.getString("distance"));

		return map;

	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// 让地图居中移动到该点
		MapStatusUpdate u = MapStatusUpdateFactory
				.newLatLng(arg0.getPosition());
		// The map animates to the tapped marker before the detail request is sent.
		mBaiduMap.animateMapStatus(u);

		maxType = arg0.getExtraInfo().getString("maxType");
		String minType = arg0.getExtraInfo().getString("minType");
		String id = arg0.getExtraInfo().getString("id");
		popPosition = arg0.getPosition();
		// Path segments are maxType, minType, id, then the marker's latitude and longitude.
		fh.get("http://app.example/appnear/GetInfo/" + maxType + "/" + minType + "/"
				+ id + "/" + popPosition.latitude + "/" + popPosition.longitude,
				new AjaxCallBack<String>() {

					// Unlike getMapdata, Result is not checked; any parsed body with a positive
					// data.count opens the detail popup, and everything else is ignored without a
					// message.
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						JSONObject obJsonObject = Util.GetJsonObject(t);
						if (obJsonObject != null) {
							JSONObject data = JSON.parseObject(obJsonObject
									.getString("data"));
							if (data.getIntValue("count") > 0) {
								showinfo(maxType, getdatabyjson(
										maxType,
										data.getString("contents")));
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				});

		return false;
	}

	/**
	 * The three map-status callbacks are required by the listener interface and do nothing.
	 */
	@Override
	public void onMapStatusChange(MapStatus arg0) {

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus arg0) {

	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {

	}

	/**
	 * 展示标记的详细
	 * 
	 * @param maxType
	 * @param params
	 */
	@SuppressWarnings("unchecked")
	private void showinfo(final String maxType, Map<String, Object> params) {
		// The parsed detail goes to the detail screen as the bean it reads.
		final SerializableMap myMap = new SerializableMap();
		myMap.setMap(params);
		// Only dicType details carry images; for actType this is null and picUrls is read instead.
		List<String> urllist = (List<String>) params.get("images");

		View popupView = LayoutInflater.from(this).inflate(
				R.layout.markeview, null);
		TextView close = (TextView) popupView
				.findViewById(R.id.markeview_close);
		TextView open = (TextView) popupView
				.findViewById(R.id.markeview_open);
		LinearLayout contents = (LinearLayout) popupView
				.findViewById(R.id.markeview_contents);

		// Only dicType and actType fill the popup body; any other type leaves it empty but still
		// shows the popup with its buttons.
		if (maxType.equals("dicType")) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.founditem_map, null);
			TextView title = (TextView) view.findViewById(R.id.markeview_title);
			TextView nick = (TextView) view.findViewById(R.id.markeview_nick);
			TextView time = (TextView) view.findViewById(R.id.markeview_time);
			TextView content = (TextView) view
					.findViewById(R.id.markeview_content);
			ImageView image = (ImageView) view
					.findViewById(R.id.markeview_image);

			title.setText(params.get("title").toString());
			nick.setText(params.get("nickName").toString());
			content.setText(params.get("content").toString());
			time.setText(Util.gettimebyString(params.get("time").toString()));
			// Only the first image is shown.
			if (urllist != null && urllist.size() > 0) {
				fb.display(image, urllist.get(0));
			}
			contents.addView(view);
		} else if (maxType.equals("actType")) {

			View view = LayoutInflater.from(this).inflate(R.layout.pubu_item,
					null);

			List<Map<String, Object>> label = (List<Map<String, Object>>) params.get("label");

			ImageView imageView = (ImageView) view
					.findViewById(R.id.activity_image);
			TextView title = (TextView) view.findViewById(R.id.activity_title);
			TextView time = (TextView) view.findViewById(R.id.actvity_time);
			TextView address = (TextView) view
					.findViewById(R.id.activity_address);
			TextView wantgou = (TextView) view
					.findViewById(R.id.activity_wantgou);
			LinearLayout labels = (LinearLayout) view
					.findViewById(R.id.activity_lable);

			if (((List<String>) params.get("picUrls")) != null
					&& ((List<String>) params.get("picUrls")).size() > 0) {
				fb.display(imageView, ((List<String>) params.get("picUrls"))
						.get(0));
			}

			// Each activity label becomes a plain TextView appended to the label row.
			if (label != null && label.size() > 0) {
				for (int j = 0; j < label.size(); j++) {
					TextView itemlabel = new TextView(this);
					itemlabel
							.setText(label.get(j).get("Name").toString());
					labels.addView(itemlabel);
				}
			}

			title.setText(params.get("title").toString());
			time.setText(Util.getworkbyString(params.get("timeStart")
					.toString(), true));
			address.setText(params.get("address").toString());
			wantgou.setText(params.get("applyCount").toString() + "个人想去");

			contents.addView(view);
		}

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				Bundle bundle = new Bundle();
				if (maxType.equals("dicType")) {
					intent = new Intent(MapActivity.this,
							FoundinformationActivity.class);
				} else if (maxType.equals("actType")) {
					intent = new Intent(MapActivity.this,
							ActivityInfoActivity.class);
				}
				// The detail map is serialized to JSON and parsed back into a FoundList stored
				// under foundlist for dicType, otherwise into an ActivityList stored under
				// ActivityList.
				bundle.putSerializable(maxType.equals("dicType") ? "foundlist" : "ActivityList", JSON.parseObject(
						JSON.toJSONString(myMap.getMap()), maxType.equals("dicType") ? FoundList.class : ActivityList.class));
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});

		// The detail popup replaces whatever popupWindow held, so close dismisses this one; it is
		// centered over the foodmap_main view.
		popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow
				.showAtLocation((View) findViewById(R.id.foodmap_main), Gravity.CENTER, 0, 0);

	}

	/**
	 * 将标记详细的Json数组按类型解析为Map
	 * 
	 * @param maxType
	 *            标记的大类
	 * @param array
	 *            Json数组字符串
	 */
	private Map<String, Object> getdatabyjson(String maxType, String array) {

		// Every element writes into the same map, so with several elements later values overwrite
		// earlier ones and the result holds the last element; an empty array or an unknown maxType
		// yields an empty map.
		JSONArray json = JSON.parseArray(array);
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < json.size(); i++) {
			JSONObject object = json.getJSONObject(i);

			if (maxType.equals("dicType")) {

				map.put("id", object.getString("id"));
				map.put("type", object.getString("type"));
				map.put("headUrl", object.getString("headUrl"));
				map.put("nickName", object.getString("nickName"));
				map.put("title", object.getString("title"));
				map.put("time", object.getString("time"));

				List<String> urlList = new ArrayList<String>();
				JSONArray item_array = JSONArray.parseArray(object
						.getString("images"));
				for (int j = 0; j < item_array.size(); j++) {
					urlList.add(item_array.getString(j));
				}
				map.put("images", urlList);

				map.put("content", object.getString("content"));
				// The dicType branch stores its counts as ints, while the actType branch stores
				// them as strings.
				map.put("replyCount", object.getIntValue("replyCount"));
				map.put("shareCount", object.getIntValue("shareCount"));
				map.put("praiseCount", object.getIntValue("praiseCount"));

			} else if (maxType.equals("actType")) {

				map.put("id", object.getString("id"));
				map.put("keychar", object.getString("keychar"));
				map.put("type", object.getString("type"));
				map.put("headUrl", object.getString("headUrl"));
				map.put("nickName", object.getString("nickName"));
				map.put("timeCreate", object.getString("timeCreate"));
				map.put("source", object.getString("source"));

				List<String> urlList = new ArrayList<String>();
				JSONArray item_array = JSONArray.parseArray(object
						.getString("picUrls"));
				for (int j = 0; j < item_array.size(); j++) {
					urlList.add(item_array.getString(j));
				}
				map.put("picUrls", urlList);

				map.put("title", object.getString("title"));
				map.put("content", object.getString("content"));
				map.put("timeStart", object.getString("timeStart"));
				map.put("timeEnd", object.getString("timeEnd"));
				map.put("address", object.getString("address"));
				map.put("phone", object.getString("phone"));
				map.put("mapX", object.getString("mapX"));
				map.put("mapY", object.getString("mapY"));

				// Labels keep the same Id and Name shape as the filter lists.
				List<Map<String, Object>> label = new ArrayList<Map<String, Object>>();
				JSONArray item_label = JSONArray.parseArray(object
						.getString("label"));
				for (int j = 0; j < item_label.size(); j++) {
					JSONObject object1 = item_label.getJSONObject(j);
					Map<String, Object> labelmap = new HashMap<String, Object>();
					labelmap.put("Id", object1.getString("Id"));
					labelmap.put("Name", object1.getString("Name"));
					label.add(labelmap);
				}
				map.put("label", label);

				map.put("applyCount", object.getString("applyCount"));

				map.put("replyCount", object.getString("replyCount"));
				map.put("shareCount", object.getString("shareCount"));
				map.put("praiseCount", object.getString("praiseCount"));
			}
		}

		return map;
	}

}
