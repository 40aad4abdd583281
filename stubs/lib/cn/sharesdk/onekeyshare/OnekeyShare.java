/* Stand-in for ShareSDK's OnekeyShare (a share service that is not rebuilt): show() keeps what is shared in lastShared and shares it to WeChat, which reports it complete. */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
	/** What the last show() shared, for a test to read; keys title, titleUrl, text, imageUrl, url, site, siteUrl. */
	public static Platform.ShareParams lastShared;

	private final Platform.ShareParams params = new Platform.ShareParams();
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String url) {
		params.put("titleUrl", url);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImageUrl(String url) {
		params.put("imageUrl", url);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String url) {
		params.put("siteUrl", url);
	}

	public void setCallback(PlatformActionListener l) {
		callback = l;
	}

	/**
	 * Shares straight to WeChat; ShareSDK's OnekeyShare first lets the user pick a platform.
	 */
	public void show(Context context) {
		lastShared = params;
		Platform p = new Wechat(context);
		p.setPlatformActionListener(callback);
		p.share(params);
	}
}
