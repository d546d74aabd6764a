package com.zenlevan.bean;

import java.io.Serializable;

/**
 * 手机通讯录里的一个手机号码，以及服务器匹配出的用户。
 * displayName, mobile and contryCode (sic, the number's country code) come from the phone;
 * username ("" or null = not registered) and friendid come back from the server.
 */
public class AddForContact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String displayName;

	private String mobile;

	private String contryCode;

	private String username;

	private String friendid;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getContryCode() {
		return contryCode;
	}

	public void setContryCode(String contryCode) {
		this.contryCode = contryCode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}
}
