package com.zenlevan.transBean;

import com.zenlevan.chat.ChatSms;

import java.util.ArrayList;

/**
 * 好友请求（发给我的）
 * Client to server: params, the answers to requests, a JSON array such as
 * [{"id":5,"friendid":"12","groupid":3,"code":0}] (code 0 accept into groupid, 1 reject).
 * Server to client: list, the pending requests as ChatSms (sender "Command_28", type -1), sent in
 * answer to TransFriendCheckMsg or pushed when a request arrives.
 */
public class AddF_AutoFriendBean {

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
