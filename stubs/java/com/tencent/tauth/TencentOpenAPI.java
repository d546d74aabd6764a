/*
 * Stand-in for the outside QQ sign-in SDK com.tencent.tauth (no registry serves it): a plain
 * sign-in written from how QQLoginHelpler uses it.
 * openid() looks up the account behind an access token that TAuthView issued in this process and
 * answers on the calling thread (QQLoginHelpler calls it from a background task and does network
 * work in the callback).
 */
package com.tencent.tauth;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import java.util.HashMap;
import java.util.Map;

public class TencentOpenAPI {

	/** access token -> {openid, client id} */
	private static final Map<String, String[]> TOKENS = new HashMap<String, String[]>();

	public static void openid(String accessToken, Callback callback) {
		String[] account;
		synchronized (TOKENS) {
			account = accessToken == null ? null : TOKENS.get(accessToken);
		}
		if (account == null) {
			callback.onFail(100016, "access token check failed");
		} else {
			callback.onSuccess(new OpenId(account[0], account[1]));
		}
	}

	static void issue(String accessToken, String openId, String clientId) {
		synchronized (TOKENS) {
			TOKENS.put(accessToken, new String[] { openId, clientId });
		}
	}
}
