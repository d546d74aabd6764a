package com.zenlevan.transBean;

/**
 * 按账号查找用户
 * Request: account. Reply: code (0 = found), account, nickName (Base64 UTF-8), photo (Base64 image
 * or ""), friendId. The reply goes to what 220 (search screen) and 226 (contacts screen).
 */
public class AddF_FindFriendBean {

	/** 账号 */
	private String account;

	/** 0 找到该用户，其他 没有该用户 */
	private int code;

	/** 昵称，Base64 */
	private String nickName;

	/** 头像，Base64；没有头像时为 "" */
	private String photo = "";

	/** 用户id */
	private String friendId;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
}
