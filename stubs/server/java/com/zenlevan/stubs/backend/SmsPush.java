/*
 * Stands in for the backend's /sms (UrlBroker.getUrlPushSms, SyncServer.getDevicePushSmsList and
 * replayDevicePushSms): text messages pushed to an account's phone, which the phone fetches
 * (fn=getContent), sends through its SmsManager and acknowledges (fn=sendResult, id). Requests
 * are a form field "data" holding a JSON array; replies are the JSON PushSms.parse reads:
 * [{"fn":..,"code":0,"params":[{"id":..,"phone":..,"content":..}]}] (code 1: bad login).
 * The backend replacement serves it at /sms (handle); until then startAlone() serves it as the
 * backend on 127.0.0.1.
 */
package com.zenlevan.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsPush implements HttpHandler {

	/** The one serving /sms in this run. */
	public static SmsPush box;

	/** (username, MD5 of the password) -> whether it is a good login. */
	private final BiPredicate<String, String> login;
	/** username -> id -> the message waiting for the phone. */
	private final Map<String, Map<String, JSONObject>> waiting = new HashMap<String, Map<String, JSONObject>>();
	/** username -> ids the phone acknowledged. */
	private final Map<String, List<String>> sent = new HashMap<String, List<String>>();
	private int nextId = 1;

	public SmsPush(BiPredicate<String, String> login) {
		this.login = login;
		box = this;
	}

	/** Serves /sms alone as the backend (sets zenlevan.backend) until the backend replacement does. */
	public static void startAlone(BiPredicate<String, String> login) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/sms", new SmsPush(login));
		http.start();
		System.setProperty("zenlevan.backend", "http://127.0.0.1:" + http.getAddress().getPort());
	}

	/** A message the account's user has the phone send to phones (comma separated); its id. */
	public synchronized String push(String username, String phones, String content) throws Exception {
		String id = String.valueOf(nextId++);
		Map<String, JSONObject> box = waiting.get(username);
		if (box == null) {
			box = new LinkedHashMap<String, JSONObject>();
			waiting.put(username, box);
		}
		box.put(id, new JSONObject().put("id", id).put("phone", phones).put("content", content));
		return id;
	}

	/** The ids the account's phone has acknowledged. */
	public synchronized List<String> sent(String username) {
		List<String> ids = sent.get(username);
		return ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
	}

	synchronized String reply(String data) throws Exception {
		JSONArray reply = new JSONArray();
		JSONArray request = new JSONArray(data);
		for (int i = 0; i < request.length(); i++) {
			JSONObject item = request.getJSONObject(i);
			String user = item.optString("username");
			String fn = item.optString("fn");
			JSONArray params = new JSONArray();
			boolean ok = login.test(user, item.optString("password"));
			Map<String, JSONObject> box = waiting.get(user);
			if (ok && box != null && fn.equals("getContent")) {
				for (JSONObject sms : box.values()) {
					params.put(sms);
				}
			} else if (ok && box != null && fn.equals("sendResult")) {
				JSONArray ids = item.optJSONArray("params");
				for (int j = 0; ids != null && j < ids.length(); j++) {
					String id = ids.getJSONObject(j).optString("id");
					if (box.remove(id) != null) {
						if (!sent.containsKey(user)) {
							sent.put(user, new ArrayList<String>());
						}
						sent.get(user).add(id);
					}
				}
			}
			reply.put(new JSONObject().put("fn", fn).put("code", ok ? 0 : 1).put("params", params));
		}
		return reply.toString();
	}

	@Override
	public void handle(HttpExchange exchange) {
		try {
			String data = "[]";
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String field : form.split("&")) {
				if (field.startsWith("data=")) {
					data = URLDecoder.decode(field.substring(5), "UTF-8");
				}
			}
			byte[] body = reply(data).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}
}
