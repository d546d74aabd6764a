package com.zenlevan.android;

import android.app.Application;

import com.zenlevan.tools.AddressUtil;

/**
 * The application: keeps the logged-in account for the screens and threads.
 */
public class REMApplication extends Application {

	private static REMApplication instance = null;

	private String username = null;
	private String password = null;
	private String userId = null;
	private String ipAddress = null;

	public static REMApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** userId is the backend's numeric id as text, or null when logged out. */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** The numeric user id, 0 when logged out. */
	public long getUserId_2() {
		try {
			return Long.parseLong(userId.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The phone's WIFI address, looked up once and kept until clearIPAddress. */
	public String getIPAddress() {
		if (ipAddress == null) {
			ipAddress = AddressUtil.getWifiIPAddress(this);
		}
		return ipAddress;
	}

	public void clearIPAddress() {
		ipAddress = null;
	}
}
