package com.zenlevan.transBean;

/**
 * 获取短信验证码：服务器向 +countrycode mobile 发送验证码短信。Reply code 0 = sent (what 237).
 */
public class TransGetSMSCode {

	/** 国家码，不带 "+" */
	private String countrycode;

	private String mobile;

	private int code;

	public String getCountrycode() {
		return countrycode;
	}

	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
