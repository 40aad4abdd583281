/*
 * Loads the list of areas from the service, shows their names, and returns the tapped area's name
 * and id to the caller with result code 102. Names and ids go into two parallel lists in the same
 * order, so a list position indexes both. The failure paths also set code 102, with no extras, and
 * then finish.
 */
package com.telnovex.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.R;
import com.telnovex.activity.me.RegistrateActivty;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class Area extends Activity {
	private ListView arealist;
	private List<String> areaName;
	private List<String> areaId;
	private FinalHttp fh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fh = new FinalHttp();
		setContentView(R.layout.area);
		arealist = (ListView) findViewById(R.id.arealist);
		getArea();

	}

	private void getArea() {
		// Serves only as result data for setResult. The same instance is used on every path, so it
		// carries name and id only after a tap.
		final Intent intent = new Intent(Area.this, RegistrateActivty.class);

		fh.get("http://service.example/appcommon/Area", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject json = Util.GetJsonObject(t);
				// An unparseable response leaves the activity open with an empty list.
				if (json != null) {
					int result = json.getInteger("Result");
					if (result == 1) {
						areaName = new ArrayList<String>();
						areaId = new ArrayList<String>();
						com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSONArray
								.parseArray(json.getString("data"));
						// Each element adds one name and one id at the same index, e.g. element 3
						// fills index 3 of both lists.
						for (int j = 0; j < array.size(); j++) {
							com.alibaba.fastjson.JSONObject json1 = array
									.getJSONObject(j);
							areaName.add(json1.getString("name"));
							areaId.add(json1.getString("id"));
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								Area.this,
								android.R.layout.simple_list_item_1, areaName);
						arealist.setAdapter(adapter);
						arealist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// arg2 is the tapped row's position, used as the index into both
								// parallel lists.
								Log.i("list", "点击了弟" + areaId.get(arg2) + "项");
								Bundle bundle = new Bundle();
								bundle.putString("name", areaName.get(arg2));
								bundle.putString("id", areaId.get(arg2));
								intent.putExtras(bundle);
								setResult(102, intent);
								finish();
							}
						});
					} else {
						// The caller gets the same code 102 as on success, but the intent has no
						// name or id extras.
						SendMessage.sendMessage(Area.this, "请求数据失败");
						setResult(102, intent);
						finish();
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				SendMessage.showToast(Area.this, "请求失败");
				setResult(102, intent);
				finish();
			}

		});

	}
}
