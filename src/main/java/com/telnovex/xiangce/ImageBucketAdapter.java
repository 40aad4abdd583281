package com.telnovex.xiangce;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnovex.R;

import java.util.List;

/**
 * The album list: first picture, name and picture count of each album.
 */
public class ImageBucketAdapter extends BaseAdapter {
	private final Context context;
	private final List<ImageBucket> buckets;

	public ImageBucketAdapter(Context context, List<ImageBucket> buckets) {
		this.context = context;
		this.buckets = buckets;
	}

	public int getCount() {
		return buckets.size();
	}

	public Object getItem(int position) {
		return buckets.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.xiangce_bucket_item, parent, false);
		ImageBucket bucket = buckets.get(position);
		ImageItem first = bucket.imageList.get(0);
		ImageLoader.getInstance().displayImage("file://" + (first.thumbnailPath != null ? first.thumbnailPath : first.imagePath),
				(ImageView) convertView.findViewById(R.id.xiangce_bucket_image));
		((TextView) convertView.findViewById(R.id.xiangce_bucket_name)).setText(bucket.bucketName + "（" + bucket.imageList.size() + "）");
		return convertView;
	}
}
