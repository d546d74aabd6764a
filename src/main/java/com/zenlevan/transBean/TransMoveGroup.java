package com.zenlevan.transBean;

/**
 * 移动好友到另一个分组。Reply code 0 = moved (what 234).
 */
public class TransMoveGroup {

	private String friendId;

	private String oldGroupId;

	private String newGroupId;

	private int code;

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getOldGroupId() {
		return oldGroupId;
	}

	public void setOldGroupId(String oldGroupId) {
		this.oldGroupId = oldGroupId;
	}

	public String getNewGroupId() {
		return newGroupId;
	}

	public void setNewGroupId(String newGroupId) {
		this.newGroupId = newGroupId;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
