package com.zenlevan.bean;

import java.io.Serializable;

/**
 * 最后一次同步的方式和时间.
 * type: 1 通讯录双向同步, 2 从手机备份到服务器, 3 从服务器恢复到手机
 */
public class SyncStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private long time;

	public SyncStatus(int type, long time) {
		this.type = type;
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}
}
