/*
 * Abstract AlertDialog builder that sets a title, the given message and two buttons when built,
 * leaving subclasses to handle the clicks in doPositive and doback.
 */
package com.telnovex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.telnovex.R;

public abstract class LoginDialog extends AlertDialog.Builder {
	String message;
	Context context;
	Intent intent;
	public LoginDialog(Context context, Intent intent, String message) {
		super(context);
		this.context = context;
		this.intent = intent;
		this.message = message;
		// Runs last, because init reads message.
		init();
	}
	public LoginDialog(Context context, String message) {
		super(context);
		this.context = context;
		this.message = message;
		init();
	}
	private  void init(){
		setTitle("提示");
		setMessage(message);
		// The negative slot, labelled R.string.sub, runs doPositive; the positive slot dismisses
		// the dialog, then runs doback, whose boolean result is ignored.
		setNegativeButton(R.string.sub, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doPositive();
			}
		});
		setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doback();
			}
		});
	}
	protected abstract boolean doback();
	protected abstract void doPositive();
}
