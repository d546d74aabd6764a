package cn.sybedor.android.sdk;

import cn.sybedor.android.sdk.net.KPOpenAPI;
import cn.sybedor.android.sdk.net.LoginHelper;
import cn.sybedor.client.session.OauthSession;

/**
 * <p>
 * 至于如何使用，请看LoginHelper和KPOpenAPI的文档重心。
 * </p>
 * @see LoginHelper
 * @see KPOpenAPI
 */
public class KPManager {
	
	private static OauthSession session;
	private static LoginHelper loginHelper;
	private static KPOpenAPI openAPI;
	
	// deny construct
	private KPManager(){}
	
	/**
	 * Replaces the session and both helpers; objects fetched before a later init keep the old
	 * session.
	 */
	public static void init(String key, String secret){
		session = new OauthSession(key, secret);
		loginHelper = new LoginHelper(session);
		openAPI = new KPOpenAPI(session);
	}
	
	public static void init(String consumer_key, String consumer_secret,
			String oauth_token, String oauth_secret) {
		// Sets the token on the session just created, which both helpers already share.
		init(consumer_key, consumer_secret);
		session.setAuthToken(oauth_token, oauth_secret);
	}
	
	public static LoginHelper getLoginHelper(){
		// Before any init, session is still null and the helper is built with it.
		return loginHelper == null ? loginHelper = new LoginHelper(session) : loginHelper;
	}
	
	public static KPOpenAPI getOpenAPI(){
		return openAPI == null ? openAPI = new KPOpenAPI(session) : openAPI;
	}
	
}
