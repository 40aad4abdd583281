/* Stand-in for Tencent XG push's XGPushConfig (a push service that is not rebuilt): nothing to set. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	public static void enableDebug(Context context, boolean debug) {
	}
}
