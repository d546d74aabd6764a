package com.zenlevan.skydrive;

import org.json.JSONObject;

/**
 * 视频对象：PlayVideoDialog按source播放。
 */
public class SkyDriveVideo extends SkyDriveObject {

	public final static String TYPE = "video";

	public SkyDriveVideo(JSONObject object) {
		super(object);
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}
}
