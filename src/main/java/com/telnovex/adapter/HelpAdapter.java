/*
 * Binds a list of help questions to rows showing the poster's avatar, name, time, text and answer
 * count, plus up to six thumbnails, and lets the row's own poster delete it. Tapping the avatar
 * opens that user's posts, the answer button opens the reply screen with request code 201, and a
 * thumbnail opens the full-size image viewer. A confirmed delete posts the question id and openid
 * to the server. On a success result the item leaves the shared list and is stripped from four
 * cached JSON lists in the local FinalDb. The static index and the public deletemap field hold the
 * row being acted on between the click and its callback.
 */
package com.telnovex.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.R;
import com.telnovex.activity.help.HelpedAcitvity;
import com.telnovex.activity.help.pinglun;
import com.telnovex.activity.other.ImagePagerActivity;
import com.telnovex.bean.HelpCache;
import com.telnovex.bean.HelpList;
import com.telnovex.bean.reversion;
import com.telnovex.dialog.DefaultDialog;
import com.telnovex.dialog.YesOrNoDialog;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;
import com.telnovex.view.RoundedCornerImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HelpAdapter extends BaseAdapter {

	public YesOrNoDialog dialog;
	public Dialog tip;
	private Context context;
	private List<HelpList> data;
	private FinalBitmap fb;
	private FinalHttp fh;
	/**
	 * userid decides which rows show the delete button; openid is sent with each delete request.
	 */
	private String userid, openid;
	/**
	 * When true, avatars are disabled, so tapping them opens nothing.
	 */
	private boolean flag;
	/**
	 * Row last acted on by the answer or delete button; being static, it is shared by every
	 * instance of this adapter.
	 */
	public static int index;
	private FinalDb fd;
	/**
	 * Side length in pixels of each square thumbnail, set once in the constructor.
	 */
	int width;
	private int imagecolumn = 3;

	public HelpAdapter(Context context, List<HelpList> data, String userid, String openid, boolean flag) {
		this.context = context;
		this.data = data;
		this.userid = userid;
		this.openid = openid;
		this.flag = flag;
		fb = FinalBitmap.create(context);
		fh = new FinalHttp();
		fd = FinalDb.create(context, "ZhuHaiWeiShou", true, Util.DATA_VERSION, null);
		// Example: on a 1080-pixel-wide display each thumbnail is (1080 - 130) / 3 = 316 pixels
		// square. The context must be an Activity, or this cast fails.
		width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - 130) / imagecolumn;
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
		final String infoid = data.get(position).getId();
		List<reversion> mreversions = data.get(position).getMreversion();
		ViewHolder holder;
		// A row is inflated and its child views cached in a ViewHolder only when there is no
		// recycled view to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_helpep, null);
			holder = new ViewHolder();
			holder.head = (RoundedCornerImageView) convertView.findViewById(R.id.help_head);
			holder.name = (TextView) convertView.findViewById(R.id.help_nick);
			holder.time = (TextView) convertView.findViewById(R.id.help_time);
			holder.content = (TextView) convertView.findViewById(R.id.item_content);

			holder.delete = (TextView) convertView.findViewById(R.id.help_delete);
			holder.image = (LinearLayout) convertView.findViewById(R.id.help_item_image);

			holder.count = (TextView) convertView.findViewById(R.id.answercount);
			holder.answer = (TextView) convertView.findViewById(R.id.huifuanswer);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		fb.display(holder.head, data.get(position).getHeadUrl());
		// The enabled state is set on every bind because a recycled view keeps the previous row's
		// state.
		if (flag) {
			holder.head.setEnabled(false);
		} else {
			holder.head.setEnabled(true);
		}
		holder.head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HelpedAcitvity.class);
				intent.putExtra("userid", data.get(position).getUserId());
				intent.putExtra("getMyHelp", true);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_end);
			}
		});
		holder.name.setText(data.get(position).getNickName());
		holder.time.setText(Util.gettimebyString(data.get(position).getTime()));
		holder.content.setText(data.get(position).getContent());
		holder.count.setText("回答数:" + data.get(position).getReViewCount());
		holder.answer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is stored in the static index before the reply screen starts, and the
				// whole HelpList goes along as an extra.
				index = position;
				Intent intent = new Intent(context, pinglun.class);
				intent.putExtra("HelpList", data.get(position));
				((Activity) context).startActivityForResult(intent, 201);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_end);
			}
		});
		// The delete button shows only when userid is non-null and equals the row's poster id;
		// every other case hides it.
		if (userid != null)
			if (data.get(position).getUserId().equals(userid))
				holder.delete.setVisibility(View.VISIBLE);
			else
				holder.delete.setVisibility(View.GONE);
		else
			holder.delete.setVisibility(View.GONE);
		holder.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog = new YesOrNoDialog(context, "提示", "是否删除？") {

					@Override
					protected void doPositive() {
						tip = DefaultDialog.showview((Activity) context);
						tip.show();
						index = position;
						// The row is captured in an adapter field because the server callback runs
						// later, after this click has returned.
						deletemap = data.get(position);
						AjaxParams params = new AjaxParams();
						params.put("infoId", deletemap.getId());
						params.put("openid", openid);
						fh.post("http://api.helpdesk.example/apphelppage/PostDelInfo/", params, new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								if (tip != null)
									tip.dismiss();
								// A null parse result leaves the list unchanged and shows no
								// toast; otherwise Result "1" means success, and any other value
								// shows the server's ResultErr text.
								JSONObject json = Util.GetJsonObject(t);
								if (json != null)
									if (json.getString("Result").equals("1")) {
										// Cache keys cleared are the two all-data lists and the
										// two lists for this question's type; for a type T these
										// are T and Tmyhelp.
										List<String> CacheIds = new ArrayList<String>();
										CacheIds.add("GetAllData");
										CacheIds.add("GetAllDatamyhelp");
										CacheIds.add(deletemap.getType());
										CacheIds.add(deletemap.getType() + "myhelp");

										for (int j = 0; j < CacheIds.size(); j++) {
											// Removal is by object, so after the first pass the
											// item is already gone and later passes leave the list
											// as it is.
											data.remove(deletemap);
											notifyDataSetChanged();
											// Only the first HelpCache row for each key is
											// rewritten; keys with no row are skipped.
											if (fd.findAllByWhere(HelpCache.class, "cachetype=\"" + CacheIds.get(j) + "\"").size() > 0) {
												HelpCache cache = fd.findAllByWhere(HelpCache.class, "cachetype=\"" + CacheIds.get(j) + "\"").get(0);
												// The removal loop below walks from the end, so
												// removing entry k does not shift the entries still
												// to be checked.
												JSONArray array = JSONArray.parseArray(cache.getJson());

												// Each cached JSON array drops the entry with the
												// question's id.
												for (int k = array.size() - 1; k >= 0; k--)
													if (deletemap.getId().equals(array.getJSONObject(k).getString("Id")))
														array.remove(k);
												cache.setJson(array.toJSONString());
												Log.i("json", array.toJSONString());
												fd.update(cache);

											}
										}
										SendMessage.showToast(context, "删除成功");
									} else
										SendMessage.showToast(context, json.getString("ResultErr"));
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								// A network failure only dismisses the progress dialog and shows a
								// toast; the list and the caches stay unchanged.
								super.onFailure(t, errorNo, strMsg);
								if (tip != null)
									tip.dismiss();
								SendMessage.showToast(context, "删除失败");

							}

						});
					}
				};

			}
		});

		final List<String> urls = data.get(position).getImages_s();
		final List<String> bigurls = data.get(position).getImages();
		holder.image.setTag(data.get(position).getId());
		// Thumbnails left from a previously bound row are cleared before this row's are added.
		holder.image.removeAllViews();
		if (urls != null && urls.size() > 0) {
			holder.image.setVisibility(View.VISIBLE);
			if (data.get(position).getId().equals(holder.image.getTag().toString())) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				List<LinearLayout> Imagelayout = new ArrayList<LinearLayout>();
				// Two horizontal rows are created, so with three columns the first six thumbnails
				// are shown; the viewer opens on all of them.
				for (int j = 0; j < 2; j++) {
					LinearLayout layout = new LinearLayout(context);
					layout.setLayoutParams(params);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					Imagelayout.add(layout);
					holder.image.addView(layout);
				}
				// One params object is shared by all thumbnails: each is width by width, with
				// 10-pixel top and right margins.
				LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(width, width);
				// Example with 8 URLs: i runs from 0 to 5, and i / 3 puts 0–2 in row 0 and 3–5 in
				// row 1. At i = 6 the loop stops, since 6 / 3 = 2 is not below the 2 rows.
				for (int i = 0; i < urls.size() && i / imagecolumn < Imagelayout.size(); i++) {
					final int index = i;

					ImageView imageview = new ImageView(context);
					imageview.setImageResource(R.drawable.attach_set_chat_bg);
					imageparams.setMargins(0, 10, 10, 0);
					imageview.setLayoutParams(imageparams);
					imageview.setScaleType(ScaleType.CENTER_CROP);
					fb.display(imageview, urls.get(i));
					Imagelayout.get(index / imagecolumn).addView(imageview);
					imageview.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The viewer gets the full-size list from getImages, not the
							// thumbnails, and opens at this thumbnail's position. The static
							// EXTRA_IMAGE_TYPE is set before the call.
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("urls", bigurls);
							ImagePagerActivity.EXTRA_IMAGE_TYPE = "list";
							Util.imageBrowser((Activity) context, index, data);
						}
					});
				}
			}
		} else
			holder.image.setVisibility(View.GONE);

		return convertView;
	}

	class ViewHolder {
		public RoundedCornerImageView head;
		public TextView name;
		public TextView time;
		public TextView content;
		public TextView delete;
		public LinearLayout image;
		public TextView count, answer;
	}

	/**
	 * Question whose delete is in progress; it is set in doPositive and read in the server
	 * callback, so only one delete is tracked at a time.
	 */
	public HelpList deletemap;
}
