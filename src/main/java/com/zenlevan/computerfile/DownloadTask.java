package com.zenlevan.computerfile;

/**
 * 下载(或上传)任务: 下载管理界面和传输线程共用，传输线程写进度和状态，界面可以把状态设为取消。
 */
public class DownloadTask {
	/**
	 * normal: 进行中; cancel: 用户取消; finish: 完成; failure: 失败
	 */
	public enum Operator {
		normal, cancel, finish, failure
	}

	private volatile String uuid;
	private volatile String fileName;
	private volatile int percent = 0;
	private volatile java.io.File file;
	private volatile boolean upload = false;
	private volatile Operator operator = Operator.normal;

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

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public java.io.File getFile() {
		return file;
	}

	public void setFile(java.io.File file) {
		this.file = file;
	}

	public boolean isUpload() {
		return upload;
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}

	public Operator getOperator() {
		return operator;
	}

	/**
	 * 取消的任务进度记为-1: 下载界面据此不提示网络错误，"清除"时和完成的一起删除
	 */
	public void setOperator(Operator operator) {
		this.operator = operator;
		if (operator == Operator.cancel) {
			this.percent = -1;
		}
	}
}
