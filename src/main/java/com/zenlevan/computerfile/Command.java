package com.zenlevan.computerfile;

import java.util.HashMap;
import java.util.Map;

/**
 * PC命令: 名称、标识和参数(参数表一开始就可以直接放入)
 */
public class Command {
	private String name;
	private String uuid;
	private Map<String, String> params = new HashMap<String, String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public String getParam(String key) {
		return params.get(key);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
