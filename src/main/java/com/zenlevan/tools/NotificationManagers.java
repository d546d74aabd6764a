/*
 * Keeps one shared instance that hands out increasing notification ids and tracks MyNotification
 * objects in a list, counting those whose isRun() is true or finding one where it is false. Most
 * methods that touch the list or the counter are synchronized on that single instance, so threads
 * share one id sequence.
 */
package com.zenlevan.tools;

import java.util.ArrayList;
import java.util.List;

public class NotificationManagers {

	private static final NotificationManagers notificationIDManager = new NotificationManagers();

	/**
	 * Static and shared; getTaskNotifications returns this same list rather than a copy.
	 */
	private static List<MyNotification> taskNotifications = new ArrayList<MyNotification>();
	/**
	 * 通知ID
	 */
	private int notificationId = 1;
	
	/**
	 * 构造方法
	 */
	private NotificationManagers() {
		
	}
	
	/**
	 * 获取正在活动的通知的数量
	 * @return
	 */
	public synchronized int getActivateTaskNum() {
		int num = 0;
		for(MyNotification notification : taskNotifications) {
			if(notification.isRun()) {
				num++;
			}
		}
		return num;
	}
	
	/**
	 * 获取一个状态不是正在执行的通知
	 * @return 通知
	 */
	public synchronized MyNotification getNoAciviteNotification() {
		for(MyNotification notification : taskNotifications) {
			if(!notification.isRun()) {
				return notification;
			}
		}
		return null;
	}
	
	/**
	 * @return the taskNotifications
	 */
	public List<MyNotification> getTaskNotifications() {
		return taskNotifications;
	}

	/**
	 * @return the notificationidmanager
	 */
	public NotificationManagers getNotificationidmanager() {
		return notificationIDManager;
	}
	
	/**
	 * @param notificationId the notificationId to set
	 */
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	/**
	 * 获取该类的实例
	 * @return
	 */
	public static NotificationManagers getInstance() {
		return notificationIDManager;
	}
	
	/**
	 * 获取一个通知ID
	 */
	public synchronized int getNotificationId() {
		// Returns the current value and then increments it: from the start value of 1, calls yield
		// 1, 2, 3, and setNotificationId sets where the sequence continues.
		return notificationId++;
	}

	/**
	 * 添加通知
	 * @param myNotification
	 */
	public synchronized void addMyNotification(MyNotification myNotification) {
		taskNotifications.add(myNotification);
	}

	/**
	 * 删除 一个通知
	 * @param noteid
	 */
	public synchronized void removeMyNotification(int noteid) {
		
		// Removes only the first notification with a matching id and then stops; if nothing
		// matches, the list is unchanged.
		for (int i = 0; i < taskNotifications.size(); i++) {
			MyNotification notification = taskNotifications.get(i);
			if (notification.getNotificationId() == noteid) {
				taskNotifications.remove(i);
				break;
			}
		}
	}
}
