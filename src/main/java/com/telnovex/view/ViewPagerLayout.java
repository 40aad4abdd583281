package com.telnovex.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnovex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the home banner's pieces: a page per slide image and a dot per page.
 */
public class ViewPagerLayout {
	private final Activity activity;
	private final List<ImageView> dots;
	private final List<ImageView> images;

	public ViewPagerLayout(Activity activity, List<ImageView> dots, ArrayList<ImageView> images) {
		this.activity = activity;
		this.dots = dots;
		this.images = images;
	}

	public View getSlideImageLayout(int index, String url) {
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(url, image);
		images.add(image);
		return image;
	}

	/** The dot of page index; the first one starts selected. */
	public ImageView getCircleImageLayout(int index) {
		ImageView dot = new ImageView(activity);
		dot.setBackgroundResource(index == 0 ? R.drawable.dot_selected : R.drawable.dot_none);
		dots.add(dot);
		return dot;
	}

	public View getLinearLayout(View view, int width, int height, int marginLeft, int marginRight) {
		LinearLayout layout = new LinearLayout(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.setMargins(marginLeft, 0, marginRight, 0);
		layout.addView(view, params);
		return layout;
	}
}
