package com.zenlevan.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 协议命令: REQUEST(请求发送文件)、RESPONSE(应答)、device(设备同步/心跳)、PHONEBOOK(发送联系人)
 */
public class Command implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String sessionId; // 会话id，应答时原样带回
	private String port; // 数据通道端口
	private String agree; // 1:同意 0:拒绝
	private String reason; // 拒绝原因
	private String account; // 发送方的用户名
	private String note; // 联系人的备注(已编码)
	private String deveiceName; // 发送方的设备名称
	private Device device;
	private Files files;
	private ArrayList<Contact> phoneBookList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getAgree() {
		return agree;
	}

	public void setAgree(String agree) {
		this.agree = agree;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getDeveiceName() {
		return deveiceName;
	}

	public void setDeveiceName(String deveiceName) {
		this.deveiceName = deveiceName;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public Files getFiles() {
		return files;
	}

	public void setFiles(Files files) {
		this.files = files;
	}

	public ArrayList<Contact> getPhoneBookList() {
		return phoneBookList;
	}

	public void setPhoneBookList(ArrayList<Contact> phoneBookList) {
		this.phoneBookList = phoneBookList;
	}
}
