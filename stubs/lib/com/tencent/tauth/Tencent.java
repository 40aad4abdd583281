/* Stand-in for the QQ sign-in SDK's Tencent (a service that is not rebuilt): login signs in the QQ account a test put in signedInAccount, or is cancelled without one. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Tencent {
	/** A QQ account: what login and UserInfo report. gender as QQ gives it: "男" or "女". */
	public static class Account {
		public final String openId, accessToken, nickname, gender, figureUrl;

		public Account(String openId, String accessToken, String nickname, String gender, String figureUrl) {
			this.openId = openId;
			this.accessToken = accessToken;
			this.nickname = nickname;
			this.gender = gender;
			this.figureUrl = figureUrl;
		}
	}

	/** The account signed in to QQ on this device; null (no one) unless a test sets it. */
	public static Account signedInAccount;

	private static Tencent instance;
	private Context app;
	private Account session;

	/** One instance per app process (Application), so the session lasts until logout or the app ends. */
	public static Tencent createInstance(String appId, Context context) {
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new Tencent();
			instance.app = context.getApplicationContext();
		}
		return instance;
	}

	public boolean isSessionValid() {
		return session != null;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		session = signedInAccount;
		if (session == null) {
			listener.onCancel();
			return;
		}
		Map<String, String> m = new HashMap<String, String>();
		m.put("openid", session.openId);
		m.put("access_token", session.accessToken);
		listener.onComplete(new JSONObject(m));
	}

	public QQToken getQQToken() {
		return new QQToken(session);
	}

	public void logout(Context context) {
		session = null;
	}

	/**
	 * Empty since login answers at once here; in the QQ SDK this call delivers the login result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
