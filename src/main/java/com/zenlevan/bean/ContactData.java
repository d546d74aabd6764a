package com.zenlevan.bean;

import java.io.Serializable;

/**
 * 联系人的一个数据行.
 * mimeType为contact.MimeType中的类型码; value为该行各字段组成的json(头像时为图片的Base64);
 * data为比较用的键(Base64), 按类型比较整个value的行为""; del表示该行已被删除.
 */
public class ContactData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Data表中的_id, 只在本机有效
	 */
	private int id = 0;
	private int mimeType = 0;
	private String value = "";
	private String data = "";
	private boolean del = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMimeType() {
		return mimeType;
	}

	public void setMimeType(int mimeType) {
		this.mimeType = mimeType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}
}
