/*
 * Converts a client query to and from JSON for an HTTP exchange tagged with fn "clientquery".
 * build writes username, password, app code and uuid, and parser reads back code, desc and uuid.
 */
package com.zenlevan.chatfile;

import com.zenlevan.tools.JsonTool;

import org.json.JSONObject;

public class HttpJsonBuilder {
	/**
	 * Any other object type, or an exception while building, returns an empty string.
	 */
	public static String build(Object obj) {
		String json = "";

		try {
			if (obj instanceof HttpClientQuery) {
				HttpClientQuery o = (HttpClientQuery) obj;

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("fn", "clientquery");
				jsonObject.put("username", o.getUsername());
				jsonObject.put("password", o.getPassword());
				jsonObject.put("appcode", o.getAppCode());
				jsonObject.put("uuid", o.getUuid());

				json = jsonObject.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	public static Object parser(String data) {
		Object obj = null;

		try {
			JSONObject jsonObject = new JSONObject(data);
			jsonObject = new JSONObject(JsonTool.format(jsonObject.toString(), false));
			String fn = JsonTool.getJsonString(jsonObject, "fn");
			// The fn match is case-sensitive. Any other fn, or any exception along the way, makes
			// the method return null.
			if (fn.equals("clientquery")) {
				obj = new HttpClientQuery();
				HttpClientQuery o = (HttpClientQuery) obj;
				o.setCode(JsonTool.getJsonInteger(jsonObject, "code"));
				o.setDesc(JsonTool.getJsonString(jsonObject, "desc"));
				o.setUuid(JsonTool.getJsonString(jsonObject, "uuid"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}
}
