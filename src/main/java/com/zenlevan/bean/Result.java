package com.zenlevan.bean;

import com.zenlevan.tools.JsonTool;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 功能描述 : 服务器返回结果, 如 {"code":"SUCCESS","message":"42"}
 * code : SUCCESS, INVALID_CREDENTIALS, NOT_EXISTS_PRINCIPAL, BOUND, DUPLICATE_PRINCIPAL
 * message : 登录成功时为用户id, BOUND时为已绑定的帐号
 */
public class Result implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 解析服务器返回的结果; 空内容或不是JSON时返回null
	 */
	public static Result parse(String temp) {
		Result result = null;
		if (temp == null || temp.trim().equals("")) {
			return result;
		}
		try {
			JSONObject object = new JSONObject(temp.trim());
			result = new Result();
			result.setCode(JsonTool.getJsonString(object, "code"));
			result.setMessage(JsonTool.getJsonString(object, "message"));
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
