package com.zenlevan.chat;

import java.io.Serializable;

/**
 * 一条聊天消息
 * <ul>
 * <li>type: -1 验证消息, 0 好友, 1 自己的设备, 2 群发(只保存在本地)</li>
 * <li>id: 服务器的消息id; sender, receiver: 用户id或设备id, 群发时receiver是id的JSON数组</li>
 * <li>cmt: 客户端创建时间(服务器按它确认); smt: 服务器时间(排序用)</li>
 * <li>read: 0 未读 1 已读; success: 1 发送中 0 已送达</li>
 * <li>content: 内容的JSON数组, 文字 {"type":"1","value":Base64(文字)}, 文件 {"type":"2","value":{...}}</li>
 * </ul>
 */
public class ChatSms implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private int id;
	private String sender;
	private String receiver;
	private long cmt;
	private long smt;
	private int read;
	private int success;
	private String content;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public long getCmt() {
		return cmt;
	}

	public void setCmt(long cmt) {
		this.cmt = cmt;
	}

	public long getSmt() {
		return smt;
	}

	public void setSmt(long smt) {
		this.smt = smt;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
