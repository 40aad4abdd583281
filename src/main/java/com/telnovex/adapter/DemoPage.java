/*
 * A sliding-menu page whose content is the activity_dudu layout, inflated without a parent each
 * time initPage runs.
 */
package com.telnovex.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.telnovex.R;
import com.telnovex.view.SlidingMenuPage;

import m.framework.ui.widget.slidingmenu.SlidingMenu;

public class DemoPage extends SlidingMenuPage {
	
	public DemoPage(SlidingMenu sm) {
		super(sm);
	}
	
	@Override
	protected View initPage() {
		return LayoutInflater.from(getContext()).inflate(R.layout.activity_dudu,
				null);
	}
	
}
