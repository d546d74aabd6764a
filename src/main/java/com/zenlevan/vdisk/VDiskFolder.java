/*
 * Folder entry backed by a JSON object; getCount reads its "count" field, 0 when absent, and
 * accept calls the folder overload of Visitor.
 */
package com.zenlevan.vdisk;

import org.json.JSONObject;

/**
 * 目录对象。
 */
public class VDiskFolder extends VDiskObject {

	public final static String TYPE = "folder";

	public VDiskFolder(JSONObject object) {
		super(object);
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}

	public int getCount() {
		return mObject.optInt("count");
	}
}
