/*
 * Shows the server's circle list with checkboxes and keeps the shared static NewFound.myCircleList
 * in step with what the user checks. onCreate builds the trailing "add" entry, binds an adapter
 * over an empty list and then calls getdata. On success, getdata turns the JSON into maps with
 * getCircleList, and check swaps in the instances already held in myCircleList. A new adapter with
 * the same callback then replaces the first one. Each toggle reaches onListen, which edits
 * myCircleList.
 */
package com.telnovex.activity.found;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.NewFound;
import com.telnovex.R;
import com.telnovex.adapter.AddCircleAdapter;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 
 * 选择圈子Activity
 *
 */
public class CricleListActivity extends Activity {


	/**
	 * getdata replaces this field with a new list object, so the adapter built in onCreate keeps
	 * showing the old empty list until a new adapter is set.
	 */
	private List<Map<String, Object>> mCircleList;
	private AddCircleAdapter adapter;
	private FinalHttp fh;
	private SharedPreferences preferences;
	private ListView mListview;
	/**
	 * The trailing "添加圈子" entry kept at the end of NewFound.myCircleList; ShowType "ADD" sets it
	 * apart from real circles.
	 */
	private Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		map = new HashMap<String, Object>();
		map.put("Id", "addcricle");
		map.put("Name", "添加圈子");
		map.put("Open", 1);
		map.put("ShowType", "ADD");
		map.put("Photo", "");
		map.put("Items", "");
		// The "login" preferences are only handed on to the adapter here.
		preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		mCircleList=new ArrayList<Map<String,Object>>();
		fh = new FinalHttp();
		setContentView(R.layout.addcricle);
		mListview = (ListView) findViewById(R.id.listView1);
		adapter = new AddCircleAdapter(this, mCircleList, preferences);
		adapter.setTextCallback(new AddCircleAdapter.ListCallback() {
			
			@Override
			public void onListen(Map<String, Object> map, boolean isChecked) {
				// Relies on the "add" entry always being last: it is removed, the checked circle
				// appended, then the entry re-appended, so it stays at the tail. An empty
				// NewFound.myCircleList would make size() - 1 equal -1 and throw.
				if (isChecked) {
					NewFound.myCircleList
							.remove(NewFound.myCircleList.size() - 1);
					NewFound.myCircleList.add(map);
					NewFound.myCircleList.add(CricleListActivity.this.map);
				} else {
					// Removes by equals(); this finds the entry because check() puts the same map
					// instances from myCircleList into the adapter list.
					NewFound.myCircleList.remove(map);
				}
				Log.i("myCricleList", NewFound.myCircleList.toString());
				
			}
		});
		mListview.setAdapter(adapter);
		// Runs after the adapter is set, so the screen shows an empty list until the request
		// returns.
		getdata();
	}

	/**
	 * The response needs Result 1 and a data object whose count is above 0; only then is the list
	 * replaced. If Result is not 1, ResultErr is shown as a toast. If the text does not parse,
	 * nothing happens.
	 */
	private void getdata() {
		fh.get("http://api.sample.example/appdisclose/GetCircleList/", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject resultobj = Util.GetJsonObject(t);
				if (resultobj != null) {
					int Result = resultobj.getIntValue("Result");
					if (Result == 1) {
						JSONObject dataobj = JSON.parseObject(resultobj
								.getString("data"));
						int count = dataobj.getInteger("count");
						// With a count of 0 the empty adapter from onCreate stays in place.
						if (count > 0) {
							mCircleList = getCircleList(dataobj
									.getString("contents"));
							check();
							adapter = new AddCircleAdapter(
									CricleListActivity.this, mCircleList,
									preferences);
							// Same selection logic as the callback in onCreate; it is set again
							// because the adapter is a new instance.
							adapter.setTextCallback(new AddCircleAdapter.ListCallback() {
								
								@Override
								public void onListen(Map<String, Object> map,
										boolean isChecked) {
									if (isChecked) {
										NewFound.myCircleList
												.remove(NewFound.myCircleList
														.size() - 1);
										NewFound.myCircleList.add(map);
										NewFound.myCircleList
												.add(CricleListActivity.this.map);
									} else {
										NewFound.myCircleList.remove(map);
									}
									Log.i("myCricleList",
											NewFound.myCircleList.toString());
									
								}
							});
							mListview.setAdapter(adapter);
						}
					} else {
						String errmsg = resultobj.getString("ResultErr");
						SendMessage.showToast(CricleListActivity.this, errmsg);
					}
				}
			}
		});
	}
	
	
	/**
	 * Compares Id values as strings and puts the already-selected map at the same index. Example:
	 * myCircleList [A(Id 5), add] and server list [X(Id 3), Y(Id 5)] become [X, A]. The adapter
	 * then shows A's state, and unchecking removes that exact object.
	 */
	private void check(){
		for (int i = 0; i< NewFound.myCircleList.size(); i++) {
				for (int j = 0; j < mCircleList.size(); j++) {
				
				if (NewFound.myCircleList.get(i).get("Id").toString().equals(mCircleList.get(j).get("Id").toString())) {
					mCircleList.remove(j);
					mCircleList.add(j, NewFound.myCircleList.get(i));
					
				}
				
			}
		}
	}

	/**
	 * A null parse result gives an empty list. Items is set to "" as in the add entry, Checked is
	 * kept as the server's string, and Open is not copied.
	 */
	private List<Map<String, Object>> getCircleList(String json) {
		JSONArray array = JSONArray.parseArray(json);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Id", obj.getString("Id"));
				map.put("Name", obj.getString("Name"));
				map.put("Photo", obj.getString("Photo"));
				map.put("ShowType", obj.getString("ShowType"));
				map.put("Checked", obj.getString("Checked"));
				map.put("Items", "");
				list.add(map);
			}
			return list;
		} else {
			return list;
		}

	}

}
