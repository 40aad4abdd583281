/* Stand-in for ShareSDK (a share and sign-in service that is not rebuilt): nothing to set up. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
