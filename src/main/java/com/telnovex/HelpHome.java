/*
 * Shows the help screen: a button to the helped list and a row of tool entries built from a JSON
 * array. The array comes from the help_tool preferences when UpBean.isHelp_tool() is false and a
 * stored copy exists. Otherwise it is fetched from URLUtil.URL_HelpTool, stored under "json", and
 * the flag is cleared. addTools turns each array element into a view that opens HelpToolActivity.
 */
package com.telnovex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.activity.help.HelpToolActivity;
import com.telnovex.activity.help.HelpedAcitvity;
import com.telnovex.updata.UpBean;
import com.telnovex.utilt.URLUtil;
import com.telnovex.utilt.Util;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 小嘟：问答入口与帮助工具
 */
public class HelpHome extends Activity {
	private LinearLayout tools;
	private SharedPreferences ps;
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dudu);
		tools = (LinearLayout) findViewById(R.id.dudu_tools);
		fb = FinalBitmap.create(this);
		ps = getSharedPreferences("help_tool", MODE_PRIVATE);
		findViewById(R.id.dudu_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HelpHome.this, HelpedAcitvity.class));
			}
		});
		final UpBean upBean = UpBean.getInstance();
		// The cached path needs both conditions; either one failing means a network fetch. For
		// example, a first run with an empty preference file always fetches.
		if (!upBean.isHelp_tool() && ps.contains("json")) {
			addTools(ps.getString("json", ""));
			// Skips the request, so the tools are built once, from the stored copy.
			return;
		}
		new FinalHttp().get(URLUtil.URL_HelpTool, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				JSONObject json = Util.GetJsonObject(t);
				// Only Result 1 is used. A null parse result or any other Result leaves the screen
				// without tools and the flag unchanged, so the next visit fetches again.
				if (json != null && json.getIntValue("Result") == 1) {
					upBean.setHelp_tool(false);
					String contents = json.getJSONObject("data").getString("contents");
					// Stored before drawing, so a later onCreate can take the cached path.
					ps.edit().putString("json", contents).commit();
					addTools(contents);
				}
			}
		});
	}

	/**
	 * Rebuilds the tool row from a JSON array string. Each element's Name labels the item, and its
	 * Icon is loaded through FinalBitmap. A tap passes Url, Name and translate "right" to
	 * HelpToolActivity.
	 */
	private void addTools(String json) {
		// Clears earlier items, so a second call does not duplicate them.
		tools.removeAllViews();
		JSONArray array = JSONArray.parseArray(json);
		for (int i = 0; i < array.size(); i++) {
			// final so the click listener can read this element's Url and Name when the tap
			// happens.
			final JSONObject tool = array.getJSONObject(i);
			View view = LayoutInflater.from(this).inflate(R.layout.item_helptool, null);
			((TextView) view.findViewById(R.id.helptool_name)).setText(tool.getString("Name"));
			fb.display((ImageView) view.findViewById(R.id.helptool_icon), tool.getString("Icon"));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("translate", "right");
					b.putString("Url", tool.getString("Url"));
					b.putString("Name", tool.getString("Name"));
					startActivity(new Intent(HelpHome.this, HelpToolActivity.class).putExtras(b));
				}
			});
			tools.addView(view);
		}
	}
}
