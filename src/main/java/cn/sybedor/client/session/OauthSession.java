package cn.sybedor.client.session;

/**
 * Adds nothing to Session: both constructors only forward, and the two-argument form fixes the
 * root to Root.APP_FOLDER.
 */
public class OauthSession extends Session {

    /**
     * Initialize a session with the consumer key/secret pair, using
     * {@link Root#APP_FOLDER} as access type
     * 
     * @param consumerKey
     *            {@code consumer_key} that this application uses.
     * @param consumerSecret
     *            {@code consumer_secret} that this application uses.
     */
    public OauthSession(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret, Root.APP_FOLDER);

    }

    /**
     * Initialize a session with the consumer key/secret pair
     * 
     * @param consumerKey
     *            {@code consumer_key} that this application uses.
     * @param consumerSecret
     *            {@code consumer_secret} that this application uses.
     * @param root
     *            Access type (should be one of our supported values in<br/>
     *            {@link Root} )
     */
    public OauthSession(String consumerKey, String consumerSecret,
                        Root root) {
        super(consumerKey, consumerSecret, root);

    }
}
