package com.zenlevan.computerfile;

/**
 * 接收方: 类型、版本和名称
 */
public class Receiver {
	private String type;
	private String version;
	private String name;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
