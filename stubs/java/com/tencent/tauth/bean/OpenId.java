/*
 * Stand-in for the outside QQ sign-in SDK com.tencent.tauth (no registry serves it): a plain
 * sign-in written from how QQLoginHelpler uses it.
 * The account id that TencentOpenAPI.openid finds for an access token.
 */
package com.tencent.tauth.bean;

public class OpenId {

	private final String openId;
	private final String clientId;

	public OpenId(String openId, String clientId) {
		this.openId = openId;
		this.clientId = clientId;
	}

	public String getOpenId() {
		return openId;
	}

	public String getClientId() {
		return clientId;
	}
}
