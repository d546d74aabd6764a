package com.zenlevan.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 联系人: 一个raw contact及其数据行. 同步时只以显示名称作为联系人的键.
 * 保存在ContactHolders中, 随快照一起经ObjectOutputStream写入文件, 所以可序列化.
 */
public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * raw_contact的_id, 只在本机有效
	 */
	private int id = 0;
	/**
	 * 显示名称(姓+中间名+名), 不会为null
	 */
	private String displayName = "";
	/**
	 * 数据行列表(电话, 邮件, 头像...)
	 */
	private ArrayList<ContactData> dataList = new ArrayList<ContactData>();

	public Contact() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public ArrayList<ContactData> getDataList() {
		return dataList;
	}
}
