/*
 * Static helpers that send HTTP GET and POST requests with Apache HttpClient. Each call builds its
 * own client, sets a user-agent string made from the app version and device, and shuts the
 * connection manager down in a finally block. The GET helper returns the UTF-8 body only on status
 * 200 and turns every failure into null. The form POSTs return null on a non-200 status but
 * rethrow failures as IOException. A multipart variant uploads fields plus an optional file, and a
 * last helper picks a local IP address.
 */
package com.zenlevan.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.zenlevan.android.REMApplication;
import com.zenlevan.tools.AddressUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
    public static final String TAG = "HttpClientUtil";
    /**
     * Fifteen seconds (15 * 1000 = 15000 ms), used as both connect and socket read timeout by get,
     * the two-argument post and the multipart post.
     */
    public static final int DEFAULT_TIMEOUT = 15 * 1000;

    /**
     * Builds a fixed product token, "/" and the app versionName, followed by "(model; release)".
     * For example, version 2.1 on model X running Android 9 gives ".../2.1 (X; 9)".
     */
    public static String getUserAgent() {
        String version = "UNKNOWN";
        // Any failure looking up package info is ignored, so the version falls back to "UNKNOWN".
        try {
            REMApplication ast = REMApplication.getInstance();
            PackageInfo pi = ast.getPackageManager().getPackageInfo(ast.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
        }
        StringBuffer sb = new StringBuffer();
        sb.append("Shujutong/" + version);
        sb.append(" (");
        sb.append(Build.MODEL + "; ");
        sb.append(Build.VERSION.RELEASE + ")");
        return sb.toString();
    }

    public static String get(String url) throws IOException {
        // Timeouts are set as raw parameter names on a fresh client. The client lives only for
        // this call.
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter("http.useragent", getUserAgent());
        httpClient.getParams().setIntParameter("http.socket.timeout", DEFAULT_TIMEOUT);
        httpClient.getParams().setIntParameter("http.connection.timeout", DEFAULT_TIMEOUT);
        try {
            HttpGet get = new HttpGet(url);
            HttpResponse response = httpClient.execute(get);
            // Only an exact 200 yields a body. Redirect or error statuses fall through to null.
            if ((response != null) && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
                String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                return result;
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // Shutting down releases the per-call connection manager. A failure during
                // shutdown is ignored so it cannot mask the returned value.
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Delegates with DEFAULT_TIMEOUT, through the three-argument overload, to postByHttp.
     */
    public static String post(String url, Map<String, String> params) throws Exception {
        return post(url, params, DEFAULT_TIMEOUT);
    }

    public static String post(String url, Map<String, String> params, int timeoutMillis) throws Exception {
        return postByHttp(url, params, timeoutMillis);
    }

    public static String postByHttp(String url, Map<String, String> params, int timeoutMillis) throws ClientProtocolException, IOException {
        // The timeouts go into the params before the client is built, so timeoutMillis governs
        // both connecting and waiting for data.
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);

        HttpClient httpClient = new DefaultHttpClient(httpParams);
        httpClient.getParams().setParameter("http.useragent", getUserAgent());
        try {
            HttpPost post = new HttpPost(url);
            // With null params the POST is sent with no body entity at all.
            if (params != null) {
                List<NameValuePair> paramList = new ArrayList<NameValuePair>();
                Iterator<String> it = params.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // Entries become form pairs in the map's key-set iteration order and are
                    // URL-encoded as UTF-8; {a=1, b=x y} encodes as "a=1&b=x+y".
                    paramList.add(new BasicNameValuePair(key, params.get(key)));
                }
                post.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
            }
            HttpResponse response = httpClient.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                return result;
            } else {
                return null;
            }
        } catch (Exception ex) {
            // Any failure, from encoding to execution, is rethrown as a bare IOException with no
            // message or cause.
            throw new IOException();
        } finally {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posts through an explicit scheme registry: https on port 443 with the default
     * SSLSocketFactory, plain http on port 80, and a SingleClientConnManager.
     */
    public static String postByHttps(String url, Map<String, String> params, int timeoutMillis) throws Exception {
        SchemeRegistry schemeRegistry = new SchemeRegistry();

        SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("https", factory, 443));
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // This client only serves as a holder for the timeout params that the real client below
        // reuses.
        DefaultHttpClient client1 = new DefaultHttpClient();

        HttpConnectionParams.setConnectionTimeout(client1.getParams(), timeoutMillis);
        HttpConnectionParams.setSoTimeout(client1.getParams(), timeoutMillis);

        SingleClientConnManager mgr = new SingleClientConnManager(client1.getParams(), schemeRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(mgr, client1.getParams());
        httpClient.getParams().setParameter("http.useragent", getUserAgent());

        try {
            HttpPost post = new HttpPost(url);
            if (params != null) {
                List<NameValuePair> paramList = new ArrayList<NameValuePair>();
                Iterator<String> it = params.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    paramList.add(new BasicNameValuePair(key, params.get(key)));
                }
                post.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
            }
            HttpResponse response = httpClient.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                // Echoes the whole response body to standard output before returning it.
                System.out.println("sync-server https result=" + result);
                return result;
            } else {
                return null;
            }
        } catch (Exception ex) {
            // As in postByHttp, the original exception is dropped and a bare IOException is
            // thrown.
            throw new IOException();
        } finally {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends a multipart form with DEFAULT_TIMEOUT. It returns null on non-200 and wraps failures
     * in IOException with the cause kept.
     */
    public static String post(String url, Map<String, String> params, File file) throws ClientProtocolException, IOException {
        String result = null;
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_TIMEOUT);

        HttpClient httpClient = new DefaultHttpClient(httpParams);
        httpClient.getParams().setParameter("http.useragent", getUserAgent());
        try {
            HttpPost post = new HttpPost(url);

            // Browser-compatible mode with a null boundary lets the library generate one. The
            // UTF-8 charset applies to the part headers.
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8));
            if (params != null) {
                for (String key : params.keySet()) {
                    // Each map entry becomes a text part named by its key.
                    multipartEntity.addPart(key, new StringBody(params.get(key)));
                }
            }
            if (file != null) {
                // The file is always sent under the fixed part name "upload". A null file simply
                // sends fields only.
                multipartEntity.addPart("upload", new FileBody(file));
            }
            post.setEntity(multipartEntity);

            HttpResponse response = httpClient.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            }
        } catch (Exception ex) {
            // Unlike the form POSTs, the cause is preserved for the caller.
            throw new IOException(ex);
        } finally {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
        }
        return result;
    }


    /**
     * Returns a local IP address as text, or null when none is found or the lookup fails.
     */
    public static String getAndroidIpAddress(Context context) {
        String andLocalIp = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi enabled the address comes from AddressUtil and the interface scan is skipped
        // entirely.
        if (wifiManager.isWifiEnabled()) {
            andLocalIp = AddressUtil.getWifiIPAddress(context);
        } else {
            Enumeration<NetworkInterface> mEnumeration;
            try {
                mEnumeration = NetworkInterface.getNetworkInterfaces();
                if (mEnumeration != null) {
                    while (mEnumeration.hasMoreElements()) {
                        NetworkInterface intf = mEnumeration.nextElement();
                        if (intf != null) {
                            Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses();
                            if (enumIPAddr != null) {
                                while (enumIPAddr.hasMoreElements()) {
                                    InetAddress inetAddress = enumIPAddr.nextElement();
                                    // The first non-loopback address on any interface wins and is
                                    // returned at once. Interface order decides the result, and it
                                    // may be IPv6.
                                    if (inetAddress != null && !inetAddress.isLoopbackAddress()) {
                                        andLocalIp = inetAddress.getHostAddress();
                                        return andLocalIp;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Lookup errors are logged and the method falls through to return null.
                Log.e("Error", "exception>>>", ex);
            }
        }
        return andLocalIp;
    }
}
