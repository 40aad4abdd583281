/*
 * Shows one help post received in the "HelpList" intent extra, lists its replies and lets the user
 * post a reply. onCreate reads the post, and init builds the list header from it and sets id;
 * getdata then loads the first page of replies. Pulling down reloads that first page, while
 * scrolling to the end asks for the next page after the last loaded reply. A sent reply is posted
 * with the stored openid and, on success, the first page is reloaded. listData, mAdapter and id
 * are shared by all these callbacks, and the post, with the reply count set by getdata, is handed
 * back to the caller on leaving.
 */
package com.telnovex.activity.help;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.R;
import com.telnovex.activity.other.ImagePagerActivity;
import com.telnovex.adapter.ReplyAdapter;
import com.telnovex.bean.HelpList;
import com.telnovex.bean.reversion;
import com.telnovex.emoji.ParseEmojiMsgUtil;
import com.telnovex.emoji.SelectFaceHelper;
import com.telnovex.pullrefresh.ui.PullToRefreshBase;
import com.telnovex.pullrefresh.ui.PullToRefreshListView;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;
import com.telnovex.view.RoundedCornerImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class pinglun extends SherlockActivity implements View.OnClickListener {
	private SharedPreferences sp ;
	private FinalBitmap fb ;
    private Button send ;
    private TextView item_content,time,nickName,re_count  ;
    private RoundedCornerImageView head ;
    private Intent intent ;
    private String id ;
    private HelpList mHelpList ;
    /**
     * count is the page size for both the first-page and next-page requests.
     */
    private int width,count = 15  ;
    private ImageView expression  ;
    private LinearLayout image ;
    private int imagecolumn = 3; // 每行定义3列
    /**
     * Holds the two horizontal rows built in init; thumbnail i goes into row i / imagecolumn, so
     * at most six thumbnails fit.
     */
    List<LinearLayout> Imagelayout = new ArrayList<LinearLayout>();
    private FinalHttp fh  ;
    private List<reversion> listData ;
    private ReplyAdapter mAdapter ;
    private EditText info_input;
	private boolean isexpressionImages = false;// 是否显示表情图片布局，默认没显示
	private SelectFaceHelper mFaceHelper;
	/**
	 * addFaceToolView is the emoji panel toggled by the expression button; home is the list header
	 * showing the post, inflated once.
	 */
	private View addFaceToolView,home ;
	private ListView mListView ;
    private PullToRefreshListView mPullListView;
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		
		fb = FinalBitmap.create(this);
        fh = new FinalHttp() ;
        sp = getSharedPreferences("login", MODE_PRIVATE);
		setContentView(R.layout.item_more) ;
		getSupportActionBar().setIcon(R.drawable.navigationbar_backz_bule);
		ColorDrawable   cd=(ColorDrawable) getResources().getDrawable(R.color.greyishWhite); //颜色
	    //将获得的颜色设置为ActionBar的BackgroundDrawable
	    getSupportActionBar().setBackgroundDrawable(cd);
		getSupportActionBar().setTitle("") ;
		getSupportActionBar().setHomeButtonEnabled(true);
		int w = (int) getResources().getDimension(R.dimen.found_imagewidth) ;
		// Thumbnail side length: the screen width minus the found_imagewidth dimension, split
		// three ways; e.g. a 720 px screen and a 60 px dimension give 220 px squares.
		width = (getWindowManager().getDefaultDisplay().getWidth()-w) / 3 ;
		// Must be read before init, which fills the header from mHelpList and takes id from it.
		mHelpList = (HelpList) getIntent().getExtras().getSerializable("HelpList") ;
		init() ;
		// Sends nothing unless init found a post and set id.
		getdata() ;
	}
	
	private void init() {
	    addFaceToolView = findViewById(R.id.add_tool) ;
        info_input = (EditText ) findViewById(R.id.help_input) ;
        // Touching the input hides the emoji panel and restores the emoji icon; returning false
        // lets the EditText still handle the touch and take focus.
        info_input.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				addFaceToolView.setVisibility(View.GONE);
				expression.setBackgroundResource(R.drawable.toolviewemotion2x);
				return false;
			}
        	
        });
		send = (Button) findViewById(R.id.help_send) ;
		expression = (ImageView) findViewById(R.id.team_singlechat_id_expression);
		expression.setOnClickListener(this) ;
		mPullListView = (PullToRefreshListView) findViewById(R.id.replay_refreshlistView);
		// Pull-up is off, so a next page is requested only by scrolling to the end of the list.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setOldtime(String.valueOf(Util.getStringToday()));
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getdata() ;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last loaded reply's id is the paging cursor, e.g. with last id 88 the server
				// is asked for up to count replies after 88; with no id or no replies the
				// indicators are just stopped.
				if(id != null && listData != null && listData.size() > 0){
					fh.get("http://app.service.example/apphelppage/GetReplyNext/"+id+"/"+listData.get(listData.size()-1).getId()+"/"+count, new AjaxCallBack<String>(){
						@Override
						public void onSuccess(String t) {
							// Both completion calls are made so whichever refresh indicator is
							// running is stopped.
							mPullListView.onPullDownRefreshComplete(); 
							mPullListView.onPullUpRefreshComplete();
							JSONObject json = Util.GetJsonObject(t);
							if(json != null){
								if(json.getIntValue("Result") == 1){
									JSONObject json_data = json.getJSONObject("data");
									JSONArray array = JSONArray.parseArray(json_data.getString("contents"));
									// Appends to the same listData the current adapter holds, so
									// notifyDataSetChanged is enough to show the new rows.
									for(int i=0;i<array.size();i++){
										reversion mReversion = JSON.parseObject(array.getString(i), reversion.class) ;
										listData.add(mReversion);
									}
									mAdapter.notifyDataSetChanged() ;
									// Only a count of zero or less is acted on, telling the user
									// there is no more data.
									if( json_data.getIntValue("count") > 0){
										
									}else{
										SendMessage.sendMessage(pinglun.this, "没有数据了");
									}
								}else{
									SendMessage.showToast(pinglun.this, json.getString("ResultErr"));
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							SendMessage.showToast(pinglun.this, "无可用网络");
							mPullListView.onPullDownRefreshComplete(); 
							mPullListView.onPullUpRefreshComplete();
						}
					});
				}else{
					mPullListView.onPullDownRefreshComplete(); 
					mPullListView.onPullUpRefreshComplete();
				}
			}
			
		});
		mListView = mPullListView.getRefreshableView() ;
		mListView.setDividerHeight(0);
        mListView.setCacheColorHint(Color.parseColor("#00000000"));
		// home is null on this first call, so the header view is added to the list only once.
		if(home == null){
			home = LayoutInflater.from(pinglun.this).inflate(R.layout.replay_head, null) ;
			mListView.addHeaderView(home);
		}
		// An empty list and adapter are set up front so paging and notifyDataSetChanged have a
		// target before the first response arrives.
		listData = new ArrayList<reversion>() ;
		mAdapter = new ReplyAdapter(pinglun.this, listData);
		mListView.setAdapter(mAdapter);
		head = (RoundedCornerImageView ) home.findViewById(R.id.pinglun_head) ;
		head.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				/*个人**/
				Intent intent = new Intent(pinglun.this, HelpedAcitvity.class) ;
				intent.putExtra("userid", mHelpList.getUserId()) ;
				intent.putExtra("getMyHelp", true) ;
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_end);
			}
			
		});
        nickName = (TextView ) home.findViewById(R.id.pinglun_nick) ;
        time  = (TextView ) home.findViewById(R.id.pinglun_time) ;
        item_content = (TextView) home.findViewById(R.id.pinglun_content) ;
        re_count = (TextView) home.findViewById(R.id.re_count) ;
        image = (LinearLayout ) home.findViewById(R.id.pinglun_img) ;
        android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
        // Two rows of up to imagecolumn thumbnails each.
        for (int j = 0; j < 2; j++) {
			LinearLayout layout = new LinearLayout(this) ;
			layout.setLayoutParams(p);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			Imagelayout.add(layout);
			image.addView(layout);
		}
		if(mHelpList != null){
			fb.display(head, mHelpList.getHeadUrl());
			nickName.setText(mHelpList.getNickName());
			time.setText(Util.gettimebyString(mHelpList.getTime()));
			item_content.setText(mHelpList.getContent());
			id = mHelpList.getId() ;
			List<String> urls = mHelpList.getImages_s() ;
			final List<String> bigurls = mHelpList.getImages() ;
			if(urls != null && urls.size() > 0){
				 android.widget.LinearLayout.LayoutParams pm = new android.widget.LinearLayout.LayoutParams(
						width, width);
				// Stops at the end of urls or once the row index reaches the number of rows; e.g.
				// with 7 urls, indices 0 to 5 are shown and index 6 maps to row 2 and ends the
				// loop.
				for(int i=0;i<urls.size() && i / imagecolumn < Imagelayout.size();i++){
					final int index ;
					// Copied into a final local so each click listener opens the viewer at its own
					// position in bigurls.
					index = i;
					ImageView imageview = new ImageView(this);
					// One LayoutParams object is shared by every thumbnail, so the margins and
					// size are the same for all.
					pm.setMargins(0, 10, 10, 0);
					imageview.setLayoutParams(pm);
					imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
					fb.display(imageview, urls.get(i),null,null);
					imageview.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("urls", bigurls);
							// The static type is set just before opening the viewer so the list of
							// urls in data is read with it.
							ImagePagerActivity.EXTRA_IMAGE_TYPE = "list";
							Util.imageBrowser(pinglun.this, index, data);
						}
						
					});
					Imagelayout.get(i / imagecolumn).addView(imageview);
				}
			}
		}
		send.setOnClickListener(this);
	}
	/* 
	 * @FuncName : getdata
	 * @Desc ：获取数据
	 */
	private void getdata() {
		if(id != null){
			// Always requests from offset 0, so a reload replaces whatever pages were loaded
			// before.
			fh.get("http://app.service.example/apphelppage/GetReplyFront/"+id+"/0/"+count, new AjaxCallBack<String>(){
				@Override
				public void onSuccess(String t) {
					mPullListView.onPullDownRefreshComplete(); 
					mPullListView.onPullUpRefreshComplete();
					Log.i("t", t);
					JSONObject json = Util.GetJsonObject(t);
					if(json != null){
						// The last-refresh time is updated whenever the response parses, even if
						// Result is not 1.
						mPullListView.setOldtime(String.valueOf(Util.getStringToday()));
						if(json.getIntValue("Result") == 1){
							// The first page replaces existing replies rather than being added to
							// them.
							if(listData != null){
								listData.clear() ;
							}else{
								listData = new ArrayList<reversion>();	
							}
							JSONObject json_data = json.getJSONObject("data");
							JSONArray array = JSONArray.parseArray(json_data.getString("contents")) ;
							// The server's count is stored on mHelpList so the caller receives the
							// updated reply count; the header text changes only when the count is
							// above zero.
							mHelpList.setReViewCount(json_data.getString("count"));
							if(json_data.getIntValue("count")>0){
								re_count.setText(json_data.getString("count")+"人回答");
							}
							// Built for the action bar home item's result; it stays null until a
							// first page loads successfully.
							intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("helplist", mHelpList);
							intent.putExtras(bundle);
							for(int i=0;i<array.size();i++){
								reversion reversion = JSON.parseObject(array.getString(i), reversion.class) ;
								listData.add(reversion) ;
							}
							// A new adapter is bound on each reload; later pages go through this
							// adapter because it holds the same listData.
							mAdapter = new ReplyAdapter(pinglun.this, listData);
							mListView.setAdapter(mAdapter);
						}else{
							SendMessage.showToast(pinglun.this, json.getString("ResultErr"));
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					mPullListView.onPullDownRefreshComplete(); 
					mPullListView.onPullUpRefreshComplete();
					SendMessage.showToast(pinglun.this, "无可用网络");
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.team_singlechat_id_expression :
			// The emoji helper is created on the first tap and bound to the panel view and the
			// face listener.
			if (mFaceHelper == null) {
				mFaceHelper = new SelectFaceHelper(this, addFaceToolView);
				mFaceHelper.setFaceOperateListener(mOnFaceOperateListener);
			}
			/*未显示表情*/
			if (!isexpressionImages) {
				addFaceToolView.setVisibility(View.VISIBLE);
				expression.setBackgroundResource(R.drawable.toolviewinputtext2x);
				/**
				 * 隐藏键盘
				 **/
				Util.hiddenSoft(pinglun.this);
			} else {
				addFaceToolView.setVisibility(View.GONE);
				expression.setBackgroundResource(R.drawable.toolviewemotion2x);
				Util.ShowSoftFast(pinglun.this) ;
			}
			// Flipped after the branch so the flag records whether the panel is now showing.
			isexpressionImages = !isexpressionImages  ;
			break;
		case R.id.help_send :
			Util.hiddenSoft(this) ;
			// Sending closes the panel and resets the flag so the next emoji tap opens it again.
			isexpressionImages = false;
			addFaceToolView.setVisibility(View.GONE);
			// Only an exactly empty string is rejected; text of spaces is still sent.
			if(info_input != null && !(info_input.getText().toString().equals(""))){
				// The emoji spans in the input are converted to message text before the input is
				// cleared.
				final String msgStr = ParseEmojiMsgUtil.convertToMsg(info_input.getText(), this);
				info_input.setText("") ;
				AjaxParams params = new AjaxParams() ;
				params.put("helpid", id) ;
				// Reads the openid saved in the "login" preferences; it is null if none was
				// stored.
				params.put("openid",sp.getString("openid", null)) ;
				params.put("content", msgStr) ;
				fh.post("http://app.service.example/apphelppage/PostReply/", params, new AjaxCallBack<String>(){
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.i("t", t) ;
						JSONObject json = Util.GetJsonObject(t);
						if(json != null){
							if(json.getIntValue("Result") == 1){
								SendMessage.showToast(pinglun.this, "评论完成") ;
								// Reloads the first page so the new reply appears.
								getdata();
							}else{
								SendMessage.showToast(pinglun.this, json.getString("ResultErr")) ;
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						SendMessage.sendMessage(pinglun.this, "请求失败");
					}
					
				});
			}else{
				SendMessage.showToast(this, "评论内容不能为空") ;
			}
			break ;
		}		
	}
	
	
	/**
	 * 表情选择接口
	 */
	SelectFaceHelper.OnFaceOperateListener mOnFaceOperateListener = new SelectFaceHelper.OnFaceOperateListener() {

		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null) {
				info_input.append(spanEmojiStr);
			}
		}

		@Override
		public void onFaceDeleted() {
			// Deleting right after ']' removes back to the nearest '[' as one emoji code; e.g.
			// "hi[ab]" with the cursor at 6 leaves "hi". Otherwise one character is removed, and
			// nothing when the cursor is at 0.
			int selection = info_input.getSelectionStart();
			String text = info_input.getText().toString();
			if (selection > 0) {
				String charBefore = text.substring(selection - 1, selection);
				int start = text.lastIndexOf("[", selection - 1);
				if ("]".equals(charBefore) && start >= 0) {
					info_input.getText().delete(start, selection);
				} else {
					info_input.getText().delete(selection - 1, selection);
				}
			}
		}

	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true ;
		// Back first closes an open emoji panel and consumes the key without leaving.
		if(keyCode == KeyEvent.KEYCODE_BACK && addFaceToolView != null && (addFaceToolView.getVisibility() == View.VISIBLE)){
			isexpressionImages = false;
			addFaceToolView.setVisibility(View.GONE);
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			// Leaving by the back key builds a fresh result from the current mHelpList, whether or
			// not getdata has run.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("helplist", mHelpList);
			intent.putExtras(bundle);
			// Result code FOUNDRESULTCODE carries the possibly updated mHelpList back to the caller.
			setResult(Util.FOUNDRESULTCODE,intent) ;
			this.finish() ;
			this.overridePendingTransition(0, R.anim.push_right_in);  
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.share, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home :
			// Uses the intent built by getdata, unlike the back key path, so the result carries
			// the post as of the last successful load.
			setResult(Util.FOUNDRESULTCODE,intent); 
			this.finish() ;
			this.overridePendingTransition(0, R.anim.push_right_in); 
			break; 
		case R.id.share :
			// Shares the post's content, or an empty string when it has none, together with its
			// info url.
			String content = mHelpList.getContent() ;
			if(content == null){
				content = "";
			}
			Map<String, Object> item1 = new HashMap<String, Object>();
			item1.put("title", "珠海微助手") ;
			item1.put("InfoUrl", mHelpList.getInfoUrl()) ;
			item1.put("content", content) ;
			Util.showShare(false, null, this, item1);
			break ;
		}
		// Handled items still pass to the superclass, whose return value is the result.
		return super.onMenuItemSelected(featureId, item);
	}
}
