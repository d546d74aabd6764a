package com.zenlevan.tools;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 最后一个separator之后的部分, 找不到时为"" */
	public static String substringAfterLast(String str, String separator) {
		if (isEmpty(str) || isEmpty(separator)) {
			return "";
		}
		int pos = str.lastIndexOf(separator);
		if (pos < 0 || pos == str.length() - separator.length()) {
			return "";
		}
		return str.substring(pos + separator.length());
	}

	/** 第一个separator(不分大小写)之前的部分, 包括separator本身; 找不到时为"" */
	public static String substringBeforeIncludeSelf(String str, String separator) {
		if (str == null || isEmpty(separator)) {
			return "";
		}
		int pos = str.toLowerCase().indexOf(separator.toLowerCase());
		if (pos < 0) {
			return "";
		}
		return str.substring(0, pos + separator.length());
	}

	public static boolean endsWith(String str, String suffix) {
		if (str == null || suffix == null) {
			return str == null && suffix == null;
		}
		return str.endsWith(suffix);
	}

	public static String trim(String str) {
		return str == null ? null : str.trim();
	}

	/** 转义XML的特殊字符 */
	public static String convertXMLChars(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (char c : str.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
