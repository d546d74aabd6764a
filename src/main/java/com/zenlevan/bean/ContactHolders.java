package com.zenlevan.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 每个用户最后一次同步完成时的联系人快照, 以显示名称为键.
 * version为服务器返回的版本号, 0表示还没有同步过. 以gzip压缩的序列化对象保存.
 */
public class ContactHolders implements Serializable {
	private static final long serialVersionUID = 1L;

	private int version = 0;
	private HashMap<String, Contact> map = new HashMap<String, Contact>();

	public ContactHolders() {
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public HashMap<String, Contact> getMap() {
		return map;
	}
}
