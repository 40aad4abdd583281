package com.telnovex.listener;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovex.R;
import com.telnovex.bean.News_slideShow;
import com.telnovex.view.MyViewPage;

import java.util.List;

public class ImagePageChangeListener implements ViewPager.OnPageChangeListener{
	int pageIndex;
	private List<News_slideShow> Data;
	private List<ImageView> imageCircleViews;// 滑动图片上面的指示圆点
	TextView tvSlideTitle;// 图片上方文字
	/**
	 * This field is never read.
	 */
	int PageScrollStateChanged = 0;

	public ImagePageChangeListener(int pageIndex, TextView tvSlideTitle,
			List<News_slideShow> Data, List<ImageView> imageCircleViews) {
		super();
		this.pageIndex = pageIndex;
		this.tvSlideTitle = tvSlideTitle;
		this.Data = Data;
		this.imageCircleViews = imageCircleViews;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// State 1 is a drag and 2 is settling; they set and clear the shared static
		// MyViewPage.onfing.
		if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
			MyViewPage.onfing = true;
		} 
		if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
			MyViewPage.onfing = false;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Every scroll callback sets the flag while the page is between two pages and clears it
		// once the page rests (offset 0), also after a settle or a page change made in code.
		MyViewPage.onfing = arg1 != 0;
	}

	@Override
	public void onPageSelected(int index) {
		Log.i("onPageSelected","onPageSelected");
		// The index is taken modulo the dot count, so the pager may have more pages than dots;
		// with 3 dots, page 7 selects dot 1. With one dot or none it is 0, and an empty Data list
		// then throws on get.
		if (imageCircleViews.size() > 1) {
			pageIndex = index % imageCircleViews.size();
		} else {
			pageIndex = 0;
		}
		tvSlideTitle.setText(Data.get(pageIndex).getTitle());
		// Every dot is first marked selected, then every dot except pageIndex is reset to none.
		for (int i = 0; i < imageCircleViews.size(); i++) {
			imageCircleViews.get(i).setBackgroundResource(
					R.drawable.dot_selected);
			if (pageIndex != i) {
				imageCircleViews.get(i)
						.setBackgroundResource(R.drawable.dot_none);
			}
		}
	}
	
}
