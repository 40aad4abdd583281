/* Replacement for the app's SlidingTabActivity (a TabActivity form of jfeinstein10's SlidingActivity), written from its callers: the window holds a SlidingMenu with the content above the behind view. */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.TabActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingTabActivity extends TabActivity {
	private SlidingMenu menu;

	public SlidingMenu getSlidingMenu() {
		if (menu == null)
			menu = new SlidingMenu(this);
		return menu;
	}

	/** The layout goes into the SlidingMenu, which becomes the window's content; TabActivity then finds its tabhost in it. */
	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(getLayoutInflater().inflate(layoutResID, null));
		super.setContentView(menu);
	}

	public void setBehindContentView(View v) {
		getSlidingMenu().setMenu(v);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
