/*
 * Key and secret pair typed as a request token; all behaviour comes from TokenPair.
 */
package cn.sybedor.client.model;

public class RequestToken extends TokenPair {

	
	public RequestToken(String key, String secret) {
        super(key, secret);
	}

}
