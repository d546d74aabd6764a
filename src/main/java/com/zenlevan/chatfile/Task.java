package com.zenlevan.chatfile;

import java.io.Serializable;

/**
 * 一个聊天文件的上传或下载任务(保存在 TaskUploadMgr / TaskDownloadMgr 的文件里)
 * <ul>
 * <li>percent: 0..10000 (10000 = 100%)</li>
 * <li>blocks: 下载时还没收到的块(JSON, 见 BlockMgr), ""表示还没分配</li>
 * <li>time: 任务的时间, 用于清除过期任务</li>
 * </ul>
 */
public class Task implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String fileName;
	private String absoluteFileName;
	private String md5;
	private String appCode;
	private long length;
	private int percent;
	private long time;
	private boolean upload;
	private String blocks = "";

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAbsoluteFileName() {
		return absoluteFileName;
	}

	public void setAbsoluteFileName(String absoluteFileName) {
		this.absoluteFileName = absoluteFileName;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isUpload() {
		return upload;
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}

	public String getBlocks() {
		return blocks;
	}

	public void setBlocks(String blocks) {
		this.blocks = blocks;
	}
}
