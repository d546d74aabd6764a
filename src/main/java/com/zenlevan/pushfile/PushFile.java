package com.zenlevan.pushfile;

import com.zenlevan.tools.JsonTool;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器推送给本机下载的一个文件.
 * 服务器(/file/uploadFileList)的应答:
 * {"code":"SUCCESS","params":[{"id":"3","name":"a.jpg","size":1024}]}
 */
public class PushFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String name = "";
	private long size = 0;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	/**
	 * 解析服务器的应答; 格式不对时返回空列表(不会返回null)
	 */
	public static ArrayList<PushFile> parse(String text) {
		ArrayList<PushFile> list = new ArrayList<PushFile>();
		try {
			JSONObject json = new JSONObject(text.trim());
			JSONArray params = json.optJSONArray("params");
			if (params != null) {
				for (int i = 0; i < params.length(); i++) {
					JSONObject item = params.getJSONObject(i);
					PushFile file = new PushFile();
					file.id = JsonTool.getJsonString(item, "id");
					file.name = JsonTool.getJsonString(item, "name");
					file.size = JsonTool.getJsonLong(item, "size");
					list.add(file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
