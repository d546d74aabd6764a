package com.zenlevan.transBean;

/**
 * 查询手机通讯录匹配功能的状态（无请求字段）。
 * Reply (what 236): code 0 on, 2 a number was sent but not verified yet, anything else off;
 * countryCode (without "+") and phone of the bound or pending number.
 */
public class TransCheckOpenContact {

	private int code;

	private String countryCode;

	private String phone;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
