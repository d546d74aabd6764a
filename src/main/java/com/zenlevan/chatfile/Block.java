package com.zenlevan.chatfile;

/**
 * 文件的一段: start..end (从1开始, 包含两端), 下载时带数据
 */
public class Block {
	private long start;
	private long end;
	private String uuid;
	private boolean wait;
	private long waitTime;
	private byte[] bytes;

	public Block(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public Block(long start, long end, String uuid) {
		this(start, end);
		this.uuid = uuid;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isWait() {
		return wait;
	}

	public void setWait(boolean wait) {
		this.wait = wait;
	}

	public long getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(long waitTime) {
		this.waitTime = waitTime;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
}
