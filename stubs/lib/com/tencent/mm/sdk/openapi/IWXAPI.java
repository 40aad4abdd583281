/* Stand-in for the WeChat SDK's IWXAPI (a service that is not rebuilt). */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
