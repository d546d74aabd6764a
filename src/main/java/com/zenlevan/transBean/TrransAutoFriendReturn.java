package com.zenlevan.transBean;

/**
 * 接受或拒绝好友请求的返回（对 AddF_AutoFriendBean 的回复），status 0 为成功。
 * Passed on as what 239 (select-group screen) and 240 (accept screen).
 */
public class TrransAutoFriendReturn {

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
