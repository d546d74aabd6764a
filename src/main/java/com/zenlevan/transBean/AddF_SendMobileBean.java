package com.zenlevan.transBean;

import com.zenlevan.bean.AddForContact;

import java.util.ArrayList;

/**
 * 上传手机通讯录号码，匹配已注册的用户
 * Request: countryCode (my own, without "+") and list of {displayName, mobile, contryCode}.
 * Reply: list of {mobile (echoed as sent), username ("" when not registered), friendid} (what 224).
 */
public class AddF_SendMobileBean {

	private String countryCode;

	private ArrayList<AddForContact> list = new ArrayList<AddForContact>();

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public ArrayList<AddForContact> getList() {
		return list;
	}

	public void setList(ArrayList<AddForContact> list) {
		this.list = list;
	}
}
