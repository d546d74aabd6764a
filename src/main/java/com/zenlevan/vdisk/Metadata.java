package com.zenlevan.vdisk;

/**
 * 微盘文件列表里的一项：名称和类型，类型"dir"是文件夹，其它是文件(VDiskFileAdapter按它选图标)。
 */
public class Metadata {

	private String name;
	private String type;

	public Metadata(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
