/*
 * Fills a sliding menu with one untitled group holding five placeholder items, with ids 0 to 4 and
 * bodies "item0" to "item4". Both group titles and items are drawn as plain TextViews built on the
 * menu's context.
 */
package com.telnovex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import m.framework.ui.widget.slidingmenu.MenuAdapter;
import m.framework.ui.widget.slidingmenu.SlidingMenu;
import m.framework.ui.widget.slidingmenu.SlidingMenuItem;

public class MainAdapter extends MenuAdapter {

	private SlidingMenu menu;
	private SlidingMenuItem curItem;
	
	public MainAdapter(SlidingMenu menu) {
		super(menu);
		this.menu = menu;
		initdata();
	}

	@Override
	public View getGroupView(int position, ViewGroup parent) {
		TextView tvTitle = new TextView(menu.getContext());
		tvTitle.setText(this.getTitle(position));
		return tvTitle;
	}

	@Override
	public View getItemView(SlidingMenuItem item, ViewGroup parent) {
		TextView tvItem = new TextView(menu.getContext());
		tvItem.setText(String.valueOf(item.body));
		return tvItem;
	}

	/**
	 * Called from the constructor after super(menu), so the menu has its entries before any view
	 * is requested.
	 */
	private void initdata() {
		setGroup(0, "");
		for (int i = 0; i < 5; i++) {
			SlidingMenuItem item = new SlidingMenuItem();
			item.id = i;
			item.body = "item" + i;
			setItem(0, item);
		}
	}
}
