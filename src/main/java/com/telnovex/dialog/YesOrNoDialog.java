/*
 * Abstract builder that shows a yes/no dialog with the app icon once it is constructed; 是 runs the
 * subclass's doPositive and 否 cancels the dialog.
 */
package com.telnovex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telnovex.R;

public abstract class YesOrNoDialog extends AlertDialog.Builder {
	public YesOrNoDialog(Context context, String title, String Message) {
		super(context);
		init(title, Message);
	}
	private void init(String title, String Message) {
		setTitle(title).setIcon(R.drawable.ic_launcher);
		setMessage(Message);
		setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doPositive();
			}
		});
		// The chained show() opens the dialog on each construction, so callers need not call show
		// themselves.
		setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();;
	}
	protected abstract void doPositive();
}
