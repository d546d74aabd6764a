package com.zenlevan.transBean;

/**
 * 修改分组名。groupName is sent Base64 (UTF-8); reply code 0 = renamed (what 232).
 */
public class TransUpdateGroup {

	private String groupId;

	private String groupName;

	private int code;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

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
