/*
 * Key and secret pair typed as consumer credentials; all behaviour comes from TokenPair.
 */
package cn.sybedor.client.model;

public class Consumer extends TokenPair
{
    public Consumer(String key, String secret)
    {
        super(key, secret);
    }
}
