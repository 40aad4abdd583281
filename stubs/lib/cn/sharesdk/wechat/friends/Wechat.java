/* Stand-in for ShareSDK's WeChat platform (a service that is not rebuilt): signed in only with the account a test puts in signedInAccount. */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class Wechat extends Platform {
	/** The WeChat account on this device; null (no one signed in) unless a test sets it. */
	public static PlatformDb signedInAccount;

	public Wechat(Context context) {
	}

	@Override
	public String getName() {
		return "Wechat";
	}

	@Override
	protected PlatformDb signedInAccount() {
		return signedInAccount;
	}
}
