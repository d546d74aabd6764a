package com.zenlevan.chat;

/**
 * 登录聊天服务器: 发出 username, password; 服务器返回 code (0成功) 和 id (用户id)
 */
public class ChatLogin {
	private String username;
	private String password;
	private int code;
	private int id;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
