package com.zenlevan.computerfile;

/**
 * 协议头: 发送方和接收方
 */
public class Header {
	private Sender sender;
	private Receiver receiver;

	public Sender getSender() {
		return sender;
	}

	public void setSender(Sender sender) {
		this.sender = sender;
	}

	public Receiver getReceiver() {
		return receiver;
	}

	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}
}
