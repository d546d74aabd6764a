package com.zenlevan.skydrive;

import org.json.JSONObject;

/**
 * 普通文件对象：只能下载。
 */
public class SkyDriveFile extends SkyDriveObject {

	public final static String TYPE = "file";

	public SkyDriveFile(JSONObject object) {
		super(object);
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}
}
