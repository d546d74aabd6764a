/*
 * Stand-in for the outside SDK com.microsoft.live (no registry serves it), written from how
 * SkyDriveMain and SkyDriveLogin use it.
 * One request of LiveConnectClient: its JSON answer once it is done, and a cancel flag that the
 * worker checks between chunks of an upload.
 */
package com.microsoft.live;

import org.json.JSONObject;

public class LiveOperation {

	private volatile JSONObject result;
	private volatile boolean cancelled;

	LiveOperation() {
	}

	/** The answer: an item, {"data":[items]}, {} after a delete, or {"error":{"code","message"}}. */
	public JSONObject getResult() {
		return result;
	}

	public void cancel() {
		cancelled = true;
	}

	void setResult(JSONObject result) {
		this.result = result;
	}

	boolean isCancelled() {
		return cancelled;
	}
}
