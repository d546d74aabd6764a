package com.zenlevan.vdisk;

import org.json.JSONObject;

/**
 * 微盘里的一项，内容就是服务器给的JSON对象。子类(VDiskAlbum、VDiskFolder)在accept里调用
 * Visitor对应自己类型的visit，使用者不必判断类型。
 */
public abstract class VDiskObject {

	/** 按项的实际类型分别处理 */
	public interface Visitor {
		void visit(VDiskAlbum album);

		void visit(VDiskFolder folder);
	}

	protected final JSONObject mObject;

	public VDiskObject(JSONObject object) {
		mObject = object;
	}

	public abstract void accept(Visitor visitor);
}
