/* Replacement for afinal's AjaxCallBack, written from its callers: the answer to a FinalHttp request, given on the main thread. */
package net.tsz.afinal.http;

/**
 * Unlike afinal's AjaxCallBack, this stub has no onStart or onLoading hooks.
 */
public abstract class AjaxCallBack<T> {
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
