/*
 * Key and secret pair typed as an access token; all behaviour comes from TokenPair.
 */
package cn.sybedor.client.model;

/**
 * TOKEN
 */
public class AccessToken extends TokenPair
{
    public AccessToken(String key, String secret)
    {
        super(key, secret);
    }
}
