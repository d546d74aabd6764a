package com.zenlevan.chat;

/**
 * 最近联系人(一个对话): 类型, 对方id, 最后一条消息的时间
 */
public class ChatTalk {
	private int type;
	private String id;
	private long smt;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getSmt() {
		return smt;
	}

	public void setSmt(long smt) {
		this.smt = smt;
	}
}
