package com.telnovex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image pager of ImagePagerActivity: a HackyViewPager, which ignores what zoomable image pages can cause in touch handling.
 */
public class ViewPagerFixed extends HackyViewPager {

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
