package com.zenlevan.tools;

import android.app.Notification;

import java.io.File;

/**
 * 一个发送中的文件和它的进度通知。confirm: 对方已同意接收; run: 已经开始发送。
 */
public class MyNotification {
	private volatile int notificationId;
	private volatile Notification notification;
	private volatile File file;
	private volatile boolean confirm = false;
	private volatile boolean run = false;

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	public boolean isRun() {
		return run;
	}

	public void setRun(boolean run) {
		this.run = run;
	}
}
