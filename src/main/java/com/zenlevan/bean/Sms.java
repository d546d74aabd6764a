package com.zenlevan.bean;

import java.io.Serializable;

/**
 * 一条短信
 */
public class Sms implements Serializable {
	private static final long serialVersionUID = 1L;

	private String address = "";	//对方号码
	private String body = "";		//内容
	private long date = 0;			//时间
	private int type = 0;			//1收件箱 2已发送 ...
	private int read = 0;			//是否已读
	private String displayName = "";//对方在通讯录中的名称

	public Sms() {
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
