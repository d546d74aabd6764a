package com.zenlevan.transBean;

/**
 * 分组下拉框的一项：分组id和显示名。Spinner 通过 toString 显示名字。
 */
public class AddF_GroupBean {

	private String groupId;

	private String name;

	public AddF_GroupBean(String groupId, String name) {
		this.groupId = groupId;
		this.name = name;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
