package com.zenlevan.skydrive;

import org.json.JSONObject;

/**
 * SkyDrive里的一项，内容就是服务器给的JSON对象(id、name、type等)。create按type建出对应的子类，
 * 子类在accept里调用Visitor对应自己类型的visit，SkyDriveMain据此决定点击后做什么。
 */
public abstract class SkyDriveObject {

	/** 按项的实际类型分别处理 */
	public interface Visitor {
		void visit(SkyDriveAlbum album);

		void visit(SkyDrivePhoto photo);

		void visit(SkyDriveFolder folder);

		void visit(SkyDriveFile file);

		void visit(SkyDriveVideo video);

		void visit(SkyDriveAudio audio);
	}

	/**
	 * 按"type"建对象：folder、album、photo、video、audio、file；其它类型当普通文件，可以下载和删除。
	 */
	public static SkyDriveObject create(JSONObject skyDriveObject) {
		String type = skyDriveObject.optString("type");
		if (SkyDriveFolder.TYPE.equals(type)) {
			return new SkyDriveFolder(skyDriveObject);
		} else if (SkyDriveAlbum.TYPE.equals(type)) {
			return new SkyDriveAlbum(skyDriveObject);
		} else if (SkyDrivePhoto.TYPE.equals(type)) {
			return new SkyDrivePhoto(skyDriveObject);
		} else if (SkyDriveVideo.TYPE.equals(type)) {
			return new SkyDriveVideo(skyDriveObject);
		} else if (SkyDriveAudio.TYPE.equals(type)) {
			return new SkyDriveAudio(skyDriveObject);
		}
		return new SkyDriveFile(skyDriveObject);
	}

	protected final JSONObject mObject;

	public SkyDriveObject(JSONObject object) {
		mObject = object;
	}

	public abstract void accept(Visitor visitor);

	public String getId() {
		return mObject.optString("id");
	}

	public String getName() {
		return mObject.optString("name");
	}

	public String getType() {
		return mObject.optString("type");
	}

	/** 文件内容的地址(source)，视频、音频按它播放；文件夹没有，返回"" */
	public String getSource() {
		return mObject.optString("source");
	}
}
