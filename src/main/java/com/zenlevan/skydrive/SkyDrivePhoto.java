package com.zenlevan.skydrive;

import org.json.JSONObject;

/**
 * 照片对象：内容经LiveConnectClient下载(ViewPhotoDialog)。
 */
public class SkyDrivePhoto extends SkyDriveObject {

	public final static String TYPE = "photo";

	public SkyDrivePhoto(JSONObject object) {
		super(object);
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}
}
