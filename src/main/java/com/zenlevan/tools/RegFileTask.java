/*
 * Holds one file task as plain state: the task id, file name and size as text, a result string,
 * the machine name, IP address and port it concerns, and flags for shown, ended, succeeded and
 * belonging to this machine. Identity depends only on the task id, so collections treat two
 * objects with the same id as one task.
 */
package com.zenlevan.tools;

/**
 * 任务的基本信息，目前有: 文件名称 文件大小 是否完成 是否成功
 */
public class RegFileTask {
	private String taskId;
	private String fileName;
	private String fileSize;
	private String result;
	private String machineName;
	private String ipAddress;
	private int port;
	/**
	 * All four flags start false and change only through their setters.
	 */
	private boolean isShow = false;
	private boolean isEnd = false;
	private boolean isOK = false;

	private boolean isMyMachine = false;

	public RegFileTask(String taskId, String macName, String result,
			String name, String size, String ipAddr, int port) {
		this.taskId = taskId;
		this.machineName = macName;
		this.result = result;
		this.fileName = name;
		this.fileSize = size;
		this.ipAddress = ipAddr;
		this.port = port;
	}

	public boolean isMyMachine() {
		return isMyMachine;
	}

	public void setMyMachine(boolean isMyMachine) {
		this.isMyMachine = isMyMachine;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public String getMachineName() {
		return machineName;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	public boolean isEnd() {
		return isEnd;
	}

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	public boolean isOK() {
		return isOK;
	}

	public void setOK(boolean isOK) {
		this.isOK = isOK;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		// Anything that is not a RegFileTask, or either task having a null id, compares unequal;
		// otherwise the ids are compared with String.equals.
		if (o instanceof RegFileTask) {
			RegFileTask other = (RegFileTask) o;
			if (other.getTaskId() == null || this.getTaskId() == null) {
				return false;
			}
			isEquals = other.getTaskId().equals(this.getTaskId());
		}
		return isEquals;
	}

	@Override
	public int hashCode() {
		// Hashes the same id that equals compares, so equal tasks share a hash; a null id hashes
		// to 0.
		return taskId == null ? 0 : taskId.hashCode();
	}
}
