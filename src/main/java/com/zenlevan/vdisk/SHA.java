/*
 * Computes an HMAC-SHA256 of a string under a string key, both turned into bytes with the platform
 * default charset, and returns it as lowercase hex.
 */
package com.zenlevan.vdisk;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SHA {

	public final static String KEY_MAC = "HmacSHA256";

	private static byte[] doGetHMACKey(String content, String key) throws Exception {
		SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), KEY_MAC);
		Mac mac = Mac.getInstance(signingKey.getAlgorithm());
		mac.init(signingKey);
		return mac.doFinal(content.getBytes());
	}

	/**
	 * Returns null instead of throwing when anything fails; a 32-byte MAC gives 64 hex characters.
	 */
	public static String getHMACKey(String content, String key) throws Exception {
		String result = null;
		try {
			byte[] byteArray = doGetHMACKey(content, key);
			StringBuffer md5StrBuff = new StringBuffer();
			for (int i = 0; i < byteArray.length; i++) {
				// Emits the high nibble then the low one; the mask of 15 drops the sign bits that
				// >>> brings in for negative bytes, e.g. 0xA3 gives "a3".
				md5StrBuff.append(encodeTable[(byteArray[i] >>> 4) & last4byte]).append(encodeTable[byteArray[i] & last4byte]);
			}
			result = md5StrBuff.toString();
		} catch (Exception e) {
		}
		return result;
	}

	private static final char last4byte = (char) Integer.parseInt("00001111", 2);
	private static final char[] encodeTable = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

}
