/* Stand-in for ShareSDK's Platform (a service that is not rebuilt): shares succeed; showUser signs in with the account signedInAccount() gives, or is cancelled without one. */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8, ACTION_SHARE = 9;

	/** What is shared; OnekeyShare keeps the keys title, titleUrl, text, imageUrl, url, site, siteUrl. */
	public static class ShareParams extends HashMap<String, Object> {
		public void setText(String text) {
			put("text", text);
		}
	}

	private PlatformActionListener listener;
	private PlatformDb db;

	public abstract String getName();

	protected abstract PlatformDb signedInAccount();

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public boolean isValid() {
		return db != null;
	}

	public void removeAccount() {
		db = null;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		db = signedInAccount();
		if (listener == null)
			return;
		if (db == null)
			listener.onCancel(this, ACTION_USER_INFOR);
		else
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
	}

	/**
	 * Shares always succeed here; ShareSDK can report an error or cancel.
	 */
	public void share(ShareParams params) {
		if (listener != null)
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}
}
