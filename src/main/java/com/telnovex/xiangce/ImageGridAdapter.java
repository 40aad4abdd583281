package com.telnovex.xiangce;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnovex.R;

import java.util.List;

/**
 * The album grid: a tap picks or drops a picture; a pick past maxchoose sends message 0 to the handler instead.
 */
public class ImageGridAdapter extends BaseAdapter {
	/** Pictures that may still be picked. */
	public static int maxchoose = 6;

	public interface TextCallback {
		void onListen(int count, List<String> data);
	}

	private final Context context;
	private final List<ImageItem> items;
	private final Handler handler;
	private final List<String> chosen;
	private int count;
	private TextCallback callback;

	public ImageGridAdapter(Context context, List<ImageItem> items, int count, Handler handler, List<String> chosen) {
		this.context = context;
		this.items = items;
		this.count = count;
		this.handler = handler;
		this.chosen = chosen;
	}

	public void setTextCallback(TextCallback callback) {
		this.callback = callback;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.xiangce_grid_item, parent, false);
		final ImageItem item = items.get(position);
		final View mark = convertView.findViewById(R.id.xiangce_mark);
		ImageView image = (ImageView) convertView.findViewById(R.id.xiangce_image);
		ImageLoader.getInstance().displayImage("file://" + (item.thumbnailPath != null ? item.thumbnailPath : item.imagePath), image);
		mark.setVisibility(chosen.contains(item.imagePath) ? View.VISIBLE : View.GONE);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (chosen.remove(item.imagePath))
					count--;
				else if (count >= maxchoose) {
					handler.sendEmptyMessage(0);
					return;
				} else {
					chosen.add(item.imagePath);
					count++;
				}
				mark.setVisibility(chosen.contains(item.imagePath) ? View.VISIBLE : View.GONE);
				if (callback != null)
					callback.onListen(count, chosen);
			}
		});
		return convertView;
	}
}
