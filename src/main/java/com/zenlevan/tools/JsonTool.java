/*
 * Reads typed values from org.json objects, flattens and re-cases a JSON object, and writes a
 * string map as a JSON object with sorted keys.
 */
package com.zenlevan.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTool {
	// 具体功能将JSON数据解析成String类型
	public static String getJsonString(JSONObject json, String name) {
		// A missing key or a wrong type only prints the stack trace. The getters then return their
		// defaults: "" here, 0 for the int and long getters, false for the boolean getter, and
		// null for the array and object getters.
		String rs = "";
		try {
			rs = json.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		};
		return rs;
	};

	// 具体功能将JSON数据解析成int类型
	public static int getJsonInteger(JSONObject json, String name) {
		int rs = 0;
		try {
			rs = json.getInt(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rs;
	};

	// 具体功能将JSON数据解析成long类型
	public static long getJsonLong(JSONObject json, String name) {
		long rs = 0;
		try {
			rs = json.getLong(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rs;
	};

	// 具体功能将JSON数据解析成boolean类型
	public static boolean getJsonBoolean(JSONObject json, String name) {
		boolean rs = false;
		try {
			rs = json.getBoolean(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rs;
	};

	/**
	 * 格式化json字符串
	 * 
	 * @param json
	 * @param isUpper
	 *            转大写或小写字符串
	 * @return
	 */
	public static String format(String json, boolean isUpper) {
		String rs = json;
		try {
			// If the input cannot be parsed, it is returned unchanged. Values are read with
			// getString, so numbers and nested values become their text form. If two keys only
			// differ by case, only one survives in the map.
			JSONObject jsobj = new JSONObject(json);
			HashMap<String, String> hm = new HashMap<String, String>();
			for (Iterator<String> iter = jsobj.keys(); iter.hasNext();) {
				String key = iter.next();
				try {
					if (isUpper)
						hm.put(key.toUpperCase(), jsobj.getString(key));
					else
						hm.put(key.toLowerCase(), jsobj.getString(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Rebuilding through buildMapToJson sorts the keys, trims the values and drops empty
			// ones.
			rs = buildMapToJson(hm, false);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return rs;
	}

	/**
	 * 解析对象为标准的JSON
	 * 
	 * @param tokens
	 * @param notSpace
	 *            值是否进行Base64编码
	 * @return
	 */
	public static String buildMapToJson(HashMap<String, String> tokens,
			boolean notSpace) {
		// sort key
		ArrayList<String> list = new ArrayList<String>();
		Iterator<?> iter = tokens.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
					.next();
			list.add(entry.getKey());
		}
		// Keys are written in sorted order. For example, a map with b=2 and a=1 becomes
		// {"a":"1","b":"2"}.
		Collections.sort(list);
		StringBuffer queryString = new StringBuffer();
		queryString.append("{");
		for (String key : list) {
			String value = tokens.get(key);
			// Values are trimmed, and null or blank values are skipped entirely, key included.
			if (value == null)
				continue;
			value = value.trim();
			if (!value.equals("")) {
				// The buffer already holds "{", so a length above 1 means a pair has been written
				// and a comma is needed before the next one.
				if (queryString.length() > 1) {
					queryString.append(",");
				}
				queryString.append("\"").append(key).append("\":");
				// When notSpace is true, the trimmed value is passed through
				// Base64.encodeString2String before it is quoted.
				if (notSpace)
					queryString.append("\"").append(Base64.encodeString2String(value)).append("\"");
				else
					queryString.append("\"").append(value).append("\"");
			}
		}
		queryString.append("}");
		String result = queryString.toString();
		return result;
	}

	/** json数据解析出json数组 **/
	public static JSONArray getJsonArray(JSONObject json, String name) {
		JSONArray jsarray = null;
		try {
			jsarray = json.getJSONArray(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsarray;
	};

	/** json数据解析出json对象 **/
	public static JSONObject getJsonObject(JSONObject json, String name) {
		JSONObject jsobj = null;
		try {
			jsobj = json.getJSONObject(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsobj;
	};

}
