package com.zenlevan.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收文件的任务: 对方发来文件请求后，界面(ResFileActivity)把用户选中的文件名放入results，
 * 再把isres设为true；接收线程每200毫秒查看一次。
 */
public class Task {
	private volatile String taskId;
	private volatile String machineName;
	/**
	 * true表示用户已经应答(接收或拒绝)
	 */
	private volatile boolean isres = false;
	/**
	 * 用户同意接收的文件名(未编码)
	 */
	private final List<String> results = new ArrayList<String>();

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getMachineName() {
		return machineName;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	public boolean isIsres() {
		return isres;
	}

	public void setIsres(boolean isres) {
		this.isres = isres;
	}

	public List<String> getResults() {
		return results;
	}
}
