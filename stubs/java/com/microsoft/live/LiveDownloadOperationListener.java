/*
 * Stand-in for the outside SDK com.microsoft.live (no registry serves it), written from how
 * SkyDriveMain and SkyDriveLogin use it.
 * Called on the main thread. Progress gives the total size and the bytes still to come; it is not
 * reported for empty files. After cancel() nothing more is called.
 */
package com.microsoft.live;

public interface LiveDownloadOperationListener {
	void onDownloadProgress(int totalBytes, int bytesRemaining, LiveDownloadOperation operation);

	void onDownloadFailed(LiveOperationException exception, LiveDownloadOperation operation);

	void onDownloadCompleted(LiveDownloadOperation operation);
}
