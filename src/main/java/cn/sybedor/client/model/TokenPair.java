package cn.sybedor.client.model;

import java.io.Serializable;

/**
 * key/secret 对：consumer、request token、access token 都是这种形式。
 */
public class TokenPair implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String key;

	public final String secret;

	public TokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
