/* Stand-in for the QQ sign-in SDK's UserInfo (a service that is not rebuilt): the profile of the signed-in account. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfo {
	private final Tencent.Account account;

	public UserInfo(Context context, QQToken token) {
		account = token.account;
	}

	public void getUserInfo(IUiListener listener) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("nickname", account.nickname);
		m.put("gender", account.gender);
		m.put("figureurl_qq_2", account.figureUrl);
		listener.onComplete(new JSONObject(m));
	}
}
