/*
 * Forwards each QQ callback as a message to the given handler, so the handling runs on that
 * handler's thread.
 */
package com.telnovex.listener;

import android.content.Context;
import android.os.Handler;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ 接口回调转给 handler：what 0 完成（obj 为应答），1 出错（obj 为 UiError），2 取消
 */
public class BaseUIListener implements IUiListener {
	private Handler handler;
	/**
	 * context is not kept; only the handler is used.
	 */
	public BaseUIListener(Context context, Handler handler) {
		this.handler = handler;
	}
	@Override
	public void onComplete(Object response) {
		handler.obtainMessage(0, response).sendToTarget();
	}
	@Override
	public void onError(UiError e) {
		handler.obtainMessage(1, e).sendToTarget();
	}
	@Override
	public void onCancel() {
		handler.sendEmptyMessage(2);
	}
}
