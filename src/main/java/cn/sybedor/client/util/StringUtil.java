/*
 * Extracts values from JSON text by a dotted key path, and reads whole streams into strings.
 * getObjectFromJson parses with JSONReader and walks nested maps one key segment at a time. It can
 * turn the result into beans through BeanUtils.mapToBean. getStringFromJson returns the toString()
 * of that result.
 */
package cn.sybedor.client.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StringUtil {

	/**
	 * 
	 * @note 从json中获取值
	 * @param key
	 * @param json
	 * @return
	 */
	public static String getStringFromJson(String key, String json) {
		return getObjectFromJson(key, json, null).toString();
	}

	/**
	 * 
	 * @note 从JSON中获取值
	 * @param key
	 * @param json
	 * @param ncl
	 * @return 仅针对支持的类对参数类型进行匹配,默认为MAP
	 */
	public static Object getObjectFromJson(String key, String json, Class<?> ncl) {

		// Null or empty JSON yields the empty string, not null.
		if (json == null || json.length() == 0)
			return "";
		Object obj = null;
		try {
			JSONReader json_Reader = new JSONReader();
			Object data = json_Reader.read(json);
			// Example: key "user.name" reads data.get("user"), then .get("name"); an empty key
			// skips the loop and returns the whole parsed document.
			String[] keys = key.split("\\.");
			for (int i = 0; i < keys.length && key.length() != 0; i++) {

				// A non-map on the path, including the null from a missing intermediate key, ends
				// the lookup with null.
				if (data instanceof Map) {
					data = ((Map<?, ?>) data).get(keys[i]);
				} else {
					return null;
				}
			}
			if(ncl != null){
				if(data instanceof Map){
					return BeanUtils.mapToBean((Map)data,ncl);
				}
				else if (data instanceof List){
					// Each map element is converted to ncl; other elements are kept as they are.
					List<?> list_data = (List<?>)data;
					List<Object> list = new ArrayList<Object>();
					obj = list;
					for(int i=0;i<list_data.size();i++){
						if(list_data.get(i) instanceof Map){
							list.add(BeanUtils.mapToBean((Map)list_data.get(i),ncl));
						}else{
							list.add(list_data.get(i));
						}
					}
					return obj;
				}
			}
			obj = data;
		} catch (Exception e) {
			// Parse and conversion errors are printed and reported as null.
			e.printStackTrace();
			return null;
		}
		return obj;

	}

	public static String getStringFromStream(InputStream in) {
		String res = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "utf-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line gets '\n' appended, the last one included, so "a\nb" comes back as
				// "a\nb\n"; the stream is not closed here.
				res += line + '\n';
			}
		} catch (IOException e) {

			// On a read failure the text read so far is returned.
			e.printStackTrace();
		}
		return res;
	}
	
	
}
