/*
 * Receives ShareSDK share results. On success it logs the platform name, action code and result
 * map, then shows a toast. On failure it logs the error message, and on cancellation it does
 * nothing.
 */
package com.telnovex.utilt;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OneKeyShareCallback implements PlatformActionListener {

	/**
	 * Kept so onComplete has a context for its success toast.
	 */
	Context context ;
	
	
	
	
	public OneKeyShareCallback(Context context) {
		super();
		this.context = context;
	}


	@Override
	public void onCancel(Platform arg0, int arg1) {
		// 在此处可执行取消分享的写服务器操作
	}


	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
		// 在此处可执行分享成功的写服务器操作
	    arg0.getName();
	    Log.i("getName", arg0.getName()+"");
	    Log.i("arg1", arg1+"");
	    Log.i("arg2", arg2.toString()+"");
	    Log.i("context", context+"");
	    SendMessage.showToast(context, "分享成功！");
	    
	}


	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		// 在此处可执行分享失败的写服务器操作
		 Log.i("arg2", arg2.getMessage()+"");
	}

}
