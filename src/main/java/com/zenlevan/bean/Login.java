package com.zenlevan.bean;

/**
 * 同步服务器的账户信息.
 * 请求时带username和password(MD5小写), 应答时带code(0为成功)和desc.
 */
public class Login {
	private String username = "";
	private String password = "";
	private int code = 0;
	private String desc = "";

	public Login() {
	}

	public Login(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
