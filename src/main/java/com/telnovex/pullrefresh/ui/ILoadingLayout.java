package com.telnovex.pullrefresh.ui;

public interface ILoadingLayout {

	/**
	 * 加载动画监听
	 * @param percent
	 */
	void onPull(float percent);
	void setState(State state);
	int getContentSize();
	State getState();
	enum State {
		/**
		 * Initialized The View. Also when Pulling still not reached to refresh
		 * or release.
		 */
		NONE,
		RESET,
		/**
		 * 下拉刷新
		 */
		PULL_TO_REFRESH,
		/**
		 * 释放刷新
		 */
		RELEASE_TO_REFRESH,
		
		/**
		 * 刷新中
		 */
		REFRESHING,

		/**
		 * 加载中
		 */
		@Deprecated
		LOADING,

		/**
		 * No More Data
		 * <p/>
		 * There's no more data when at the end of the list when scrolling up or
		 * down.
		 */
		NO_MORE_DATA;
	}
}
