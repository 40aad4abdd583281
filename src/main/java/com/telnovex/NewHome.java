package com.telnovex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;
import com.telnovex.adapter.PagerAdapter;
import com.telnovex.adapter.TabPagerAdapter;
import com.telnovex.bean.SystemInit;
import com.telnovex.dialog.YesOrNoDialog;
import com.telnovex.push.PullService;
import com.telnovex.updata.UpBean;
import com.telnovex.updata.UpdataAcitivity;
import com.telnovex.utilt.CacheUtil;
import com.telnovex.utilt.PopShowData;
import com.telnovex.utilt.Util;
import com.telnovex.view.SlideMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * Home screen: a tab strip over a ViewPager. Its pages come from the HomePage JSON stored in the
 * cached SystemInit row.
 */
public class NewHome extends FragmentActivity  {

	private List<Map<String, Object>> PageColumn;
	private TabPageIndicator tabPageIndicator;
	private List<TextView> home_title;
	private Map<String,Object> itemPage;
	private Map<String,Object> tempitemPage;
	private FinalDb fd;
	private PopupWindow popupWindow;
	private List<Integer> titlewidth;
	private TabPagerAdapter colorPagerAdapter;
	private UpBean upBean;
	private int title_item=0;
	private int temp_item=0;
	public static PullService mPullService;
	public static  ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Starts at 5.
	 */
	int count_content=5;
	CacheUtil cm=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		upBean=UpBean.getInstance();
		fd = FinalDb.create(this,"ZhuHaiWeiShou",true,Util.DATA_VERSION,null);
		setContentView(R.layout.main_home);
		cm=CacheUtil.getInstance();
		getnetData();
		Log.i(" upBean.isAppUpdata", upBean.isAppUpdata()+"");
		if(upBean.isAppUpdata()){
			// The update prompt is shown only when UpBean reports a newer app version. Choosing
			// yes opens UpdataAcitivity.
			new YesOrNoDialog(this, "新版本更新", "是否马上更新？") {
				
				@Override
				protected void doPositive() {
					Intent intent=new Intent(NewHome.this,UpdataAcitivity.class);
					startActivity(intent);
				}
			};
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	// The side menu is swipeable from anywhere only on the first page (TOUCHMODE_FULLSCREEN). On any other page,
	// TOUCHMODE_NONE is used so that horizontal swipes go to the pager.
	if(mViewPager!=null&&mViewPager.getCurrentItem()>0){
		SlideMenuMainActivity.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}
	else {
		SlideMenuMainActivity.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	}

	/**
	 * PageColumn is always reset, and the pager is always set up, even when there is no stored
	 * HomePage JSON. In that case the adapter gets an empty list.
	 */
	private void getnetData() {
		PageColumn=new ArrayList<Map<String,Object>>();
		String json=null;
	Log.i("fdfdfd", fd.findAll(SystemInit.class).size()+"");
		if(fd.findAll(SystemInit.class).size()>0)
			json=fd.findAll(SystemInit.class).get(0).getHomePage();
		Log.i("json==", json+"");
		if(json!=null&&!json.equals(""))
		{
			JSONArray	data  =Util.GetJsonArray(json);
			if(data!=null&&data.size()>0){
				// Reading the first element here requires the array to have at least one element
				// before SetPageColumn runs; an empty array leaves PageColumn empty.
				data.getJSONObject(0).getString("Name");
				SetPageColumn(data);
			}
		}
		top();
	}

	@SuppressLint("ResourceAsColor")
	private void top() {
		home_title=new ArrayList<TextView>();
		titlewidth=new ArrayList<Integer>();
		tabPageIndicator=(TabPageIndicator) findViewById(R.id.indicator);
		mViewPager=(ViewPager) findViewById(R.id.pager);
		colorPagerAdapter =new TabPagerAdapter(getSupportFragmentManager(),PageColumn);
		Log.i("mViewPager", mViewPager+""+getResources().getDimension(R.dimen.new_TopMenu));
		mViewPager.setAdapter(colorPagerAdapter);
		// The indicator takes over page-change events, so the listener is set on the indicator,
		// not on mViewPager.
		tabPageIndicator.setViewPager(mViewPager);
		tabPageIndicator.setCurrentItem(0);
		tabPageIndicator.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	
	/**
	 * Each object becomes a map keyed "ID" and "Name"; note the key is "ID" here but "Id" in the
	 * JSON. The first column becomes the selected page.
	 */
	private void SetPageColumn(JSONArray mdata) {

		itemPage=new HashMap<String, Object>();
		tempitemPage=new HashMap<String, Object>();
			for (int i = 0; i < mdata.size(); i++) {
				JSONObject object=mdata.getJSONObject(i);
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("ID", object.getString("Id"));
				map.put("Name",object.getString("Name"));
				PageColumn.add(map);
			}
			itemPage=PageColumn.get(0);
	}

	@SuppressLint("NewApi")
	private void addlabel(
			LinearLayout contents,
			final List<Map<String, Object>> list) {
		List<Map<String, Object>> contentlist = new ArrayList<Map<String, Object>>();
		
		final List<TextView> texts = new ArrayList<TextView>();

		List<LinearLayout> list_layout=PopShowData.getLayouts(NewHome.this, contents, list,4);
		for (int i = 0; i < list.size(); i++) {

			final TextView text = new TextView(this);
			// Each label is a quarter of the screen width less 60 px. For example, a 1080 px wide
			// screen gives (1080 - 60) / 4 = 255 px.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((getWindowManager().getDefaultDisplay().getWidth()-60)/4, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER;
			PageColumn.indexOf(itemPage);
			text.setGravity(Gravity.CENTER);
			text.setLayoutParams(params);
			text.setText(list.get(i).get("Name").toString());
			text.setTag(i);
			text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The tag holds the label index, which is also the position in PageColumn, so
					// a tap picks the matching column as pending.
					temp_item=(Integer) text.getTag();
					tempitemPage=PageColumn.get(temp_item);
					Util.titleSelectedBg((Integer) text.getTag(), texts);
				
				}
			});
			texts.add(text);
			// i / 4 is integer division, so labels fill rows of four: i = 0 to 3 go to row 0, and
			// i = 5 goes to row 1.
			list_layout.get((int) Math.ceil(i/ 4)).addView(text);

		}
		
	}
	
	
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * This method will be invoked when the current page is scrolled
		 **/
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 *This method will be invoked when a new page becomes selected. Animation is not
		 *necessarily complete.
		 **/
		@Override
		public void onPageSelected(int position) {
			Log.i("onPageSelected", "onPageSelected:" + position);

			// Page 0 restores full-screen menu swiping and sets SlideMenu.isfirst. Other pages
			// turn the menu swipe off, as in onResume.
			if (position ==0)
				{
				SlideMenu.isfirst=true;
					SlideMenuMainActivity.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				}else{
					SlideMenuMainActivity.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				}
		}

		/**
		 *Called when the scroll state changes. Useful for discovering when the user begins
		 *dragging, when the pager is automatically settling to the current page, or when it is
		 *fully stopped/idle. One of SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING
		 *or SCROLL_STATE_SETTLING.
		 **/
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}


}
