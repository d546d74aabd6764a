package com.zenlevan.sybedor;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 只在内存里保存cookie的CookieHandler，KP_Main下载时把它设为进程默认值。
 * 每台主机一张表：Set-Cookie里的name=value按名字覆盖，Max-Age=0或值为空时删除；
 * 请求时把这台主机(及其上级域名)的cookie合成一行Cookie头。进程结束时全部丢失。
 */
public class KP_ListCookieHandler extends CookieHandler {

	/** 主机名(小写) -> (cookie名 -> "name=value") */
	private final Map<String, Map<String, String>> store = new HashMap<String, Map<String, String>>();

	@Override
	public synchronized Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
			throws IOException {
		if (uri == null || requestHeaders == null) {
			throw new IllegalArgumentException("uri和requestHeaders不能为null");
		}
		String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Map<String, String>> e : store.entrySet()) {
			String domain = e.getKey();
			if (host.equals(domain) || host.endsWith("." + domain)) {
				for (String cookie : e.getValue().values()) {
					if (sb.length() > 0) {
						sb.append("; ");
					}
					sb.append(cookie);
				}
			}
		}
		if (sb.length() == 0) {
			return Collections.emptyMap();
		}
		Map<String, List<String>> result = new HashMap<String, List<String>>();
		List<String> list = new ArrayList<String>();
		list.add(sb.toString());
		result.put("Cookie", list);
		return result;
	}

	@Override
	public synchronized void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
		if (uri == null || responseHeaders == null) {
			throw new IllegalArgumentException("uri和responseHeaders不能为null");
		}
		for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
			if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
				continue;
			}
			for (String line : header.getValue()) {
				putCookie(uri, line);
			}
		}
	}

	private void putCookie(URI uri, String line) {
		String[] parts = line.split(";");
		int eq = parts[0].indexOf('=');
		if (eq <= 0) {
			return;
		}
		String name = parts[0].substring(0, eq).trim();
		String value = parts[0].substring(eq + 1).trim();
		String domain = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
		boolean remove = value.length() == 0;
		for (int i = 1; i < parts.length; i++) {
			String attr = parts[i].trim();
			String lower = attr.toLowerCase();
			if (lower.startsWith("domain=")) {
				String d = lower.substring("domain=".length()).trim();
				if (d.startsWith(".")) {
					d = d.substring(1);
				}
				// 只接受本主机或它的上级域名
				if (domain.equals(d) || domain.endsWith("." + d)) {
					domain = d;
				}
			} else if (lower.startsWith("max-age=")) {
				remove |= lower.substring("max-age=".length()).trim().startsWith("0")
						|| lower.substring("max-age=".length()).trim().startsWith("-");
			}
		}
		Map<String, String> cookies = store.get(domain);
		if (remove) {
			if (cookies != null) {
				cookies.remove(name);
				if (cookies.isEmpty()) {
					store.remove(domain);
				}
			}
			return;
		}
		if (cookies == null) {
			cookies = new LinkedHashMap<String, String>();
			store.put(domain, cookies);
		}
		cookies.put(name, name + "=" + value);
	}
}
