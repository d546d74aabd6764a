/*
 * Builds a signed OAuth 1.0 (HMAC-SHA1) GET URL for the download endpoint. getDownloadURL puts all
 * request parameters into a TreeMap so they come out sorted by name. getParameter joins them as
 * name=value pairs, and getSignature signs "GET&encoded URL&encoded parameters" with the key
 * consumer_secret&oauth_secret. The Base64 signature is URL-encoded and added to the same map, and
 * the final query string is built from it. Each call makes a fresh 8-character nonce and a
 * timestamp in seconds.
 */
package com.zenlevan.sybedor;

import cn.sybedor.client.util.Base64Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class KP_Download {
	//请求下载文件URL
	private static final String DOWNLOAD_FILE = System.getProperty("sybedor.content", "http://api-content.dfs.sybedor.cn") + "/1/fileops/download_file";

	//用作oauth_nonce的参数的待选字符串
	private static final String NONCE_SAMPLE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * One SecureRandom instance is shared by every nonce generation.
	 */
	private static final SecureRandom NONCE_RANDOM = new SecureRandom();

	private static String oauth_consumer_key = "YOUR_CONSUMER_KEY";

	private static String consumer_secret = "YOUR_CONSUMER_SECRET";
	//生成的oauth_nonce参数,如tqzUzgNDPloH7VH4
	private static String oauth_nonce = generateNonce(8);
	// 时间戳，如1230203981
	private static String oauth_timestamp = Long.toString(System.currentTimeMillis() / 1000L);

	/**
	 * 根据授权成功之后得到的oauth_token、oauth_token_secret和下载文件的路径，加密得到下载文件的URL，请求下载文件
	 * @param path 下载文件的路径，相对路径，如/a/b/c/my.png
	 * @param oauth_token 授权成功后得到的oauth_token
	 * @param oauth_secret 授权成功后得到的oauth_token_secret
	 * @return 文件的下载路径
	 * @throws UnsupportedEncodingException
	 */
	public static String getDownloadURL(String path, String oauth_token, String oauth_secret) throws UnsupportedEncodingException
	{
		
		String nonce = generateNonce(8);
		String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
		// URLEncoder uses form encoding, which turns spaces into '+'. For example "/a b.png"
		// becomes "%2Fa+b.png" here and "%2Fa%20b.png" after the next step.
		String p = URLEncoder.encode(path,"UTF-8");
		System.out.println("空格处理-----前-----，文件下载路径："+p);
		//解决<空格>的问题，将转义后的“+”替换掉，在URL中使用%20代表空格
		String pathNoBlank = p.replaceAll("\\+", "%20");
		System.out.println("空格处理-----后-----，文件下载路径："+pathNoBlank);
		// TreeMap是自动升序排列的
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("oauth_consumer_key", oauth_consumer_key);
		map.put("oauth_version", "1.0");
		map.put("oauth_token", oauth_token);
		map.put("oauth_nonce", nonce);
		map.put("oauth_signature_method", "HMAC-SHA1");
		map.put("oauth_timestamp", timestamp);
		map.put("root", "sybedor");
		// The path is percent-encoded once already, and getSignature encodes the whole parameter
		// string again. So "%2F" appears as "%252F" in the base string, while the final URL
		// carries "%2F".
		map.put("path", pathNoBlank);
		//顺序：GET&request_url&oauth_consumer_key=******&oauth_nonce=******&oauth_signature_method=HMAC-SHA1&oauth_timestamp=******&oauth_token=******&oauth_version=1.0&path=******&root=******
		String oauth_signature = getSignature(getParameter(map), oauth_secret);
		// The signature is added only after signing, so it never takes part in its own base
		// string. Because "oauth_signature" is a prefix of "oauth_signature_method", the TreeMap
		// places it just before that key in the final URL.
		oauth_signature = URLEncoder.encode(oauth_signature);
		
		//需要注意，URL中不能有 '/'等特殊字符
		map.put("oauth_signature", oauth_signature);
		//URL顺序：request_url?参数按名称升序排列（含oauth_signature）
		String url = DOWNLOAD_FILE + "?" + getParameter(map);
		
		return url;
	}

	
	/**
	 * 根据参数字符串和oauth_secret，得到oauth_signature参数
	 * @param param 将oauth参数（除oauth_signature）和用户参数格式化后的字符串
	 * @return oauth_signature参数
	 */
	private static String getSignature(String param, String oauth_secret) throws UnsupportedEncodingException {
		// HMAC-SHA1(StringToSign, consumer_secret&oauth_secret)
		// StringToSign = "GET&"+ percentEncode(url)+ "&" +percentEncode(param)
		String baseString = URLEncoder.encode(DOWNLOAD_FILE, "UTF-8");
			baseString = "GET" + "&" + baseString;
			baseString = baseString + "&" + URLEncoder.encode(param, "UTF-8");
		System.out.println("源 串："+baseString);

		// 密钥：consumer_secret&oauth_secret
		String key = consumer_secret + "&" + oauth_secret;
		Mac mac = null;

		try {
			mac = Mac.getInstance("HmacSHA1");
			SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
			mac.init(skey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An HMAC-SHA1 result is always 20 bytes, which Base64 turns into 28 characters ending in
		// one '='.
		byte[] data = mac.doFinal(baseString.toString().getBytes());

		return Base64Utility.encode(data);
	}

	/**
	 * 随机生成字符串
	 * @param len 生成字符串的长度
	 * @return 随机生成的字符串
	 */
	private static String generateNonce(int len) {
		
		// Each character is drawn uniformly from the 62 in NONCE_SAMPLE, so a length of 8 gives
		// 62^8 possible nonces.
		int MAX_LEN = NONCE_SAMPLE.length();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < len; i++) {
			
			char temp = NONCE_SAMPLE.charAt(NONCE_RANDOM.nextInt(MAX_LEN));
			System.out.println("******"+i+"="+temp);
			buf.append(temp);
		}
		return buf.toString();
	}

	
	/**
	 * Joins the entries in ascending key order and leaves the values as they are, then cuts the
	 * trailing '&'. An empty map would make substring(0, -1) throw, but the only callers always
	 * pass a filled map.
	 */
	private static String getParameter(TreeMap<String, String> map) {
		
		String param = "";
		
		Set<Map.Entry<String, String>> entrySet = map.entrySet();
		
		Iterator<Map.Entry<String, String>> it = entrySet.iterator();
		
		while (it.hasNext()) {
			Map.Entry<String, String> me = it.next();
			param += me.getKey() + "=" +me.getValue()+ "&";
		}
		return param.substring(0, param.length() - 1);
	}

}
