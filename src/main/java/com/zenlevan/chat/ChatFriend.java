package com.zenlevan.chat;

import java.io.Serializable;

/**
 * 好友或自己的设备
 * <ul>
 * <li>type: 0 好友, 1 自己的设备; groupid: 所在分组, 0 不显示</li>
 * <li>name, icon: 好友的名称和头像; devicename, devicetype (pc, ipad, iphone, android, web): 设备</li>
 * <li>mt: 资料的修改时间</li>
 * </ul>
 */
public class ChatFriend implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private int type;
	private int groupid;
	private String name;
	private byte[] icon;
	private boolean online;
	private String devicename;
	private String devicetype;
	private long mt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getIcon() {
		return icon;
	}

	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	public long getMt() {
		return mt;
	}

	public void setMt(long mt) {
		this.mt = mt;
	}
}
