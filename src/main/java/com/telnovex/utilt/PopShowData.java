/*
 * Splits a set of items into rows: it adds one empty horizontal LinearLayout per row to a
 * container and returns those rows for the caller to fill.
 */
package com.telnovex.utilt;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PopShowData {
	
	/**
	 * 初始化分块容器
	 * 
	 * 
	 * @param context
	 * @param contents
	 * @param data
	 * @param itemMax
	 *            每行存放最大的数据
	 * @return
	 */

	public static List<LinearLayout> getLayouts(Context context,
			LinearLayout contents, List<Map<String, Object>> data, int itemMax) {
		List<LinearLayout> layouts = new ArrayList<LinearLayout>();

		// Casting before dividing keeps the fraction, so ceil can round up. With 7 items and
		// itemMax 3 the result is 2.33, giving 3 rows, where integer division would give 2. Empty
		// data gives 0 rows.
		double con = (double) data.size() / itemMax; // 需要分多少个容器
		LinearLayout ll;
		LinearLayout.LayoutParams llLayoutParams;
		// 分块容器
		for (int i = 0; i < Math.ceil(con); i++) {
			ll = new LinearLayout(context);
			llLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: 12 on the left and right, none above or below.
			llLayoutParams.setMargins(12, 0, 12, 0);
			ll.setLayoutParams(llLayoutParams);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			layouts.add(ll);
			// Each row is attached to contents as it is made, in the same order as the returned
			// list.
			contents.addView(ll);

		}

		return layouts;

	}
}
