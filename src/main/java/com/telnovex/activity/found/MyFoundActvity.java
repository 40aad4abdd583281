/*
 * Shows the reply list for the user named by the userid extra. On create it fetches the first page
 * from the server, parses the JSON "contents" array into FoundList objects held in alldata, and
 * shows them through a FoundAdapter in a pull-to-refresh list. Pulling down fetches the first page
 * again and replaces the list, while scrolling to the end requests the entries after the last
 * loaded id and appends them. Both request callbacks close the refresh indicators, and tapping a
 * row opens a detail screen for that entry.
 */
package com.telnovex.activity.found;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.R;
import com.telnovex.adapter.FoundAdapter;
import com.telnovex.bean.FoundList;
import com.telnovex.pullrefresh.ui.PullToRefreshBase;
import com.telnovex.pullrefresh.ui.PullToRefreshListView;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.SerializableMap;
import com.telnovex.utilt.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 *   我的回复
 */
public class MyFoundActvity extends SherlockActivity {
	/**
	 * Shared by the first-page and next-page requests.
	 */
	private FinalHttp fh;
	private List<FoundList> alldata; // 数据集
	private FoundAdapter mAdapter; // 适配器
	int width;
	int item_width;
	private SharedPreferences sp;
	private PullToRefreshListView mPullListView;// ListView
	private ListView mListView; // 对应Listview
	private int itemcolumn = 1; // 列数
	private int imagecolumn = 3;
	String text = "";
	private String id;
	Bundle bundle;
	private String userid;
    /**
     * Sent as the count segment of both request URLs.
     */
    private int add_count=15;//  首次和刷新加载的数据条数
    private String MyCircle;
    private String Posttype;
    private String ShowType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("login", MODE_PRIVATE);
		fh = new FinalHttp();
		WindowManager wm = this.getWindowManager();
		// Thumbnail width for three columns with four gaps of 20 and 24 more: a 720-wide screen
		// gives (720 - 4*20 - 24) / 3 = 616 / 3 = 205 with integer division.
		width = (wm.getDefaultDisplay().getWidth() - (imagecolumn + 1) * 20 - 24)
				/ imagecolumn;
		bundle = new Bundle();
		userid = getIntent().getStringExtra("userid");
	    id="GetAllData";
	    Posttype="MyDisclose";   				
        ShowType="D";   		
        // Trailing path segment of both request URLs; if the userid extra is absent, string
        // concatenation makes it "null/MyNewReplyMsg".
        MyCircle=userid+"/"+"MyNewReplyMsg";
        bundle.putString("Posttype", Posttype);
		// init must run before network, because the callbacks use mPullListView and the list and
		// adapter that init builds.
		init();
		network();
	}
    private void network(){
        	// First page: start 0 and add_count entries, with the data set name in id and the
        	// per-user MyCircle suffix.
        	String url = "http://app.example/appdisclose/GetDataFront/"+id+"/0/"+add_count+"/"+MyCircle;
        	Log.i("url", url);
    		 fh.get(url, new AjaxCallBack<String>() {
    					@Override
    					public void onSuccess(String t) {
    						super.onSuccess(t);					
    						JSONObject json = Util.GetJsonObject(t);
    						Log.i("t", t);

    						// A reply that cannot be parsed yields null here and is ignored, apart
    						// from resetting the indicators below.
    						if (json != null) {
    							if (json.getIntValue("Result") == 1) {
    								
    								JSONObject json_data = json.getJSONObject("data");
    								JSONArray array = JSONArray.parseArray(json_data.getString("contents"));
    								if (array != null) {										
    									// Clears in place rather than replacing, so the load-more
    									// callback keeps appending to the same list object.
    									if (alldata != null) {
    										alldata.clear();
    									} else {
    										alldata = new ArrayList<FoundList>();
    									}
    									for (int i = 0; i < array.size(); i++) {
    										FoundList list = JSON.parseObject(array.getString(i), FoundList.class);
    										alldata.add(list);
    									}
    									// Builds a fresh adapter over alldata instead of only
    									// notifying the existing one.
    									ListUpRefresh();
    								}

    								
    							} else {
    								SendMessage.sendMessage(MyFoundActvity.this, json.getString("ResultErr"));
    							}
    						}
    						// Ends both indicators on every response, whichever gesture started
    						// the request.
    						mPullListView.onPullDownRefreshComplete();
    						mPullListView.onPullUpRefreshComplete();
    					}
    					public void onFailure(Throwable t, int errorNo, String strMsg) {
    						super.onFailure(t, errorNo, strMsg);
    						mPullListView.onPullDownRefreshComplete();
    						mPullListView.onPullUpRefreshComplete();
    						SendMessage.sendMessage(MyFoundActvity.this,"请求失败");
    					};
    				});

    	
    }
	private void init() {
		setContentView(R.layout.activity_found);
		ActionBar bar = getSupportActionBar();
		bar.setIcon(R.drawable.navigationbar_backz_bule);
		bar.setTitle("我的回复");
		ColorDrawable color = (ColorDrawable) getResources().getDrawable(
				R.color.greyishWhite);
		bar.setBackgroundDrawable(color);
		bar.setHomeButtonEnabled(true);
		
		mPullListView =(PullToRefreshListView) findViewById(R.id.pullToRefreshView_root);
	    mPullListView.setPullLoadEnabled(false); // 上拉刷新
	    mPullListView.setScrollLoadEnabled(true); // 滚动加载更多
		mPullListView.setOldtime(String.valueOf(Util.getStringToday()));	
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	    	    	        	 
	            @Override
	            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {		            
		            mPullListView.setOldtime(String.valueOf(Util.getStringToday()));
	            	network();
	            }

	            @Override
	            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                  
	            	
	       // The cursor is the id of the last loaded entry, so with nothing loaded no request is
	       // made and the else branch just closes the indicators.
	       if(alldata!=null&&alldata.size()>0){
	           // With 15 entries loaded, the next page is requested after alldata.get(14).getId(),
	           // and the results are appended so earlier rows keep their positions.
	           fh.get("http://app.example/appdisclose/GetDataNext/"+id+"/"+alldata.get(alldata.size()-1).getId()+"/"+add_count+"/"+MyCircle, new AjaxCallBack<String>() {
					public void onSuccess(String t) {
						super.onSuccess(t);
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						JSONObject json = Util.GetJsonObject(t);
						if (json != null) {
							if (json.getIntValue("Result") == 1) {
								JSONArray array = JSONArray.parseArray(json.getJSONObject("data").getString("contents"));											
								for (int i = 0; i < array.size(); i++) {											
										FoundList list = JSON.parseObject(array.getString(i), FoundList.class);																						
										alldata.add(list);
								}
								// Notifying is enough because mAdapter wraps the same alldata list
								// that was just appended to.
								mAdapter.notifyDataSetChanged();									
							} else {									
								SendMessage.sendMessage(MyFoundActvity.this, json.getString("ResultErr"));
								}
						     }
					}		
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						SendMessage.sendMessage(MyFoundActvity.this,"请求失败");
					}
					});
	       }
	       
	       else{
	    	   mPullListView.onPullDownRefreshComplete();
			   mPullListView.onPullUpRefreshComplete();
	       }
	       
		}	 
			
	 });
		mListView = mPullListView.getRefreshableView();	
		mListView.setDividerHeight(0);
		// A transparent cache colour hint keeps rows from taking a solid background while
		// scrolling.
		mListView.setCacheColorHint(Color.parseColor("#00000000"));
		// Starts empty so the adapter and the scroll callbacks have a list before the first
		// response arrives.
		alldata = new ArrayList<FoundList>();
		mAdapter = new FoundAdapter(MyFoundActvity.this,alldata,sp.getString("openid", null),sp.getString("userid", null),"MyDisclose");
		mListView.setAdapter(mAdapter);	
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			    SerializableMap myMap=new SerializableMap();
                Intent intent=new Intent(MyFoundActvity.this, FoundinformationActivity.class);
                Bundle bundle = new Bundle();
                // Position arg2 indexes alldata directly, and the tapped FoundList goes to the
                // detail screen as a serializable extra under "foundlist".
                bundle.putSerializable("foundlist", alldata.get(arg2));
                intent.putExtras(bundle);
	            startActivity(intent);
	            MyFoundActvity.this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_end);
			}
		});
		// With one column this is the full screen width.
		item_width = (getWindowManager().getDefaultDisplay().getWidth())
				/ itemcolumn;
	}
	public static String foundMsgCount;           //发现消息数量
	private void ListUpRefresh() {
		mAdapter = new FoundAdapter(MyFoundActvity.this,alldata,sp.getString("openid", null),sp.getString("userid", null),"MyDisclose");
		mListView.setAdapter(mAdapter);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home icon closes the screen with the slide-out animation, and super still runs
			// afterwards.
			finish();
			this.overridePendingTransition(0, R.anim.push_right_in);
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

}
