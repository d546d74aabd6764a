/*
 * Wraps a shared SybedorAPI client to get KPAuth token/secret pairs in three ways: password login,
 * registration with an image verification code, or a QQ access token. Each public method drives
 * the client or posts a form, then copies the key and secret from the client's session into a new
 * KPAuth. Server errors become KPException.parse of the server message, and any other exception
 * becomes a generic net_error. verCode has to run before register, because it stores the
 * verification id that register sends. The QQ path goes through loginByQQ, which posts a signed
 * form and reads back a token, and then through swapToken, which turns that token into an access
 * token.
 */
package cn.sybedor.android.sdk.net;

import android.util.Base64;
import android.util.Log;

import cn.sybedor.android.sdk.KPConstants;
import cn.sybedor.android.sdk.bean.KPAuth;
import cn.sybedor.android.sdk.net.KPException.NetError;
import cn.sybedor.android.sdk.util.HMACSHA1;
import cn.sybedor.client.SybedorAPI;
import cn.sybedor.client.exception.SybedorServerException;
import cn.sybedor.client.session.OauthSession;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class LoginHelper {
    /**
     * One client per session, taken from SybedorAPI.getInstance. Every method reads the resulting
     * token from this client's session after its calls finish.
     */
    private SybedorAPI api;
    /**
     * Starts empty. verCode overwrites it with the id paired to the current verification image,
     * and register sends it with the typed code.
     */
    private String verAuthID = "";

    public LoginHelper(OauthSession session) {
        api = SybedorAPI.getInstance(session);
    }

    /**
     * Posts the QQ token and open id with an HMAC signature to get a Sybedor token, then hands
     * that token to swapToken to get the final key/secret pair.
     */
    public KPAuth loginByQQ(String access_token, String openID) throws KPException {
        String strURL = System.getProperty("sybedor.www", "https://www.sybedor.cn") + "/api.php?ac=oauth&op=tencent&act=mobilegettoken&f=android";
        String values = "access_token=" + access_token + "&openid=" + openID
                + "&clientVersion=1&clientName=SybedorAndroid&deviceId=" + KPConstants.KP_DEVICE_ID;
        // The signature covers this string with its fields in this exact order. doPost sends the
        // map below in HashMap iteration order, so the two orders need not match.
        byte[] hmackey = HMACSHA1.getHmacSHA1(values, "YOUR_HMAC_SIGN_KEY");
        // Base64.DEFAULT ends its output with a line break, and trim removes it before the value
        // is sent as the sign field.
        String transInfo = new String(Base64.encode(hmackey, Base64.DEFAULT)).trim();
        Map<String, String> params = new HashMap<String, String>();
        params.put("sign", transInfo);
        params.put("access_token", access_token);
        params.put("openid", openID);
        params.put("clientName", "SybedorAndroid");
        params.put("clientVersion", "1");
        params.put("deviceId", KPConstants.KP_DEVICE_ID);
        try {
            KPResponse res = doPost(strURL, params);
            String token = res.getValueOrThrowNetException("xLive.token");
            return swapToken(token);
        } catch (SybedorServerException e) {
            e.printStackTrace();
            throw KPException.parse(e.msg);
        } catch (Exception e) {
            throw new KPException(NetError.net_error);
        }
    }

    /**
     * Binds the Sybedor token to a fresh OAuth request token, then exchanges the request token for
     * an access token. The resulting key and secret are read from the session.
     */
    public KPAuth swapToken(String kpToken) throws KPException {
        try {
            String up = "https://www.sybedor.cn/api.php?ac=open&op=authorise&oauth_token=";
            // requestToken returns an authorise URL. Dropping as many characters as the prefix has
            // leaves the token: for prefix + "abc" the result is "abc".
            String temp_oauth_token = api.requestToken().substring(up.length());
            String url = System.getProperty("sybedor.www", "https://www.sybedor.cn") + "/api.php?ac=open&op=qqauthorisecheck";
            Map<String, String> params = new HashMap<String, String>();
            params.put("oauth_token", temp_oauth_token);
            params.put("token", kpToken);
            params.put("isajax", "1");
            // This check post has to come before accessToken, so that the request token is already
            // tied to the token when it is exchanged.
            KPResponse response = doPost(url, params);
            Log.i("KpApi,swapToken:", response.getContentString());
            // accessToken stores the new token in the client's session. That is why the key and
            // secret are read from api.getSession() only after this call.
            api.accessToken();

            KPAuth auth = new KPAuth();
            auth.setToken(api.getSession().token.key);
            auth.setSecret(api.getSession().token.secret);
            return auth;
        } catch (SybedorServerException e) {
            throw KPException.parse(e.msg);
        } catch (Exception e) {
            throw new KPException("QQ登录换快盘授权过程出错", NetError.net_error);
        }
    }

    /**
     * Password login through the client's xAuth-style call. Credentials are read back from the
     * session the call updated.
     */
    public KPAuth xAccessToken(String username, String userpwd) throws KPException {
        try {
            api.xAccessToken(username, userpwd);
            KPAuth auth = new KPAuth();
            auth.setToken(api.getSession().token.key);
            auth.setSecret(api.getSession().token.secret);
            return auth;
        } catch (SybedorServerException e) {
            throw KPException.parse(e.msg);
        } catch (Exception e) {
            throw new KPException(NetError.net_error);
        }
    }

    /**
     * Returns the verification image URL (result[0]) and keeps the matching id (result[1]) for the
     * next register call. Each call replaces the previous id.
     */
    public String verCode() throws KPException {
        try {
            String[] result = api.verificationURL();
            verAuthID = result[1];
            return result[0];
        } catch (SybedorServerException e) {
            throw KPException.parse(e.msg);
        } catch (Exception e) {
            throw new KPException(NetError.net_error);
        }
    }

    /**
     * Registers with the code the user typed and the id saved by the latest verCode call.
     */
    public KPAuth register(String username, String userpwd, String verCode) throws KPException {
        try {
            api.register(username, userpwd, verCode, verAuthID, KPConstants.KP_DEVICE_ID);
            KPAuth auth = new KPAuth();
            auth.setToken(api.getSession().token.key);
            auth.setSecret(api.getSession().token.secret);
            return auth;
        } catch (SybedorServerException e) {
            KPException kpe = KPException.parse(e.msg);
            // The server reports a failed registration the same way as a failed login, so that
            // case is relabelled reg_fail for the caller's message.
            if (kpe.getError() == NetError.login_fail) {
                kpe = new KPException(NetError.reg_fail);
            }
            throw kpe;
        } catch (Exception e) {
            throw new KPException(NetError.net_error);
        }
    }

    /**
     * Sends params as an application/x-www-form-urlencoded POST body and wraps the open connection
     * in a KPResponse, which reads the reply.
     */
    private KPResponse doPost(String url, Map<String, String> params) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");

        StringBuffer sb = new StringBuffer();
        for (Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // A null value is sent as an empty value, e.g. "openid=", instead of the text "null".
            String s = entry.getValue() != null ? entry.getValue() : "";
            // The one-argument URLEncoder.encode uses the platform default charset.
            sb.append(URLEncoder.encode(entry.getKey())).append("=").append(URLEncoder.encode(s));
        }

        // Writing to the output stream opens the connection and sends the request; the body is
        // never buffered elsewhere.
        con.getOutputStream().write(sb.toString().getBytes());
        return new KPResponse(con);
    }
}
