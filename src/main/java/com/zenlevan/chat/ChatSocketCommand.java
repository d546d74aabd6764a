package com.zenlevan.chat;

/**
 * 与聊天服务器之间的一帧: 长度, 类型(0 明文 1 GZIP) 和内容(ChatBuilder格式的JSON)
 */
public class ChatSocketCommand {
	private String cmd;
	private int cmdLen;
	private int type = 0;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public int getCmdLen() {
		return cmdLen;
	}

	public void setCmdLen(int cmdLen) {
		this.cmdLen = cmdLen;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
