/*
 * Static helpers shared by the app's screens: title-bar wiring for activities, a drop-down grid
 * popup, relative-time text for timestamps given as strings of Unix seconds, ShareSDK sharing,
 * launching the image pager, a stored bind flag, soft-keyboard control, fastjson parsing and
 * bitmap/drawable conversion. Every member is static. The only mutable shared state is the three
 * public list fields and the popupWindow reference, which showView sets and its item listener
 * reads. Timestamps are multiplied by 1000 before being compared with System.currentTimeMillis.
 * The request and result codes declared here link the title-bar helpers to callers, which must
 * match on those codes.
 */
package com.telnovex.utilt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.R;
import com.telnovex.activity.other.BidActivity;
import com.telnovex.activity.other.ViewPagerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class Util {
	public final static int DATA_VERSION=3;
	/**
	 * Single-letter content-type codes. Each value is distinct, and ADDcircle is the only
	 * multi-letter code.
	 */
	public static final String News = "M";//新闻
	public static final String Map = "N";//地图
	public static final String buyBenefits = "H";//购买优惠信息
	public static final String Information = "I";
	public static final String Book = "B";//图书活动
	public static final String Activity = "A";//联谊活动
	public static final String circle = "C";//圈子
	public static final String  Disclose= "D";//通知
	public static final String  YaoYiYao= "R";//摇一摇
	public static final String  ADDcircle= "ADD";
	public static final String  Help= "Q";//Help
	//圈子
	public static List<Map<String, Object>> disclose;
	//我的圈子 
	public static List<Map<String, Object>> Notdisclose;
	//头attention
  	public static List<Map<String, Object>> headlist;
	// 请求码
	public final static int PHOTOGRAPH = 1;// 拍照
	public final static int PHOTOZOOM = 2; // 缩放
	public final static int PHOTORESULT = 3;// 结果
	/**
	 * Request code that GetSecondHeadView's menu passes to startActivityForResult for BidActivity.
	 */
	public final static int BIDRESULT = 101;//出价result
	/**
	 * Result code that GetHeadView's back arrow sets before finishing.
	 */
	public static final int FOUNDRESULTCODE = 301;
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
	  private static final String FILE_NAME = "pic_zhwzs_back.jpg";
	  /**
	   * Suffix appended by convertUrlToFileName.
	   */
	  private static final String CACHETAIL = ".cach";//缩略图缓存文件扩展名
	public static final String QQApid = "YOUR_QQ_APP_ID";
	//分享图片
	public final static String  TEST_IMAGE="http://wap.share-host.example/style/images/app-share.png";
	public static boolean isEmail(String email) {   
	    String regex="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
	    Pattern p = Pattern.compile(regex);  
	    Matcher m = p.matcher(email);  
	    return m.matches();   
	        }
	
	
	
	// 获取手机的时间 提交到数据库--手机/1000，计算时差
	public static long getStringToday() {
		// Integer division truncates to whole seconds, the unit the time-formatting methods below
		// expect.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 带返回按钮的标题栏
	 * 
	 * @param activity
	 * @param title
	 * @param view
	 * @param data
	 */
	public static void GetHeadView(final Activity activity, String title,
			View view, final Intent data) {
		// view must be the inflated title bar that holds head_back and head_text, otherwise
		// findViewById returns null and setText throws.
		ImageView back = (ImageView) view.findViewById(R.id.head_back);
		TextView text = (TextView) view.findViewById(R.id.head_text);
		text.setText(title);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			
				// The result code is FOUNDRESULTCODE (301) and not RESULT_OK, so the caller must
				// match on FOUNDRESULTCODE to read data.
				activity.setResult(Util.FOUNDRESULTCODE, data);
				activity.finish();
				// Called after finish so this exit animation replaces the default one; the enter
				// animation 0 means none.
				activity.overridePendingTransition(0, R.anim.push_right_in);
			}
		});
	}

	/**
	 * 有监听器的标题栏
	 * 
	 * @param activity
	 * @param title
	 * @param view
	 * @param bundle
	 */

	public static void GetSecondHeadView(final Activity activity, String title,
			View view, final Bundle bundle) {

		ImageView back = (ImageView) view.findViewById(R.id.head_back);
		ImageView menu = (ImageView) view.findViewById(R.id.head_menu);
		TextView text = (TextView) view.findViewById(R.id.head_text);
		text.setText(title);

		// bundle must be non-null here because getString is called on it directly.
		String Posttype = bundle.getString("Posttype");
		String UserId = bundle.getString("UserId");
		if (Posttype != null && Posttype.equals("MyDisclose")) {
			menu.setVisibility(View.GONE);
		}

		// The menu is hidden for the "MyDisclose" post type or for any non-empty UserId. Otherwise
		// it opens BidActivity with request code BIDRESULT.
		if (UserId != null && !(UserId.equals(""))) {
			menu.setVisibility(View.GONE);
		}

		// Unlike GetHeadView, no result is set, so the caller receives RESULT_CANCELED.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				activity.finish();
				activity.overridePendingTransition(0, R.anim.push_right_in);
			}
		});

		menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(activity, BidActivity.class);
				if (bundle != null) {
					// Forwards every extra, including Posttype and UserId, to BidActivity.
					intent.putExtras(bundle);
				}
				activity.startActivityForResult(intent, BIDRESULT);
				activity.overridePendingTransition(R.anim.push_up_in,R.anim.push_end);
			}
		});
	}

	@SuppressWarnings("deprecation")
	public static void GetSearchView(final Activity activity, View view,
			final LayoutInflater mlayoutInflater) {

		// Each tap on add builds a fresh popup anchored below the button.
		final Button add = (Button) view.findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showView(activity, add, mlayoutInflater);

			}
		});

	}

	/**
	 * This is a single shared instance. Each showView call replaces it, and the item click
	 * dismisses whichever popup was created last.
	 */
	static PopupWindow popupWindow;

	public static void showView(final Activity context, Button add,
			LayoutInflater mlayoutInflater) {
		// Inflated with a null parent, so layout params on the root of popu_item are not applied.
		View popupView = mlayoutInflater.inflate(R.layout.popu_item, null);
		GridView item = (GridView) popupView.findViewById(R.id.gridView1);
		List<String> list = new ArrayList<String>();
		// The grid holds fifteen generated labels, item0 to item14.
		for (int i = 0; i < 15; i++) {
			list.add("item" + i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, list);
		item.setAdapter(adapter);
		item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Any item click only closes the popup; the clicked position is ignored.
				popupWindow.dismiss();
			}

		});

		// The size is a third of the display width by half its height. Example: on a 1080×1920
		// display the popup is 360×960 pixels.
		popupWindow = new PopupWindow(popupView, context.getWindowManager()
				.getDefaultDisplay().getWidth() / 3, context
				.getWindowManager().getDefaultDisplay().getHeight() / 2);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// The empty background drawable lets the outside-touchable setting dismiss the popup on
		// outside taps and the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(add, 0, 0);

	}

	/**
	 * 获取之间的差值
	 * 
	 * @param nowtime
	 *            现实时间
	 * @param oldtime
	 *            传进来的时间
	 */
	public static long getTimeDifference(long nowtime, long oldtime) {
		// Plain subtraction in whatever unit both arguments share; the result is negative when
		// oldtime is later.
		return (nowtime - oldtime);
	}

	/**
	 * 选择文字的时候背景选择
	 * 
	 * @param position
	 *            当前选择项
	 * @param textviews
	 */
	public static void titleSelected(final int position,
			final List<TextView> textviews) {
		// Each view first gets the selected background, then every index except position is reset.
		// Example: with three views and position 1, views 0 and 2 end with lable and view 1 keeps
		// lable_selcet. An out-of-range position leaves all of them unselected.
		for (int i = 0; i < textviews.size(); i++) {
			textviews.get(i).setBackgroundResource(R.drawable.lable_selcet);
			if (position != i) {
				textviews.get(i).setBackgroundResource(R.drawable.lable);

			}

		}
	}
	/**
	 * 选择文字的时候背景选择
	 * 
	 * @param position
	 *            当前选择项
	 * @param textviews
	 */
	public static void titleSelectedBg(final int position,
			final List<TextView> textviews) {
		// This follows the same order as titleSelected: the selected look is applied to all, then
		// undone for every index except position. Unselected views get text color #000000 and no
		// background (resource 0).
		for (int i = 0; i < textviews.size(); i++) {
			textviews.get(i).setTextColor(Color.parseColor("#00A8EC"));
			textviews.get(i).setBackgroundResource(R.drawable.lable);
			if (position != i) {
				textviews.get(i).setTextColor(Color.parseColor("#000000"));
				textviews.get(i).setBackgroundResource(0);
			}
		}
	}
	/**
	 * 根据URL生成缓存文件名
	 * @param url
	 * @return
	 */
	public static String convertUrlToFileName(String url) {
		// The name is the URL's hashCode in decimal, which may be negative and then starts with a
		// minus sign, plus the .cach suffix. Equal URLs always give the same name.
		return url.hashCode()+CACHETAIL;
	}
  
	/**
	 * 获得时间点的差值-分，时，日期
	 * 
	 * @param DateTime
	 *            秒级时间戳
	 * @return
	 */
	public static String getuptime(String DateTime) {
		// Null or empty input returns the failure text. A non-numeric string makes Long.parseLong
		// throw NumberFormatException.
		if (DateTime == null||DateTime.equals("")) {
			return "获取时间失败";
		}
		// Seconds are converted to milliseconds so they can be compared with currentTimeMillis.
		long dateTime = Long.parseLong(DateTime)*1000;
		long currTime = System.currentTimeMillis();

		// Whole days elapsed, truncated. Example: a timestamp 30 hours old gives 1 day, so the
		// full date-time is returned. One 90 minutes old gives 0 days and 1 hour, so the hours-ago
		// text is returned.
		long sometime = (currTime - dateTime) / (1000 * 60 * 60 * 24);

		if (sometime > 0) {
			// 获取时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return sdf.format(new Date(dateTime));
		} else if ((currTime - dateTime) / (1000 * 60 * 60) > 0) {
			return (currTime - dateTime) / (1000 * 60 * 60) + "时前";
		} else {
			if ((currTime - dateTime) / (1000 * 60) > 0) {
				return (currTime - dateTime) / (1000 * 60) + "分前";
			}

		}
		return "获取时间失败";
	}

	/**
	 * 获得时间点的差值-分，时，昨天、前天、日期
	 * 
	 * @param DateTime
	 *            秒级时间戳
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String gettimebyString(String DateTime) {
		long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
		long nh = 1000 * 60 * 60;// 一小时的毫秒数
		long nm = 1000 * 60;// 一分钟的毫秒数
		if (DateTime == null||DateTime.equals("")) {
			return "获取时间失败";
		}
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd");
		Log.i("time", (System.currentTimeMillis() - Long.parseLong(DateTime) * 1000) / (1000 * 60 * 60)+"");
		Log.i("data", sdf1.format(new Date(Long.parseLong(DateTime) * 1000)) + "");
		
		// Truncated days elapsed choose the text. Four or more days give MM-dd with no year; two
		// or three days give the day-before-yesterday word; one day gives yesterday; then come
		// hours and minutes. Example: a timestamp 50 hours old is 2 days, so the
		// day-before-yesterday branch is taken. currentTimeMillis is read again in each test, so
		// the branches can see slightly different ages.
		if ((System.currentTimeMillis() - Long.parseLong(DateTime) * 1000) / nd > 3) {
			// 时间超过三天，直接返回日期
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			return sdf.format(new Date(Long.parseLong(DateTime) * 1000));
		} else if ((System.currentTimeMillis() - Long.parseLong(DateTime) * 1000)/ nd > 1) {
			return "前天";
		} else if ((System.currentTimeMillis() - Long.parseLong(DateTime) * 1000)/ nd > 0) {
			return "昨天";
		} else if ((System.currentTimeMillis() - Long.parseLong(DateTime) * 1000)/ nh > 0) {
			return (System.currentTimeMillis() - Long.parseLong(DateTime) * 1000)/ nh + "时前";
		} else {
			if ((System.currentTimeMillis() - Long.parseLong(DateTime) * 1000)/ nm > 0) {
				return (System.currentTimeMillis() - Long.parseLong(DateTime) * 1000)/ nm + "分前";
			}
		}
		// Reached when under one minute has passed, or when the timestamp lies in the future.
		return "1分前";
	}

	/**
	 * 格式化时间
	 * 
	 * @param DateTime
	 *            秒级时间戳
	 * @return
	 */
	public static String getworkbyString(String DateTime, boolean isyesterday) {
		if (DateTime == null||DateTime.equals("")) {
			return "获取时间失败";
		}
		// 获取时间

		SimpleDateFormat sdf;
		// isyesterday adds the month and day; otherwise only hour:minute is shown, in the device's
		// default time zone.
		if (isyesterday) {
			sdf = new SimpleDateFormat("MM-dd HH:mm");
		} else {
			sdf = new SimpleDateFormat("HH:mm");
		}
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(new Date(Long.parseLong(DateTime) * 1000));

	}

	/**
	 * 分享
	 * 
	 * @param silent
	 *            快速分享
	 * @param platform
	 *            指定那个快捷分享平台
	 */
	@SuppressLint("SimpleDateFormat")
	public static void showShare(boolean silent, final String platform,
			final Context context, final Map<String, Object> item) {
		/**
		 * 初始化sharesdk
		 */
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, "珠海微助手");
		
				// item must hold non-null title and InfoUrl entries, otherwise toString throws
				// NullPointerException.
				oks.setTitle(item.get("title").toString());
				oks.setTitleUrl(item.get("InfoUrl").toString());
		
	   
		
		        // A missing or empty content entry falls back to the fixed site text.
		        if(item.get("content") !=null && !(item.get("content").toString().equals(""))){
		        oks.setText(item.get("content").toString());}
				else{
				oks.setText("珠海微助手");}
				
				if(item.get("image")==null){
		        // Writes the default image address, the same one as TEST_IMAGE, into the caller's
		        // map. The map is therefore changed, and later uses see the image key set.
		        item.put("image","http://wap.share-host.example/style/images/app-share.png");
							}
				oks.setImageUrl(item.get("image").toString());
			
				oks.setUrl(item.get("InfoUrl").toString());
				oks.setSite("珠海微助手");
				oks.setSiteUrl(item.get("InfoUrl").toString());
				// onError only logs, onComplete logs and passes the success text to
				// SendMessage.sendMessage, and onCancel does nothing.
				oks.setCallback(new PlatformActionListener() {
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						Log.i("onError", "onError" + arg1);

					}

					@Override
					public void onComplete(Platform arg0, int arg1,
							HashMap<String, Object> arg2) {
						Log.i("onComplete", "分享成功！" + arg1);
						SendMessage.sendMessage(context, "分享成功！");

					}

					@Override
					public void onCancel(Platform arg0, int arg1) {

					}
				});
		// 启动分享GUI
		oks.show(context);
	}
 
	
