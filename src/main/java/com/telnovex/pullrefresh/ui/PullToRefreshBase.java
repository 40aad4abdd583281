/*
 * Stacks the header, the subclass-created content and the footer vertically, with the content
 * taking the remaining height. A touch move past the system slop, while the subclass reports the
 * content ready, becomes a pull on the header or footer. Half the finger travel, over the layout's
 * size, drives the pull and release text. Releasing past that size calls refresh, which marks the
 * layout REFRESHING and calls the listener. The owner must call onPullDownRefreshComplete or
 * onPullUpRefreshComplete when done, since a refreshing layout refuses new pulls and refreshes.
 */
package com.telnovex.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.telnovex.pullrefresh.ui.ILoadingLayout.State;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A refreshable view between a header (pull down to refresh) and a footer (pull up or scroll to the end to load more).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final LoadingLayout header, footer;
	private final T view;
	private final int slop;
	private OnRefreshListener<T> listener;
	/**
	 * pullLoad gates only the pull-up; pull-down is always available.
	 */
	private boolean pullLoad = true, scrollLoad;
	/**
	 * The layout the current gesture drives, or null when no pull is under way.
	 */
	private LoadingLayout pulling;
	/**
	 * Y of the last ACTION_DOWN; every later distance is measured from it.
	 */
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new LoadingLayout(context, false);
		footer = new LoadingLayout(context, true);
		// Called from this constructor, before subclass field initializers run, so
		// createRefreshableView must not rely on subclass fields.
		view = createRefreshableView(context);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Height 0 with weight 1 gives the content all the height left over by the header and
		// footer.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return view;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoad = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoad = enabled;
	}

	public boolean isScrollLoadEnabled() {
		return scrollLoad;
	}

	/** Last update time, in epoch seconds. */
	public void setOldtime(String time) {
		// time is epoch seconds as text and is multiplied by 1000 for Date; for example "60"
		// becomes 60000 ms. It is formatted in the device's default zone. A non-numeric string
		// throws NumberFormatException.
		header.time = new SimpleDateFormat("MM-dd HH:mm").format(new Date(Long.parseLong(time) * 1000));
	}

	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// After delayMillis, starts the header refresh as if pulled, unless one is already
		// running.
		postDelayed(new Runnable() {
			public void run() {
				refresh(true);
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		header.setState(State.RESET);
	}

	public void onPullUpRefreshComplete() {
		footer.setState(State.RESET);
	}

	/** Starts a refresh (down) or a load of more (up) unless that one is running. */
	void refresh(boolean down) {
		LoadingLayout l = down ? header : footer;
		// Guards against a second load while one runs. The listener is called only on the change
		// into REFRESHING.
		if (l.getState() == State.REFRESHING)
			return;
		l.setState(State.REFRESHING);
		// The listener must be set before any refresh can happen.
		if (down)
			listener.onPullDownToRefresh(this);
		else
			listener.onPullUpToRefresh(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			// Down needs dy above the slop with the content ready at its top. Up needs dy below
			// minus the slop, pullLoad, and the content ready at its end. For example, with a slop
			// of 16, dy 20 picks the header and dy -20 the footer.
			if (dy > slop && isReadyForPullDown())
				pulling = header;
			else if (dy < -slop && pullLoad && isReadyForPullUp())
				pulling = footer;
			// A layout that is already refreshing is not pulled again, so the gesture stays with
			// the content.
			if (pulling != null && pulling.getState() == State.REFRESHING)
				pulling = null;
		}
		// Returning true takes the rest of the gesture from the content, so onTouchEvent receives
		// it.
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// No pull is under way, so the event is not consumed.
		if (pulling == null)
			return false;
		// Half the finger travel, signed so that pulling away from the edge is positive. For
		// example, a 120 px drag down gives 60, which over a 56 px size is past 1 and shows the
		// release text.
		float pulled = (ev.getY() - downY) * (pulling == header ? 1 : -1) / 2;
		if (ev.getAction() == MotionEvent.ACTION_MOVE)
			pulling.onPull(pulled / pulling.getContentSize());
		else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Releasing short of the full size resets the layout instead of refreshing.
			if (pulling.getState() == State.RELEASE_TO_REFRESH)
				refresh(pulling == header);
			else
				pulling.setState(State.RESET);
			// Cleared so the next gesture must pass the intercept checks again.
			pulling = null;
		}
		return true;
	}
}
