package com.zenlevan.bean;

import java.io.Serializable;

/**
 * 手机之间(及网关)传送的协议包，由XmlFileSend生成和解析。只含一个命令。
 */
public class Protocol implements Serializable {
	private static final long serialVersionUID = 1L;

	private Command command;

	public Command getCommand() {
		return command;
	}

	public void setCommand(Command command) {
		this.command = command;
	}
}
