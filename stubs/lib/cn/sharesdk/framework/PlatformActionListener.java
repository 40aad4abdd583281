/* Stand-in for ShareSDK's PlatformActionListener (a service that is not rebuilt): how a platform reports a share or sign-in. */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onError(Platform platform, int action, Throwable t);

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onCancel(Platform platform, int action);
}
