package com.zenlevan.transBean;

/**
 * 发送加好友请求
 * Request: friendId, groupId (the group of mine the friend goes into once accepted) and the
 * verification text as typed (plain text; the server Base64-encodes it into the "Command_28"
 * message it passes on). Reply: code 0 sent, 1 already a friend, 2 already requested (what 225).
 */
public class AddF_SendMsgBean {

	private String friendId;

	private String groupId;

	/** 验证信息 */
	private String verification;

	private int code;

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getVerification() {
		return verification;
	}

	public void setVerification(String verification) {
		this.verification = verification;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
