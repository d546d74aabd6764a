package cn.sybedor.client.session;

import cn.sybedor.client.model.AccessToken;
import cn.sybedor.client.model.Consumer;

/**
 * 一次登录会话：应用的consumer key/secret、访问范围，以及登录后得到的access token。
 * token为null表示还没有授权。
 */
public class Session {

	public final Consumer consumer;

	public final Root root;

	/** 授权成功后的access token，SybedorAPI的accessToken/xAccessToken/register会设置它 */
	public AccessToken token;

	public Session(String consumerKey, String consumerSecret, Root root) {
		this.consumer = new Consumer(consumerKey, consumerSecret);
		this.root = root;
	}

	/**
	 * 用已保存的oauth_token和oauth_secret恢复授权，例如KPManager.init用偏好里存的值。
	 */
	public void setAuthToken(String token, String secret) {
		this.token = new AccessToken(token, secret);
	}

	public boolean isAuthorized() {
		return token != null;
	}

	public void unAuthorize() {
		token = null;
	}
}
