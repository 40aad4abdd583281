/* Replacement for jfeinstein10's SlidingMenu, written from its callers: a content view above a behind (menu) view on the left; toggle/showContent open and close it, and a sideways swipe does too when the touch mode allows. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View content, behind;
	private int behindWidth, touchMode = TOUCHMODE_FULLSCREEN;
	private boolean showing;
	private float downX, downY;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View v) {
		if (content != null)
			removeView(content);
		content = v;
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		update();
	}

	public void setMenu(View v) {
		if (behind != null)
			removeView(behind);
		behind = v;
		addView(v, 0, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
		update();
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		update();
	}

	/** The menu is always on the left. */
	public void setMode(int mode) {
	}

	/** Opening and closing are instant, so there is no fade to draw. */
	public void setFadeDegree(float degree) {
	}

	/** TOUCHMODE_FULLSCREEN: a swipe right anywhere opens the menu; TOUCHMODE_NONE: only a swipe left while open closes it. */
	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		showing = !showing;
		update();
	}

	public void showContent() {
		showing = false;
		update();
	}

	private void update() {
		if (behind != null) {
			behind.getLayoutParams().width = behindWidth;
			behind.setVisibility(showing ? VISIBLE : INVISIBLE);
			behind.requestLayout();
		}
		if (content != null)
			content.setTranslationX(showing ? behindWidth : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return swiped(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		swiped(e);
		return true;
	}

	private boolean swiped(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && (showing || touchMode == TOUCHMODE_FULLSCREEN)) {
			float dx = e.getX() - downX;
			// Toggles once the swipe passes the touch slop; jfeinstein10's menu follows the
			// finger.
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(e.getY() - downY) && dx > 0 != showing) {
				toggle();
				return true;
			}
		}
		return false;
	}
}
