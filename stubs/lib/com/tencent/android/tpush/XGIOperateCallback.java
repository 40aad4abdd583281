/* Stand-in for Tencent XG push's XGIOperateCallback (a push service that is not rebuilt): the result of a register call. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
