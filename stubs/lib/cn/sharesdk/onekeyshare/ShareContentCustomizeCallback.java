/* Stand-in for ShareSDK's ShareContentCustomizeCallback (a service that is not rebuilt): changes what is shared per platform. */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
