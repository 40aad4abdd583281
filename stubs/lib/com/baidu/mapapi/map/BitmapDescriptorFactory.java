/* Stand-in for the Baidu map SDK's BitmapDescriptorFactory (a map service that is not rebuilt). */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor();
	}
}
