package com.zenlevan.secret;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存密码用的AES加解密, 密文为Base64文本
 */
public class AES {

	private static final byte[] KEY = "zenlevan.android".getBytes(StandardCharsets.UTF_8);
	private static final byte[] IV = "0102030405060708".getBytes(StandardCharsets.UTF_8);

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}

	public static String Encrypt(String text) throws Exception {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return java.util.Base64.getEncoder().encodeToString(encrypted);
	}

	public static String Decrypt(String text) throws Exception {
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(java.util.Base64.getDecoder().decode(text));
		return new String(decrypted, StandardCharsets.UTF_8);
	}
}
