package cn.sybedor.android.sdk.bean;

import java.io.Serializable;

/**
 * 登录或注册成功后得到的授权：access token和它的secret。Util.broadcastAuth把它广播给应用。
 */
public class KPAuth implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;

	private String secret;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
