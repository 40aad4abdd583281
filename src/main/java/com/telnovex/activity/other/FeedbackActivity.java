/*
 * Collects feedback text and posts it to the service as the form field "feedback". init wires the
 * send button to onClick. After a success the field is cleared, a toast is shown and the screen
 * closes. The action bar's home button closes it with a slide animation.
 */
package com.telnovex.activity.other;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class FeedbackActivity extends SherlockActivity implements
		View.OnClickListener {

	private FinalHttp fh;

	private EditText input;
	private Button send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fh = new FinalHttp();
		setContentView(R.layout.feedback_activity);
		init();
	}

	/**
	 * Must run after setContentView, because it looks up views from that layout.
	 */
	private void init() {
		getSupportActionBar().setIcon(R.drawable.navigationbar_backz_bule);
		ColorDrawable mDrawable = (ColorDrawable) getResources().getDrawable(
				R.color.greyishWhite);
		getSupportActionBar().setBackgroundDrawable(mDrawable);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setHomeButtonEnabled(true);

		input = (EditText) findViewById(R.id.feedback_content);
		send = (Button) findViewById(R.id.feedback_send);
		send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_send:
			// Logs the EditText object itself, not the typed text.
			Log.i("send", "send----" + input);
			// The keyboard is hidden before validation, so it closes on both the empty and the
			// send branch.
			Util.hiddenSoft(this);
			// Only an exactly empty string is rejected; text made only of spaces is still sent.
			if (input == null || input.getText().toString().equals("")) {
				SendMessage.showToast(this, "提交内容不能为空");

			} else {
				// The text goes in a form body under the key "feedback".
				AjaxParams params = new AjaxParams();
				params.put("feedback", input.getText().toString());
				fh.post("http://service.example/appsystem/PostFeedback/", params, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.i("t", t + "");
						JSONObject json = Util.GetJsonObject(t);
						// The typed text is cleared only once the service has it; an unparseable
						// response counts as a failure.
						if (json != null) {
							if (json.getIntValue("Result") == 1) {
								input.setText("");
								SendMessage
										.showToast(FeedbackActivity.this,
												"提交成功");
								finish();
							} else {
								SendMessage
										.showToast(FeedbackActivity.this,
												"提交失败");
							}
						} else {
							SendMessage.showToast(FeedbackActivity.this, "提交失败");
						}
					}

					// On a connection failure the typed text stays in the field, so sending again
					// needs no retyping.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						SendMessage
								.showToast(FeedbackActivity.this,
										"连接服务器失败");
					}
				});
			}

			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The home button closes the screen with the push_right_in animation and still passes the
	 * event to the superclass.
	 */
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
