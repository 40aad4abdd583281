package com.telnovex.view;

import android.content.Context;
import android.view.View;

import m.framework.ui.widget.slidingmenu.SlidingMenu;

/**
 * A page of the ShareSDK sliding menu; subclasses build its view in initPage().
 */
public abstract class SlidingMenuPage {
	private final SlidingMenu menu;

	public SlidingMenuPage(SlidingMenu menu) {
		this.menu = menu;
	}

	protected abstract View initPage();

	public Context getContext() {
		return menu.getContext();
	}
}
