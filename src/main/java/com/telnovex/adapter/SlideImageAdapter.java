/*
 * Pages through a fixed list of prebuilt slide views, and makes each one open a screen chosen from
 * the slide entry at the same index. instantiateItem attaches the view and installs its click
 * listener, and destroyItem detaches it. isViewFromObject matches by identity because
 * instantiateItem returns the view itself. The two lists must be index-aligned, since a click on
 * page n reads newsSlideShows entry n. No pager state is saved or restored.
 */
package com.telnovex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.telnovex.R;
import com.telnovex.activity.activity.ActivityInfoSecond;
import com.telnovex.activity.help.HelpToolActivity;
import com.telnovex.activity.news.HomeInfomation;
import com.telnovex.bean.News_slideShow;

import java.util.ArrayList;
import java.util.List;

public class SlideImageAdapter extends PagerAdapter {

	// 界面列表
	private ArrayList<View> imagePageViews;
	private List<News_slideShow> newsSlideShows;
	private String Htitle;
	private Activity activity;

	public SlideImageAdapter(ArrayList<View> imagePageViews, List<News_slideShow> newsSlideShows, Activity activity, String Htitle) {
		this.imagePageViews = imagePageViews;
		this.newsSlideShows = newsSlideShows;
		this.activity = activity;
		this.Htitle = Htitle;
		Log.i("imagePageViews", imagePageViews.size() + "");
	}

	@Override
	public int getCount() {

		return imagePageViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		return arg0 == arg1;
	}

	@Override
	public int getItemPosition(Object object) {

		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		// An index past the end of the view list is caught and logged, so removal of that page is
		// skipped instead of throwing.
		try {
			((ViewPager) arg0).removeView(imagePageViews.get(arg1));
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object instantiateItem(View arg0, final int arg1) {
		Log.i("imagePageViews.size()", imagePageViews.size() + "");
		View view = imagePageViews.get(arg1);
		// The listener is installed again each time the page is instantiated, so it always reads
		// the entry for this position.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("xl", "xl:arrive here." + arg1);

				News_slideShow news_slideShow = newsSlideShows.get(arg1);
				Intent intent = null;
				Bundle bundle = new Bundle();
				// Routing: adType "inApp" with a non-empty column goes to ActivityInfoSecond for
				// the columns Act, Buy and Boot, each with only the id. Any other column goes to
				// HomeInfomation with the id, column, titles, URL and image. "outApp" goes to
				// HelpToolActivity with the URL and title. A null or other type, or "inApp" with
				// an empty column, starts nothing.
				if (news_slideShow.getAdType() != null && news_slideShow.getAdType().equals("inApp") && !news_slideShow.getColumn().equals("")) {
					if (news_slideShow.getColumn().equals("Act")) {
						intent = new Intent(activity, ActivityInfoSecond.class);
						bundle.putString("id", news_slideShow.getId());
					} else if (news_slideShow.getColumn().equals("Buy")) {
						intent = new Intent(activity, ActivityInfoSecond.class);
						bundle.putString("id", news_slideShow.getId());
					} else if (news_slideShow.getColumn().equals("Boot")) {
						intent = new Intent(activity, ActivityInfoSecond.class);
						bundle.putString("id", news_slideShow.getId());
					} else {
						intent = new Intent(activity, HomeInfomation.class);
						bundle.putString("id", news_slideShow.getId());
						bundle.putString("navType", news_slideShow.getColumn());
						bundle.putString("title", news_slideShow.getTitle());
						bundle.putString("Htitle", Htitle);
						bundle.putString("InfoUrl", news_slideShow.getInfoUrl());
						bundle.putString("image", news_slideShow.getSlideImgPath());
						Log.i("title",  news_slideShow.getTitle() + "");
						Log.i("image", news_slideShow.getSlideImgPath() + "");
					}

				} else if (news_slideShow.getAdType() != null && news_slideShow.getAdType().equals("outApp")) {
					intent = new Intent(activity, HelpToolActivity.class);
					bundle.putString("translate", "right");
					bundle.putString("Url", news_slideShow.getInfoUrl());
					bundle.putString("Name", news_slideShow.getTitle());

				}
				// Only a matched route starts a screen. The slide transition is applied through
				// getParent(), so the activity is expected to have a parent activity.
				if (intent != null) {
					intent.putExtras(bundle);
					activity.startActivity(intent);
					activity.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_end);
				}
			}

		});

		((ViewPager) arg0).addView(view);

		// Returns the same view it added to the pager, which is the key isViewFromObject compares.
		return imagePageViews.get(arg1);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {

		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	@Override
	public void finishUpdate(View arg0) {
	}
}
