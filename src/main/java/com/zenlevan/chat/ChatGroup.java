package com.zenlevan.chat;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 好友分组; id为0的分组不显示, 名称"Friends"和"Strangers"显示为本地的名称
 */
public class ChatGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private ArrayList<ChatFriend> list = new ArrayList<ChatFriend>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<ChatFriend> getList() {
		return list;
	}

	public void setList(ArrayList<ChatFriend> list) {
		this.list = list;
	}
}
