package com.zenlevan.bean;

import java.io.Serializable;

/**
 * 传送的一个文件: id、文件名(XML编码后的)和大小(字节)
 */
public class File implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private long size;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
