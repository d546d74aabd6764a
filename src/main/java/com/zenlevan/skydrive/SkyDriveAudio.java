package com.zenlevan.skydrive;

import org.json.JSONObject;

/**
 * 音频对象：PlayAudioDialog按source播放。
 */
public class SkyDriveAudio extends SkyDriveObject {

	public final static String TYPE = "audio";

	public SkyDriveAudio(JSONObject object) {
		super(object);
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}
}
