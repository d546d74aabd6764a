package com.zenlevan.skydrive;

import org.json.JSONObject;

/**
 * 目录对象。
 */
public class SkyDriveFolder extends SkyDriveObject {

	public final static String TYPE = "folder";

	public SkyDriveFolder(JSONObject object) {
		super(object);
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}
}
