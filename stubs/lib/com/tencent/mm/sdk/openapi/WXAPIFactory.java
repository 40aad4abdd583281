/* Stand-in for the WeChat SDK's WXAPIFactory (a service that is not rebuilt): WeChat is not installed, so registering fails. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}
		};
	}
}
