/* Stand-in for the QQ sign-in SDK's QQToken (a service that is not rebuilt): the signed-in account. */
package com.tencent.connect.auth;

import com.tencent.tauth.Tencent;

public class QQToken {
	public final Tencent.Account account;

	public QQToken(Tencent.Account account) {
		this.account = account;
	}
}
