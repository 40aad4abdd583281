package com.telnovex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home banner's ViewPager; onfing is set by ImagePageChangeListener while the banner is being swiped.
 */
public class MyViewPage extends ViewPager {
	public static boolean onfing;

	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
