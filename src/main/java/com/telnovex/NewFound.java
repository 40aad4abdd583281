/*
 * Builds a discovery screen of grouped entries from the DisClose JSON cached in the first
 * SystemInit row of the local database. getdata turns every array element but the last into a
 * group of column maps, and turns the last into the circle list plus an add-circle entry. init
 * makes one vertical container per group, and getlayout fills each container with clickable rows.
 * onResume redraws the circle group from the static myCircleList and rebuilds Util.Notdisclose for
 * the stored user id. Tapping a row opens an activity chosen by its ShowType.
 */
package com.telnovex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.activity.activity.ActivityActivity;
import com.telnovex.activity.found.CricleListActivity;
import com.telnovex.activity.found.FoundActvity;
import com.telnovex.baidu.MapActivity;
import com.telnovex.bean.SystemInit;
import com.telnovex.pullrefresh.ui.PullToRefreshScrollView;
import com.telnovex.push.PullService;
import com.telnovex.updata.UpBean;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public class NewFound extends Activity {

	/**
	 * Groups of entry maps in display order; when getdata adds anything, the last group is the
	 * circle list, which onResume relies on.
	 */
	private List<List<Map<String, Object>>> type;
	private LinearLayout content;
	/**
	 * One container per group, at the same index as in type, filled by getlayout.
	 */
	private List<LinearLayout> list_layout;
	private FinalHttp fh;
	private PullToRefreshScrollView mPullScrollView;
	private ScrollView mScrollView;
	private SharedPreferences preferences;
	private UpBean upBean;
	private FinalBitmap fb;
	private FinalDb fd;
	private View home;
	/**
	 * Set by getlayout to the Msg image of the row whose Id is zhCircle, and made visible when
	 * PullService.isfound is true.
	 */
	public static ImageView foundMsg;
	/**
	 * The circle group drawn last; getdata repoints it at the parsed circles plus the add-circle
	 * entry, and onResume redraws that group from whatever this list then holds.
	 */
	public static List<Map<String, Object>> myCircleList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("login", MODE_PRIVATE); 
		upBean= UpBean.getInstance();
		fd = FinalDb.create(this,"ZhuHaiWeiShou",true,Util.DATA_VERSION,null); 
		fb = FinalBitmap.create(this);
		fh=new FinalHttp();
		setContentView(R.layout.newfind);
		
		content=(LinearLayout) findViewById(R.id.newfound_content);
		list_layout=new ArrayList<LinearLayout>();
		myCircleList=new ArrayList<Map<String,Object>>();
		type=new ArrayList<List<Map<String,Object>>>();
		// content, list_layout and type must exist before this call, because getdata appends to
		// type and init adds views to content.
		init();
		
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// 我的圈子：加入或退出的圈子在返回时显示
		if (type.size() > 0) {
			list_layout.get(type.size() - 1).removeAllViews();
			getlayout(myCircleList, type.size() - 1);
		}
		Log.i("userid", preferences.getString("userid", ""));
		//过滤对该用户不可见的栏目
		if(Util.disclose!=null&&Util.disclose.size()>0){
			Util.Notdisclose=new ArrayList<Map<String,Object>>();
			for (Map<String, Object> map : Util.disclose) {
				if(map.get("Open").toString().equals("0")){
					JSONArray jsonarray=Util.GetJsonArray(map.get("OpenExtUser").toString());
					if(jsonarray!=null&&!jsonarray.contains(preferences.getString("userid", ""))){
						Util.Notdisclose.add(map);
					}
				}
			}
		}
	}

	private void getdata(){
		String json= null;
		// Only the first SystemInit row is read; with no rows or an empty DisClose, type stays
		// empty and no groups are drawn.
		if(fd.findAll(SystemInit.class).size()>0)
			json= fd.findAll(SystemInit.class).get(0).getDisClose();
		if(json!=null&&!json.equals(""))
		{
				Util.disclose=new ArrayList<Map<String,Object>>();
				JSONArray	array = Util.GetJsonArray(json);
				Log.i("json", json);
				if (array != null) {
					// The bound size()-1 leaves the last element for the circle list. For example,
					// three elements give two column groups from indexes 0 and 1 plus the circle
					// group from index 2.
					for (int i = 0; i < array.size() - 1; i++) {
						JSONArray item = array.getJSONArray(i);
						List<Map<String, Object>> item_data = new ArrayList<Map<String, Object>>();
						for (int j = 0; j < item.size(); j++) {
							JSONObject obj = item.getJSONObject(j);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("Id", getString(obj, "Id"));
							map.put("Name", getString(obj, "Name"));
							map.put("Open", getString(obj, "Open"));
							map.put("ShowType", getString(obj, "ShowType"));
							map.put("Photo", getString(obj, "Photo"));
							map.put("Items", getString(obj, "Items"));
							map.put("OpenExtUser",
									getString(obj, "OpenExtUser"));
							item_data.add(map);
							// Every column entry also goes into Util.disclose, the flat list that
							// onResume filters.
							Util.disclose.add(map);
						}
						type.add(item_data);
					}
					// The last element is read as a string and parsed again by getCircleList; this
					// assignment also replaces the list object held by the static myCircleList.
					type.add(myCircleList = getcircle(getCircleList(array.getString(array.size() - 1))));
				}
		}
	}
	private void init() {
		getdata();
		for (int i = 0; i < type.size(); i++) {
			// The first loop creates and adds every container before any is filled, so that
			// list_layout.get(index) in getlayout finds its container.
			LinearLayout layout=new LinearLayout(this);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, (int)this.getResources().getDimension(R.dimen.found_margin), 0, 0);
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.VERTICAL);
			list_layout.add(layout);
			content.addView(layout);
		}
		for (int i = 0; i < type.size(); i++) {
			getlayout(type.get(i), i);
		}
		
	}
	private List<Map<String, Object>> getcircle(List<Map<String, Object>> list){
		List<Map<String, Object>> circlelist=new ArrayList<Map<String,Object>>();
		if(list!=null&&list.size()>0){
		for (int i = 0; i < list.size(); i++) {
			circlelist.add(list.get(i));
		}
		}
		// Appended after the copied circles, so the add entry is always the last row; its ShowType
		// ADD routes the click to CricleListActivity.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Id", "addcricle");
		map.put("Name", "添加圈子");
		map.put("Open", "1");
		map.put("ShowType", "ADD");
		map.put("Photo", "");
		map.put("Items", "");
		map.put("OpenExtUser", "1");
		circlelist.add(map);
		return circlelist;
	}
	private void getlayout(List<Map<String, Object>> list,int index) {
		for (int i = 0; i < list.size(); i++) {
	    	final String id=list.get(i).get("Id").toString();
	    	final String name=list.get(i).get("Name").toString();
	    	final String ShowType=list.get(i).get("ShowType").toString();
	    	final String Items=list.get(i).get("Items").toString();
	    	// Circle maps from getCircleList have no Open or OpenExtUser key, so String.valueOf
	    	// turns the missing value into the text "null".
	    	final String Open=String.valueOf(list.get(i).get("Open"));
	    	final String OpenExtUser=String.valueOf(list.get(i).get("OpenExtUser"));
			View view=LayoutInflater.from(this).inflate(R.layout.item_newfound, null);
			LinearLayout bottom=(LinearLayout) view.findViewById(R.id.bg_bottom);
			LinearLayout top=(LinearLayout) view.findViewById(R.id.bg_top);
			TextView text=(TextView) view.findViewById(R.id.item_title);
			ImageView msg=(ImageView) view.findViewById(R.id.Msg);
			ImageView img=(ImageView) view.findViewById(R.id.item_img);
			fb.display(img, list.get(i).get("Photo").toString(), null, null);
			text.setText(list.get(i).get("Name").toString());
			if(id.equals("zhCircle"))
			{
				foundMsg=msg;
			}
			// This check runs for every row, so once a zhCircle row has set foundMsg, each later
			// row re-applies the visibility.
			if(foundMsg!=null&& PullService.isfound)
				foundMsg.setVisibility(View.VISIBLE);
			// Only the last row of a group shows its bottom view; a one-row group takes the first
			// branch, which is the same case.
			if(list.size()==1){
				bottom.setVisibility(View.VISIBLE);
			}else if(list.size()>1){
				if(i==list.size()-1){
					bottom.setVisibility(View.VISIBLE);
				}
			}
			if(i>0){
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
				params.setMargins((int)this.getResources().getDimension(R.dimen.found_homeicon_margin), 0, 0, 0);
				top.setLayoutParams(params);
			}
			view.setTag(Open);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					Bundle bundle=new Bundle();
					 
						if (ShowType.equals("A"))
					{
						intent = new Intent(NewFound.this,
								ActivityActivity.class);
					} else if (ShowType.equals("D"))
					{
					 
						intent = new Intent(NewFound.this,
								FoundActvity.class);
					} else if (ShowType.equals("I"))
					{
					} else if (ShowType.equals("N"))// 地图
					{
						intent = new Intent(NewFound.this, MapActivity.class);
					} else if (ShowType.equals("B"))
					{
						intent = new Intent(NewFound.this,
								ActivityActivity.class);
					}else if (ShowType.equals("H"))
					{
						intent = new Intent(NewFound.this,
								ActivityActivity.class);
					}else if (ShowType.equals("C"))
					{
						intent = new Intent(NewFound.this,
								FoundActvity.class);
					}else if (ShowType.equals("ADD"))// 添加圈子，需先登录
					{
						// Login state comes from isLogin in the login preferences; without it, a
						// toast is shown and nothing opens.
						if(!preferences.getBoolean("isLogin", false)){
							SendMessage.showToast(NewFound.this, "请先登录！");
							return;
						}
						intent = new Intent(NewFound.this,
								CricleListActivity.class);
					}
					// 未知类型（如 I）不跳转
					if (intent == null) {
						return;
					}
					// Every destination gets the same extras, including the fixed Type DisClose
					// and Posttype MyCircle.
					bundle.putString("Id", id);
					bundle.putString("Name", name);
					bundle.putString("ShowType", ShowType);
					bundle.putString("Type", "DisClose");
					bundle.putString("Items", Items);
					bundle.putString("Open", Open);
					bundle.putString("OpenExtUser",OpenExtUser);
					bundle.putString("Posttype", "MyCircle");
					bundle.putString("userid", preferences.getString("userid", ""));
					intent.putExtras(bundle);
					startActivity(intent);
					// The slide animation is set through the parent activity that hosts this one,
					// not through this activity.
					getParent().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_end);
					}
				});
		   list_layout.get(index).addView(view);
		}
		
	}
	/**
	 * Parses the circle JSON array into maps with Items set to "" and a Checked value; text that
	 * parses to null gives an empty list.
	 */
	private List<Map<String, Object>> getCircleList(String Circle){
		
		JSONArray	array = JSONArray.parseArray(Circle);

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		

		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				JSONObject object = array.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Id", object.getString("Id"));
				map.put("Name", object.getString("Name"));
				map.put("Photo", object.getString("Photo"));
				map.put("ShowType", object.getString("ShowType"));
				map.put("Checked", object.getString("Checked"));
				map.put("Items", "");
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * Turns a missing or null field into "", so the values later read through toString in onResume
	 * and getlayout are never null.
	 */
	private String getString(JSONObject obj, String id) {
		return obj.getString(id) == null ? "" : obj.getString(id);
	}

}
