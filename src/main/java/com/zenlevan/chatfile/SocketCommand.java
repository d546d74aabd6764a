package com.zenlevan.chatfile;

/**
 * 文件服务器的一帧: cmdLen, dataLen, type (0 明文 1 GZIP), 命令(JSON) 和数据
 */
public class SocketCommand {
	private int cmdLen;
	private int dataLen;
	private int type = 0;
	private String cmd;
	private byte[] data;

	public int getCmdLen() {
		return cmdLen;
	}

	public void setCmdLen(int cmdLen) {
		this.cmdLen = cmdLen;
	}

	public int getDataLen() {
		return dataLen;
	}

	public void setDataLen(int dataLen) {
		this.dataLen = dataLen;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
