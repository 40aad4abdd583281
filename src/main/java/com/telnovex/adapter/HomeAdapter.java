/*
 * Adapts a list of News_Content to home_news_item rows, filling the title, summary and image for
 * each position. Rows are reused through convertView. Images load through the shared ImageLoader
 * that APP initializes.
 */
package com.telnovex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnovex.R;
import com.telnovex.bean.News_Content;

import java.util.List;

/**
 * News rows of a news column: picture, title and summary.
 */
public class HomeAdapter extends BaseAdapter {
	private final Activity activity;
	/**
	 * Held by reference, not copied, so the count and rows follow the list's current contents.
	 */
	private final List<News_Content> data;

	public HomeAdapter(Activity activity, List<News_Content> data) {
		this.activity = activity;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot, not the news item.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given. A recycled row is refilled below, so every
		// field must be set on every call.
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(R.layout.home_news_item, parent, false);
		News_Content news = data.get(position);
		((TextView) convertView.findViewById(R.id.news_title)).setText(news.getTitle());
		((TextView) convertView.findViewById(R.id.news_summary)).setText(news.getSummary());
		// picUrls is one string, passed straight to the loader as the image URL.
		ImageLoader.getInstance().displayImage(news.getPicUrls(), (ImageView) convertView.findViewById(R.id.news_image));
		return convertView;
	}
}
