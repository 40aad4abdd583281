/*
 * Customises a one-key share for each platform. It replaces the share text with the constructor's
 * string, sends the share, and attaches a listener that only logs errors, results and
 * cancellation.
 */
package com.telnovex.utilt;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import java.util.HashMap;

public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

	String text = "";
	
	
	public ShareContentCustomizeDemo(String text) {
		super();
		this.text = text;
	}


	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
	      Log.i("getName", platform.getName()+"");
	      // Overwrites whatever text was prepared for the share, so every platform sends the same
	      // text.
	      paramsToShare.setText(text);
	      platform.share(paramsToShare);
		
		
		platform.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			 Log.i("Throwable",arg2.getMessage()+"");
				
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			 Log.i("onComplete", arg2.toString()+"");
			 // Action code 5 adds one more log line after the result map.
			 if (arg1==5) {
				 Log.i("onComplete", "收藏成功");
			}
				
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				 Log.i("onCancel", "onCancel");
			
				
			}
		});
	
	
	
}
}
