package com.zenlevan.skydrive;

import org.json.JSONObject;

/**
 * 相册对象。
 */
public class SkyDriveAlbum extends SkyDriveObject {

	public final static String TYPE = "album";

	public SkyDriveAlbum(JSONObject object) {
		super(object);
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}
}
