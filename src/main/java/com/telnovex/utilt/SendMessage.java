package com.telnovex.utilt;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class SendMessage {
	public static void sendMessage(Context context, String message) {
		showToast(context, message);
	}
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
