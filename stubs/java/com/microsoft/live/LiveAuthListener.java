/*
 * Stand-in for the outside SDK com.microsoft.live (no registry serves it), written from how
 * SkyDriveMain and SkyDriveLogin use it.
 * Called on the main thread.
 */
package com.microsoft.live;

public interface LiveAuthListener {
	void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);

	void onAuthError(LiveAuthException exception, Object userState);
}
