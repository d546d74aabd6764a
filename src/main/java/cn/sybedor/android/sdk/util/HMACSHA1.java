package cn.sybedor.android.sdk.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1签名：data和key都按UTF-8转成字节，返回20字节的摘要。
 */
public class HMACSHA1 {

	private static final String ALGORITHM = "HmacSHA1";

	public static byte[] getHmacSHA1(String data, String key) {
		try {
			Mac mac = Mac.getInstance(ALGORITHM);
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
			return mac.doFinal(data.getBytes("UTF-8"));
		} catch (Exception e) {
			// HmacSHA1和UTF-8在每个Java平台上都有，走到这里说明运行环境坏了
			throw new IllegalStateException(e);
		}
	}
}
