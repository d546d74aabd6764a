/*
 * Keeps the list of upload notification entries, with every method synchronized on this object.
 * Entries can be added, removed by id, claimed once confirmed, or looked up by file name.
 */
package com.zenlevan.tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存上传通知的列表
 * 
 */
public class MyNotifications {
	private List<MyNotification> list = new ArrayList<MyNotification>();

	/**
	 * Returns the internal list itself, not a copy. Changes made through the returned list bypass
	 * this object's lock.
	 */
	public synchronized List<MyNotification> getList() {
		return list;
	}

	public synchronized void setList(List<MyNotification> list) {
		this.list = list;
	}

	public synchronized void addMyNotification(MyNotification myNotification) {
		list.add(myNotification);
	}

	/**
	 * Only the first entry with a matching id is removed.
	 */
	public synchronized void removeMyNotification(int notificationId) {
		int nId;
		for (int i = 0; i < list.size(); i++) {
			nId = list.get(i).getNotificationId();
			if (nId == notificationId) {
				list.remove(i);
				break;
			}
		}
	}

	/**
	 * 获取异步上传中,未运行,并且已经经过confirm()确认完成的对象,表示准备进行,和将要开始异步上传的一对数据,否则返回null
	 * 
	 * @return
	 */
	public synchronized MyNotification getNotRunMyNotification() {
		// Returns the first confirmed entry that has not started, in list order. It is marked as
		// running inside the lock, so no two callers can claim the same entry.
		for (int i = 0; i < list.size(); i++) {
			MyNotification myNotification = list.get(i);
			if (myNotification.isConfirm() && !myNotification.isRun()) {
				myNotification.setRun(true);
				return myNotification;
			}
		}
		return null;
	}
	/**
	 * 根据文件名查找到相应的Notification
	 * @param fileName
	 * @return
	 */
	public synchronized MyNotification getMyNotificationByFileName(String fileName){
		for (int i = 0; i < list.size(); i++) {
			MyNotification myNotification = list.get(i);

			// Compares the trimmed names after one-argument URL encoding, ignoring case, and
			// returns the first match.
			if(URLEncoder.encode(myNotification.getFile().getName().trim()).equalsIgnoreCase(
					URLEncoder.encode(fileName.trim())))
				return myNotification;
		}
		return null;
	}

}
