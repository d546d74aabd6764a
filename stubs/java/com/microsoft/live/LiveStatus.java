/*
 * Stand-in for the outside SDK com.microsoft.live (no registry serves it), written from how
 * SkyDriveMain and SkyDriveLogin use it.
 * Sign-in state handed to LiveAuthListener.onAuthComplete.
 */
package com.microsoft.live;

public enum LiveStatus {
	UNKNOWN,
	CONNECTED,
	NOT_CONNECTED
}
