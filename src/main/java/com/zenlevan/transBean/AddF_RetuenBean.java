package com.zenlevan.transBean;

import com.zenlevan.chat.ChatSms;

import java.util.ArrayList;

/**
 * 好友请求的结果（我发出的请求被接受或拒绝）
 * Server to client: list, the answers as ChatSms (sender "Command_29", type -1, receiver "0"
 * accepted / "1" rejected). Client to server: params, the acknowledgement of the stored answers,
 * a JSON array such as [{"id":7,"code":0}].
 */
public class AddF_RetuenBean {

	private String params;

	private ArrayList<ChatSms> list = new ArrayList<ChatSms>();

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public ArrayList<ChatSms> getList() {
		return list;
	}

	public void setList(ArrayList<ChatSms> list) {
		this.list = list;
	}
}
