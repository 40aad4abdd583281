/*
 * Loads the full HTML text of one event, chosen by the "id" extra, and shows it in one TextView.
 * onCreate sets up the action bar and, unless the id is missing or empty, requests the content. On
 * a Result of 1, showtext rewrites root-relative image paths to the service host, drops empty
 * paragraphs and renders the HTML with a URLImageGetter for images. The home icon finishes with a
 * slide animation.
 */
package com.telnovex.activity.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.R;
import com.telnovex.listener.URLImageGetter;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ActivityInfoSecond extends SherlockActivity{
	private FinalHttp fh ;
	String id;
	TextView text;
	URLImageGetter imageGetter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fh = new FinalHttp();
		setContentView(R.layout.activityinfoseond);
		getSupportActionBar().setIcon(R.drawable.navigationbar_backz_bule);
		ColorDrawable color = (ColorDrawable) getResources().getDrawable(
				R.color.greyishWhite);
		getSupportActionBar().setBackgroundDrawable(color);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeButtonEnabled(true);
		text = (TextView) findViewById(R.id.activityinfoseond_content);
		if (this.getIntent().getExtras()!=null) {
			id = this.getIntent().getExtras().getString("id");
		}
		// Without an id the layout stays blank and no request is made.
		if (id==null||id.equals("")) {
			return;
		}
		fh.get("http://app.service.example/appactivity/GetInfoContent/" + id,new AjaxCallBack<String>(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.i("t", t);
				JSONObject jsonObject = Util.GetJsonObject(t);
				if (jsonObject!=null) {
					if (jsonObject.getIntValue("Result")==1) {
						// data arrives as a JSON string and is parsed a second time; its content
						// must be present, since showtext calls replace on it.
						JSONObject jsontext = JSON.parseObject(jsonObject.getString("data"));
						showtext(jsontext.getString("content"));
					}else {
						SendMessage.showToast(ActivityInfoSecond.this, jsonObject.getString("ResultErr"));
					}
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				SendMessage.showToast(ActivityInfoSecond.this, "连接服务器失败");
			}
			
		});
	}
	private void showtext(String contents) {
		// Only paths starting right after src=" with a slash change, e.g. src="/img/a.png" gains
		// the host, while absolute URLs stay as they are.
		String newcontents = contents.replace("src=\"/", "src=\"http://app.service.example/");
		imageGetter = new URLImageGetter(ActivityInfoSecond.this, text);
		 // Paragraphs holding only a non-breaking space are removed before parsing so they add no
		 // blank lines.
		 Spanned sp = Html.fromHtml(newcontents.replace("<p>&nbsp;</p>", ""), imageGetter, null);
		text.setText(sp);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; the action bar only has the home icon handled below.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, R.anim.push_right_in);
			break;

		default:
			break;
		}

		return super.onMenuItemSelected(featureId, item);
	}
}
