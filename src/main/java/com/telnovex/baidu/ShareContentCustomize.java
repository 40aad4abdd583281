/*
 * Replaces the share text with a fixed string when the target platform's name is Twitter; every
 * other platform keeps its parameters unchanged.
 */
package com.telnovex.baidu;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

/** 自定义分享回调，改写Twitter分享的文本 */
public class ShareContentCustomize implements ShareContentCustomizeCallback {
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// 改写twitter分享内容中的text字段
		if ("Twitter".equals(platform.getName())) {
			String text = "c测试一下";
			paramsToShare.setText(text);
		}
	}
}