//图片浏览
	@SuppressLint("SimpleDateFormat")
	public static void imageBrowser(Activity activity,int position,Map<String, Object> data) {
		
		  // The map is wrapped in SerializableMap so it can travel as an Intent extra, under the
		  // keys image_urls and image_index.
		  SerializableMap myMap = new SerializableMap();
		  // 将map数据添加到封装的myMap中  
		  myMap.setMap(data);
		Intent intent = new Intent(activity, ViewPagerActivity.class);
		intent.putExtra("image_urls", myMap);
		intent.putExtra("image_index", position);

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.zoomin,0);
	}
	// 获取URI
	public static String geturl(Map<String, Object> params) {
		// Builds a slash followed by the Id value and an ampersand, then drops the last character.
		// Example: {Id=7, Name=x} gives /7& and then /7. A map with no Id gives a slash and then
		// the empty string; a null map gives the empty string.
		String url = "";
		if (params != null) {
			url = url + "/";
			for (String key : params.keySet()) {
				if (key.equals("Id")) {
					url = url + params.get(key) + "&";
				}
			}
			url = url.substring(0, url.length() - 1);
			return url;

		}

		return url;

	}
	/**
	 * 将bitmap换成Drawable
	 * @param bitmap
	 * @return
	 */
	public static Drawable bitmap2Drawable(Bitmap bitmap){
		@SuppressWarnings("deprecation")
		Drawable d =new BitmapDrawable(bitmap);
		return d;
		
	}
	/**
	 * 将view转bitmap
	 * @param view
	 * @return
	 */
	public static Bitmap getBitmapFromView(View view) {
		// Drops any old cache and measures with UNSPECIFIED so the view takes its wanted size. It
		// then lays the view out at the origin and builds the drawing cache, which lets a view
		// that is not yet attached be captured.
		view.destroyDrawingCache();
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		return view.getDrawingCache(true);
	}
	public static boolean hasBind(Context ctx) {
		/*
		 * 获取设置参数
		 */
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		// A missing key reads as empty. Only ok, ignoring case, counts as bound.
		String flag = settings.getString("bind_flag", "");
		if ("ok".equalsIgnoreCase(flag)) {
			return true;
		}
		return false;
	}

	/**
	 * 设置标记
	 */
	public static void setBind(Context ctx, boolean flag) {
		// Stores ok or not; commit writes synchronously before returning.
		String flagStr = "not";
		if (flag) {
			flagStr = "ok";
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("bind_flag", flagStr);
		editor.commit();
	}

	
	public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        // Returns null for null arguments, a missing package, no meta-data bundle or a missing
        // key. getString also yields null when the value is stored as a non-string, such as a
        // number.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
            metaData = ai.metaData;
            }
            if (null != metaData) {
            apiKey = metaData.getString(metaKey);
            }
            } catch (PackageManager.NameNotFoundException e) {

        }
        return apiKey;
    }
	/**
	 * 隐藏软键盘
	 * @param context
	 */
	public static void hiddenSoft(Context context){
		// context must be an Activity or the cast throws ClassCastException. When no view has
		// focus, nothing happens.
		InputMethodManager imm = (InputMethodManager)context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = ((Activity)context).getCurrentFocus(); 
		if (view != null) {  
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		} 
	}
	
	
	/**
	 * 显示软键盘
	 * @param context
	 */
	public static void ShowSoftFast(Context context){
		// Same Activity precondition as hiddenSoft. The keyboard is requested for the currently
		// focused view, if any.
		InputMethodManager imm = (InputMethodManager)context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = ((Activity)context).getCurrentFocus(); 
		if (view != null) {  
			imm.showSoftInput(view, 0);
		} 
	} 
	
	/**
	 * 处理服务器返回的特殊字符：转义回车、制表符、回退符、换页符，
	 * 最后将转义过的双引号还原
	 * 
	 * @param sourceStr
	 * @return
	 */
	public static String JsonCharFilter(String sourceStr) {

		// The order matters. Escaped quotes (\") are restored last, after control characters gain
		// a backslash, so the final step does not touch the new escapes.
		return sourceStr.replace("\b", "\\\b").replace("\t", "\\\t")
				.replace("\n", "\\\n")
				.replace("\f", "\\\f").replace("\r", "\\\r")
				.replace("\\\"", "\"");
	}
	/**
	 * Malformed text makes fastjson throw JSONException, which is swallowed, so callers must
	 * null-check the result.
	 */
	public static JSONObject GetJsonObject(String t){
		JSONObject json=null;
		try {
		json=JSON.parseObject(t);	
		} catch (JSONException e) {
		}
		return json;
	}
	/**
	 * Returns null on malformed input, like GetJsonObject.
	 */
	public static JSONArray GetJsonArray(String t){
		JSONArray json=null;
		try {
		json=JSON.parseArray(t);	
		} catch (JSONException e) {
		}
		return json;
	}
	
	/**
	 * A null view is ignored here and in setViewGone.
	 */
	public static void setViewVisible(View view){
		if(view!=null){
		view.setVisibility(View.VISIBLE);
		}
	}
	public static void setViewGone(View view){
		if(view!=null){
		view.setVisibility(View.GONE);
		}
	}
	/**
	 * 缩放图片
	 * @param bitmap
	 * @param w
	 * @return
	 */
	public static Drawable resizeImage(Bitmap bitmap,int w){
		        // Both axes are scaled by w divided by the original width, which keeps the aspect
		        // ratio. Example: a 200×100 bitmap with w=50 gives a factor of 0.25 and a 50×25
		        // result. The float cast prevents integer division.
		        Bitmap BitmapOrg = bitmap;
				// 获取这个图片的宽和高
				int width = BitmapOrg.getWidth();
				int height = BitmapOrg.getHeight();
				// 定义预转换成的图片的宽度
				int newWidth=w;

				// 计算缩放率，新尺寸除原始尺寸
				float scaleWidth = ((float) newWidth) /width;
				// 创建操作图片用的matrix对象
				Matrix matrix = new Matrix();
				// 缩放图片动作
				matrix.postScale(scaleWidth,scaleWidth);
					
				// 创建新的图片
				Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
						height, matrix, true);
				Log.i("resizedBitmap width", resizedBitmap.getWidth()+"");
				Log.i("resizedBitmap height", resizedBitmap.getHeight()+"");

				return new BitmapDrawable(resizedBitmap);
		}
	public static Bitmap drawableToBitmap(Drawable drawable) { // 将Drawable转化为Bitmap
        // Drawables without an intrinsic size report -1 (a ColorDrawable, for example), and
        // createBitmap rejects non-positive sizes.
        int width = drawable.getIntrinsicWidth();   // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        // Non-opaque drawables get ARGB_8888 to keep alpha; opaque ones use the smaller RGB_565.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                    : Bitmap.Config.RGB_565;   // 取drawable的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应bitmap
        Canvas canvas = new Canvas(bitmap);         // 建立对应bitmap的画布
        // The bounds span the whole bitmap so draw fills the canvas. This also changes the
        // drawable's own bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      // 把drawable内容画到画布中
        return bitmap;
}
}
