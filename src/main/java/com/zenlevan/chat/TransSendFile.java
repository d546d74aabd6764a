package com.zenlevan.chat;

/**
 * 要发送的一个文件: 名称, 长度, MD5; 服务器分配uuid
 */
public class TransSendFile {
	private String fileName;
	private long length;
	private String md5;
	private String uuid;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
