package com.zenlevan.transBean;

/**
 * 删除分组，组内好友移到 moveGroupId。Reply code 0 = deleted (what 233).
 */
public class TransDeleteGroup {

	private String deleteGroupId;

	private String moveGroupId;

	private int code;

	public String getDeleteGroupId() {
		return deleteGroupId;
	}

	public void setDeleteGroupId(String deleteGroupId) {
		this.deleteGroupId = deleteGroupId;
	}

	public String getMoveGroupId() {
		return moveGroupId;
	}

	public void setMoveGroupId(String moveGroupId) {
		this.moveGroupId = moveGroupId;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
