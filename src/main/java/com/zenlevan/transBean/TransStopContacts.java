package com.zenlevan.transBean;

/**
 * 关闭手机通讯录匹配并删除绑定（或待验证）的号码。Reply code 0 = done (what 241).
 */
public class TransStopContacts {

	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
