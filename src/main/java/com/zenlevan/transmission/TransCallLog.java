package com.zenlevan.transmission;

import com.zenlevan.bean.CallLog;

import java.util.ArrayList;

/**
 * 通话记录传输类.
 * method: 1 备份(上传本机新增的记录), 2 恢复(上传本机全部记录, 下载本机没有的记录).
 * result: 请求时为恢复的最大条数, 应答时为服务器上的记录数.
 */
public class TransCallLog {
	private int method = 0;
	private int result = 0;
	private ArrayList<CallLog> list = new ArrayList<CallLog>();

	public TransCallLog() {
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public ArrayList<CallLog> getList() {
		return list;
	}

	public void setList(ArrayList<CallLog> list) {
		this.list = list;
	}
}
