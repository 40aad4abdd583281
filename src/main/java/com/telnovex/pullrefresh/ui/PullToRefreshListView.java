package com.telnovex.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView; with scroll load on, scrolling to the last item loads more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView l = getRefreshableView();
		return l.getFirstVisiblePosition() == 0 && (l.getChildCount() == 0 || l.getChildAt(0).getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView l = getRefreshableView();
		return l.getLastVisiblePosition() == l.getCount() - 1
				&& (l.getChildCount() == 0 || l.getChildAt(l.getChildCount() - 1).getBottom() <= l.getHeight());
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isScrollLoadEnabled() && scrollState != SCROLL_STATE_TOUCH_SCROLL
				&& view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1)
			refresh(false);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
