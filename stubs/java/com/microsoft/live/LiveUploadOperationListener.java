/*
 * Stand-in for the outside SDK com.microsoft.live (no registry serves it), written from how
 * SkyDriveMain and SkyDriveLogin use it.
 * Called on the main thread. onUploadCompleted also carries the drive's refusals, as an "error"
 * object in operation.getResult(). After cancel() nothing more is called.
 */
package com.microsoft.live;

public interface LiveUploadOperationListener {
	void onUploadProgress(int totalBytes, int bytesRemaining, LiveOperation operation);

	void onUploadFailed(LiveOperationException exception, LiveOperation operation);

	void onUploadCompleted(LiveOperation operation);
}
