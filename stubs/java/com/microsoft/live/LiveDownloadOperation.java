/*
 * Stand-in for the outside SDK com.microsoft.live (no registry serves it), written from how
 * SkyDriveMain and SkyDriveLogin use it.
 * A running download; cancel() stops it and removes the partly written file.
 */
package com.microsoft.live;

public class LiveDownloadOperation {

	private volatile boolean cancelled;

	LiveDownloadOperation() {
	}

	public void cancel() {
		cancelled = true;
	}

	boolean isCancelled() {
		return cancelled;
	}
}
