/*
 * A TextView that the owner moves through pull states. onPull maps the pull fraction to pull or
 * release text, and setState sets the state directly. The three active states show text; any other
 * hides the view. The 56 dp minimum height is also the distance a pull must reach to switch to
 * release.
 */
package com.telnovex.pullrefresh.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Header and footer of PullToRefreshBase: one line of state text, plus the last update time in the header.
 */
public class LoadingLayout extends TextView implements ILoadingLayout {
	private final boolean footer;
	private final int size;
	private State state = State.NONE;
	/**
	 * Set by PullToRefreshBase.setOldtime in this package. While it is null, the header shows no
	 * time line.
	 */
	String time;

	public LoadingLayout(Context context, boolean footer) {
		super(context);
		this.footer = footer;
		size = (int) (56 * getResources().getDisplayMetrics().density);
		setMinHeight(size);
		setGravity(Gravity.CENTER);
		setVisibility(GONE);
	}

	public void onPull(float percent) {
		// percent is the pulled distance over the content size: 1 or more means release. For
		// example, 60 px over 56 px.
		setState(percent >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
	}

	public void setState(State state) {
		this.state = state;
		String text = null;
		switch (state) {
		case PULL_TO_REFRESH:
			text = footer ? "上拉加载更多" : "下拉刷新";
			break;
		case RELEASE_TO_REFRESH:
			text = footer ? "松开加载更多" : "松开刷新";
			break;
		case REFRESHING:
			text = "正在加载...";
			break;
		// Any other state, such as NONE or RESET, hides the view; the state field is still
		// updated.
		default:
			setVisibility(GONE);
			return;
		}
		// Only the header appends the time line, and only once a time has been set.
		setText(footer || time == null ? text : text + "\n最后更新：" + time);
		setVisibility(VISIBLE);
	}

	public int getContentSize() {
		return size;
	}

	public State getState() {
		return state;
	}
}
