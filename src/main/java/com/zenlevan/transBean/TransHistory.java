package com.zenlevan.transBean;

/**
 * 服务器上的聊天记录，按页取。
 * Request: id (the friend's or device's id), type (0 friend, 1 my device), pageNo (0 = the newest
 * page), pageSize. Reply (what 230): pageNo, maxNo (number of pages) and params, a JSON array of
 * the page's messages, oldest first:
 * [{"sender":"12","content":"[{\"type\":\"1\",\"value\":\"<Base64>\"}]","smt":1380000000000}]
 */
public class TransHistory {

	private String id;

	private int type;

	private int pageNo;

	private int pageSize;

	private int maxNo;

	private String params = "[]";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getMaxNo() {
		return maxNo;
	}

	public void setMaxNo(int maxNo) {
		this.maxNo = maxNo;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
