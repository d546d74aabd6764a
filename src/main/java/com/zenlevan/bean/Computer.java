package com.zenlevan.bean;

import com.zenlevan.tools.JsonTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述 : 用户绑定的电脑, 服务器 /computer/list 返回
 * 如 [{"id":1,"name":"PC-1","macs":"00:11:22:33:44:55","booter":"","online":true}]
 */
public class Computer implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id; // 电脑id
	private String name; // 电脑名称
	private String macs; // MAC地址, 多个时以逗号分隔
	private String booter; // 开机代理
	private boolean online; // 是否在线

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMacs() {
		return macs;
	}

	public void setMacs(String macs) {
		this.macs = macs;
	}

	public String getBooter() {
		return booter;
	}

	public void setBooter(String booter) {
		this.booter = booter;
	}

	public boolean getOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	/**
	 * 解析电脑列表; 空内容或不是JSON数组时返回null
	 */
	public static List<Computer> parseArray(String temp) {
		List<Computer> list = null;
		if (temp == null || temp.trim().equals("")) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(temp.trim());
			list = new ArrayList<Computer>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject child = array.getJSONObject(i);
				Computer computer = new Computer();
				computer.setId(JsonTool.getJsonLong(child, "id"));
				computer.setName(child.isNull("name") ? null : JsonTool.getJsonString(child, "name"));
				computer.setMacs(child.isNull("macs") ? null : JsonTool.getJsonString(child, "macs"));
				computer.setBooter(child.isNull("booter") ? null : JsonTool.getJsonString(child, "booter"));
				computer.setOnline(JsonTool.getJsonBoolean(child, "online"));
				list.add(computer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
}
