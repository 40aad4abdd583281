/*
 * Edits one profile field chosen by the "type" extra, then posts the new value with the stored
 * openid to the SetData endpoint. The index code selects both the request key from setdata and the
 * label from settitle, so the two arrays must stay aligned. The menu's bid item validates and
 * submits. On a server Result of 1, GoBack returns the edited text with result code code + 1 so
 * InformationActivity can tell which field changed. The home item returns -2, which the caller
 * ignores.
 */
package com.telnovex.activity.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.R;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class InformatiionModifyActivity extends SherlockActivity {

	private FinalHttp fh;
	EditText edit;
	String openid;
	JSONObject js;
	/**
	 * Index into setdata and settitle, taken from the "type" extra; it is fixed for the activity's
	 * life and also drives the result code.
	 */
	int code = 0;
	/**
	 * Parallel to settitle: index 2 is the phone field, which gets the 11-character check before
	 * submit.
	 */
	String[] setdata = { "name", "nick", "mobi", "like", "email", "address" };
	String[] settitle = { "姓名", "昵称", "手机", "喜好", "邮箱", "住址" };
	String data = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		fh = new FinalHttp();
		openid = sp.getString("openid", null);
		// A missing extra yields -1, which cannot index setdata on the next line, so callers must
		// pass a type from 0 to 5.
		code = getIntent().getIntExtra("type", -1);
		// The current value arrives under the field's own key, e.g. type 1 reads the "nick" extra,
		// matching how Change in InformationActivity packs it.
		data = getIntent().getStringExtra(setdata[code]);
		setContentView(R.layout.activity_modify);
		getSupportActionBar().setIcon(R.drawable.navigationbar_backz_bule);
		ColorDrawable colorDrawable = (ColorDrawable) getResources()
				.getDrawable(R.color.greyishWhite);
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		getSupportActionBar().setTitle("修改" + settitle[code]);
		getSupportActionBar().setHomeButtonEnabled(true);
		edit = (EditText) findViewById(R.id.edit);
		// With a current value the box is prefilled; otherwise a hint built from the label is
		// shown instead.
		if (data != null) {
			edit.setText(data.toCharArray(), 0, data.length());
		} else {
			String hint = "请输入" + settitle[code] + "：";
			edit.setHint(hint);
		}

	}

	private void Submit(String key, String value) {
		AjaxParams params = new AjaxParams();
		params.put("openid", openid);
		params.put(key, value);
		fh.post("http://app.service.example/appmember/SetData", params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The screen closes only when the server reports Result 1; any other result toasts
				// ResultErr and stays open, and an unparseable body does nothing.
				js = Util.GetJsonObject(t);
				if (js != null) {
					if (js.getIntValue("Result") == 1) {
						// The result code is code + 1, e.g. nick (code 1) returns 2, which
						// InformationActivity maps back to its nick row; the text is re-read from
						// the edit box.
						GoBack(setdata[code], edit.getText().toString(),
								code + 1);
					} else {
						Toast.makeText(InformatiionModifyActivity.this,
								js.getString("ResultErr"), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				SendMessage.showToast(InformatiionModifyActivity.this, "请求失败");
			}

		});
	}

	/**
	 * Puts the edit box's text under key in the reply intent, then finishes so the caller's
	 * onActivityResult runs with resultCode.
	 */
	private void GoBack(String key, String value, int resultCode) {
		Intent intent = new Intent();
		intent.setClass(InformatiionModifyActivity.this,
				InformationActivity.class);
		intent.putExtra(key, edit.getText().toString());
		InformatiionModifyActivity.this.setResult(resultCode, intent);
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.bid, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.bid:
			// Only the phone field is checked, and only for exactly 11 characters; returning true
			// consumes the tap without submitting.
			if (code == 2 ) {
				if ( edit.getText().toString().length() != 11 ) {
					SendMessage.sendMessage(
							InformatiionModifyActivity.this,
							"手机号码必须为11个 数字");
					return true;
				}
			}
			Submit(setdata[code], edit.getText().toString());
			break;
		// Result code -2 is the cancel signal that the caller skips entirely.
		case android.R.id.home:
			Intent intent = new Intent();
			intent.setClass(InformatiionModifyActivity.this,
					InformationActivity.class);
			InformatiionModifyActivity.this.setResult(-2, intent);
			this.finish();
			overridePendingTransition(0, R.anim.slide_up_out);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

}
