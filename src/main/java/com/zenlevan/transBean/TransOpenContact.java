package com.zenlevan.transBean;

/**
 * 用短信验证码绑定手机号，开启手机通讯录匹配。
 * Request: coutrycode (sic, without "+"), mobile, verifyCode. Reply (what 238): code 0 bound,
 * 1 or 2 the code was refused.
 */
public class TransOpenContact {

	private String coutrycode;

	private String mobile;

	private String verifyCode;

	private int code;

	public String getCoutrycode() {
		return coutrycode;
	}

	public void setCoutrycode(String coutrycode) {
		this.coutrycode = coutrycode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
