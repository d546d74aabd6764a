package com.zenlevan.transBean;

/**
 * 删除好友。Reply code 0 = deleted (what 235); the client then asks for its friend list again.
 */
public class TransDeleteFriend {

	private String friendid;

	private String groupid;

	private int code;

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
