package com.zenlevan.chat;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 好友列表(全部分组); 发给服务器表示请求最新的好友列表
 */
public class ChatUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<ChatGroup> groups = new ArrayList<ChatGroup>();

	public ArrayList<ChatGroup> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<ChatGroup> groups) {
		this.groups = groups;
	}
}
