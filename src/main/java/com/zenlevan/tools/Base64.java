package com.zenlevan.tools;

import java.nio.charset.StandardCharsets;

/**
 * Base64编码(标准字母表, 不换行); 文本按UTF-8转换
 */
public class Base64 {

	public static String encodeBytes(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/** 解码, 忽略其中的空白 */
	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}

	public static String encodeString2String(String text) {
		if (text == null) {
			return null;
		}
		return encodeBytes(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeString2String(String text) {
		if (text == null) {
			return null;
		}
		return new String(decode(text), StandardCharsets.UTF_8);
	}
}
