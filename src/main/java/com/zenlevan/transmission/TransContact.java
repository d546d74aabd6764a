package com.zenlevan.transmission;

import com.zenlevan.bean.Contact;

import java.util.ArrayList;

/**
 * 通讯录传输类.
 * method: 1 双向同步. verion: 请求时为本机快照的版本号(0为第一次同步), 应答时为服务器的新版本号.
 * result: 应答时为服务器上的联系人数. deviceId: 本机的IMEI.
 * list: 请求时为本机的变化, 应答时为本机没有的变化(del表示删除).
 */
public class TransContact {
	private int method = 0;
	private int verion = 0;
	private int result = 0;
	private String deviceId = null;
	private ArrayList<Contact> list = new ArrayList<Contact>();

	public TransContact() {
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public int getVerion() {
		return verion;
	}

	public void setVerion(int verion) {
		this.verion = verion;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public ArrayList<Contact> getList() {
		return list;
	}

	public void setList(ArrayList<Contact> list) {
		this.list = list;
	}
}
