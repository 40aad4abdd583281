/* Stand-in for Tencent XG push's XGPushManager (a push service that is not rebuilt): registering succeeds with a device token; onActivityStarted hands over, once, the notification tap a test put in clicked. */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {
	/** The device token while registered, else null. */
	public static String token;
	/** The notification the user tapped, set by a test; the next onActivityStarted takes it. */
	public static XGPushClickedResult clicked;

	public static void registerPush(Context context) {
		token = "device-token-" + context.getPackageName();
	}

	public static void registerPush(Context context, XGIOperateCallback callback) {
		registerPush(context);
		callback.onSuccess(token, 0);
	}

	public static void unregisterPush(Context context) {
		token = null;
		clicked = null;
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		XGPushClickedResult r = clicked;
		clicked = null;
		return r;
	}

	public static void onActivityStoped(Activity activity) {
	}
}
