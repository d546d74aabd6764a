package com.zenlevan.transBean;

/**
 * 添加好友分组。groupName is sent Base64 (UTF-8); reply code 0 = added (what 231).
 */
public class TransAddGroup {

	private String groupName;

	private int code;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
