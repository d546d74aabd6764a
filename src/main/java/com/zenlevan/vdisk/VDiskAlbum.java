/*
 * Album entry backed by a JSON object; getCount reads its "count" field, 0 when absent, and accept
 * calls the album overload of Visitor.
 */
package com.zenlevan.vdisk;

import org.json.JSONObject;

/**
 * 相册对象。
 */
public class VDiskAlbum extends VDiskObject {

	public final static String TYPE = "album";

	public VDiskAlbum(JSONObject object) {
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
