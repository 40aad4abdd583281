/*
 * Feeds a list view with activity entries. Each row shows the title, a start-to-end time text, the
 * address, the apply count, a strip of label chips or an ended marker, and a fixed-size cover
 * image loaded through the Universal Image Loader singleton. The constructor fixes the image width
 * and loader options once. getView fills recycled rows through a ViewHolder kept in the view tag.
 * A tap on the image opens a picture browser on the item's small-picture list.
 */
package com.telnovex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telnovex.R;
import com.telnovex.activity.other.ImagePagerActivity;
import com.telnovex.bean.ActivityList;
import com.telnovex.bean.Label;
import com.telnovex.utilt.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class ActivityAdapter extends BaseAdapter {

	private Context context;
	private List<ActivityList> data;
	private FinalBitmap fb ;
	private DisplayImageOptions options;
	/**
	 * Cover width in pixels, computed once from the screen: one third of the display width minus
	 * twice the new_list_margin dimension; for a 1080-pixel screen and a 10-pixel margin it is 360
	 * - 20 = 340.
	 */
	int width;

	public ActivityAdapter(Context context, List<ActivityList> data) {
		super();
		this.context = context;
		this.data = data;
		width = (((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth()
				* 1 / 3 - (int) (context.getResources()
				.getDimension(R.dimen.new_list_margin) * 2));
		fb=FinalBitmap.create(context);
		// Images are cached in memory and on disc, stretched to the exact view size and decoded as
		// RGB_565; the view is cleared before loading so a recycled row does not keep the previous
		// item's picture while the new one arrives.
		options = 
				new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.considerExifParams(true)
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.resetViewBeforeLoading(true).build();

	}

	@Override
	public int getCount() {

		// The list must be non-null, and its size is the row count.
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
		List<Label> label = data.get(position).getLabels();

		// A new row is inflated only when the list has no view to recycle; its child views are
		// looked up once and kept in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pubu_item, null);
			holder = new ViewHolder();
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.activity_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.activity_title);
			holder.time = (TextView) convertView.findViewById(R.id.actvity_time);
			holder.address = (TextView) convertView
					.findViewById(R.id.activity_address);
			holder.wantgo = (TextView) convertView
					.findViewById(R.id.activity_wantgou);
			holder.labels = (LinearLayout) convertView
					.findViewById(R.id.activity_lable);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(data.get(position).getTitle());
		// Start and end are decimal strings; a value that does not parse throws
		// NumberFormatException out of getView.
		long s = Long.parseLong(data.get(position).getTimeStart());

		long e = Long.parseLong(data.get(position).getTimeEnd());
		
		long startEndTime = Util.getTimeDifference(e, s);

		String time = null;
		// True when 1000 times the difference reaches one day's milliseconds, that is, a
		// difference of 86400 or more; for 90000 the quotient is 1, so the end is formatted with
		// the flag true, while for 3600 it is 0 and the end uses false.
		if (1000 * startEndTime / (24 * 3600 * 1000) > 0) {
			time = Util.getworkbyString(data.get(position).getTimeStart(), true)
					+ "至" + Util.getworkbyString(data.get(position).getTimeEnd().toString(), true);

		} else {
			time = Util.getworkbyString(data.get(position).getTimeStart(), true)
					+ "至" + Util.getworkbyString(data.get(position).getTimeEnd().toString(), false);
		}
		holder.time.setText("时间：" + time);
		holder.address.setText("地点：" + data.get(position).getAddress());
		holder.wantgo.setText(data.get(position).getApplyCount() + "个人想去");
		holder.labels.setTag(data.get(position).getId());
		// The chip strip is cleared because a recycled row still holds the previous item's chips.
		holder.labels.removeAllViews();
		
		// Milliseconds elapsed since the end, with the end value treated as seconds; negative
		// while the end is still ahead.
		long currentTime = System.currentTimeMillis() - Long.parseLong(data.get(position).getTimeEnd())*1000;
		// Integer division truncates toward zero, so anything less than a full day past the end,
		// including an end still ahead, gives 0 or less and shows the labels; 1 to 7 whole days
		// shows only the ended chip, and from 8 days on the strip stays empty.
		if(currentTime/(24*3600*1000)<=0){
			if (label != null && label.size() > 0) {
				if (holder.labels.getTag().toString()
						.equals(data.get(position).getId())) {
					for (int j = 0; j < label.size(); j++) {
						TextView itemlabel = new TextView(context);
						getTextViewStyle(itemlabel);
						itemlabel.setTextColor(Color.parseColor("#FFFFFF"));
						// Only the first three labels get a coloured background; later ones keep
						// the plain default.
						switch (j) {
						case 0:
							itemlabel.setBackgroundColor(Color
									.parseColor("#F6D95B"));
							break;
						case 1:
							itemlabel.setBackgroundColor(Color
									.parseColor("#F96058"));
							break;
						case 2:
							itemlabel.setBackgroundColor(Color
									.parseColor("#65ADE8"));
							break;
						default:
							break;
						}
						itemlabel.setText(label.get(j).getName());
						holder.labels.addView(itemlabel);
					}
				}
			}
		}else if(currentTime/(24*3600*1000)<=7){
			TextView itemlabel = new TextView(context);
			getTextViewStyle(itemlabel);
			itemlabel.setBackgroundColor(Color
					.parseColor("#1E90FF"));
			itemlabel.setText("活动已经结束");
			holder.labels.addView(itemlabel);
		}
		
		// Height is 1.6 times the width, so a 340-pixel cover is 544 pixels tall.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				(int) (width * 1.6));
		params.setMargins(16, 16, 0, 0);
		holder.imageview.setLayoutParams(params);
		
		// Only the first small picture is shown; an item with an empty picture list shows none.
		ImageLoader.getInstance().displayImage(data.get(position).getPicUrls_s().isEmpty() ? null : data.get(position).getPicUrls_s().get(0), holder.imageview, options);
		holder.imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, Object> data1 = new HashMap<String, Object>();

				data1.put("urls",
						ActivityAdapter.this.data.get(position).getPicUrls_s());

				// The static image type is set before the browser is started, so the pager reads
				// the list mode.
				ImagePagerActivity.EXTRA_IMAGE_TYPE = "list";
				Util.imageBrowser((Activity) ActivityAdapter.this.context, 0,
						data1);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView imageview;
		public TextView title;
		public TextView time;
		public TextView address;
		public TextView wantgo;
		public LinearLayout labels;

	}

	/**
	 * Shared chip style: wrap-content size with a 12-pixel right gap, 5-pixel padding, text size
	 * 16 and white text.
	 */
	public static void getTextViewStyle(TextView itemlabel) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 12, 00);
		itemlabel.setPadding(5, 5, 5, 5);
		itemlabel.setLayoutParams(params);
		itemlabel.setTextSize(16);
		itemlabel.setTextColor(Color.parseColor("#FFFFFF"));

	}

}
