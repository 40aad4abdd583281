/*
 * A builder for a list dialog whose item taps call the subclass's doItems with the tapped index.
 * It can also add a confirm button that calls doPositive. Subclasses implement both methods.
 * showview is a separate static helper that builds a progress dialog.
 */
package com.telnovex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 选项对话框（点选项调用 doItems），以及 showview 的加载中对话框
 */
public abstract class DefaultDialog extends AlertDialog.Builder {
	/**
	 * @param positive 是否带“确定”按钮（调用 doPositive）
	 */
	public DefaultDialog(Context context, String[] items, boolean positive) {
		super(context);
		setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items, 0 for the first entry.
				doItems(which);
			}
		});
		// Without the button, doPositive is never reached but still has to be implemented.
		if (positive) {
			setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doPositive();
				}
			});
		}
	}
	/**
	 * 加载中对话框，由调用者 show/dismiss
	 */
	public static Dialog showview(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("请稍候...");
		// Taps outside do not close it; the back key still can.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	protected abstract void doPositive();
	protected abstract void doItems(int which);
}
