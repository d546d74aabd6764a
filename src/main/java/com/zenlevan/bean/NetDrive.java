package com.zenlevan.bean;

import java.io.Serializable;

/**
 * 网盘选择列表里的一项：图标、名称和种类(1、2、3依NetDriveMgr的顺序，AdapterNetDrive按它选图标)。
 */
public class NetDrive implements Serializable {

	private static final long serialVersionUID = 1L;

	private int img;
	private String name;
	private int type;

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
