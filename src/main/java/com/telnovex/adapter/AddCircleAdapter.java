/*
 * Lists circles the user can join or leave; each row is backed by a map with Name, Checked and Id
 * entries, where a Checked value of "0" means not joined. Tapping the action text shows a progress
 * dialog and, when the shared preferences mark the user as logged in, posts the stored openid and
 * the circle Id. The asynchronous reply dismisses the dialog, and a Result of 1 flips Checked in
 * the row map, redraws the list and reports to the ListCallback. The listener is called without a
 * null check, so setTextCallback must be called before any successful reply.
 */
package com.telnovex.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.R;
import com.telnovex.dialog.DefaultDialog;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AddCircleAdapter extends BaseAdapter {

	private Context context;

	private List<Map<String, Object>> data;

	private FinalHttp fh;
	/**
	 * One dialog reference serves the whole adapter; each tap replaces it, and the callbacks
	 * dismiss whichever dialog it holds when they run.
	 */
	Dialog dialog;
	private SharedPreferences sp;
	private ListCallback listcallback = null;

	public AddCircleAdapter(Context c, List<Map<String, Object>> data1,
			SharedPreferences sp) {
		context = c;
		this.data = data1;
		this.sp = sp;
		fh = new FinalHttp();

	}

	/**
	 * Receives the row map after its state has changed; isadd is true when Checked went from "0"
	 * to "1".
	 */
	public interface ListCallback {
		public void onListen(Map<String, Object> map, boolean isadd);
	}

	public void setTextCallback(ListCallback listener) {
		listcallback = listener;
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_addcricle, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.cricle_name);
			holder.add = (TextView) convertView.findViewById(R.id.add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Each row map must hold non-null Name and Checked values, or toString throws.
		holder.name.setText(data.get(position).get("Name").toString());
		// The tag carries the membership state of the row the view shows.
		holder.add.setTag(data.get(position).get("Checked").toString());
		// Any Checked value other than "0" shows the leave text; both states use the same text
		// colour.
		if (data.get(position).get("Checked").toString().equals("0")) {
			holder.add.setTextColor(Color.parseColor("#97CF9A"));
			holder.add.setText("我要加入");
		} else {
			holder.add.setTextColor(Color.parseColor("#97CF9A"));
			holder.add.setText("退        出");
		}

		holder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog = DefaultDialog.showview((Activity) context);
				dialog.show();

				// The reply belongs to the clicked row, whatever row its view shows by then.
				final Map<String, Object> map = data.get(position);

				// Only a stored isLogin flag of true sends the request; an absent key counts as
				// false.
				if (sp.getBoolean("isLogin", false)) {
					// 这里进行异步请求操作
					AjaxParams params = new AjaxParams();
					params.put("openId", sp.getString("openid", null));
					params.put("circleId", data.get(position).get("Id")
							.toString());
					fh.post("https://api.circles.example/appdisclose/PostCircleList/", params,
							new AjaxCallBack<String>() {

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {

									// The dialog may already be closed or replaced, so it is
									// dismissed only while it is showing.
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}

									SendMessage.showToast(context, "操作失败，无可用网络");

								}

								@Override
								public void onSuccess(String t) {

									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}

									JSONObject jsonObject = Util
											.GetJsonObject(t);
									// A reply that Util.GetJsonObject turns into null leaves the
									// list unchanged and shows no message.
									if (jsonObject != null) {
										// Result 1 toggles the state in the row map and redraws
										// the shown rows from it, then notifies the listener with
										// the new state; any other result only reports ResultErr.
										if (jsonObject.getIntValue("Result") == 1) {
											JSON.parseObject(jsonObject
													.getString("data"));

											if (map.get("Checked").toString()
													.equals("0")) {
												map.put("Checked", "1");
												notifyDataSetChanged();
												listcallback.onListen(map, true);

											} else {
												map.put("Checked", "0");
												notifyDataSetChanged();
												listcallback.onListen(map, false);
											}

										} else if (jsonObject
												.getIntValue("Result") == 0) {
											SendMessage
													.sendMessage(
															context,
															jsonObject
																	.getString("ResultErr"));

										} else {
											SendMessage
													.sendMessage(
															context,
															jsonObject
																	.getString("ResultErr"));

										}

									}
								}

							});

				} else {

					// No request is made, so the dialog shown above is closed here.
					dialog.dismiss();
					SendMessage.showToast(context, "操作失败,请重新登陆");

				}

			}
		});

		return convertView;

	}

	static class ViewHolder {
		public TextView name;
		public TextView add;

	}
}
