package com.zenlevan.computerfile;

/**
 * 电脑上的一个文件: 名称、完整路径、快捷方式(.lnk)的目标和长度(字节)
 */
public class File {
	private String name;
	private String path;
	private String target;
	private long length;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
}
