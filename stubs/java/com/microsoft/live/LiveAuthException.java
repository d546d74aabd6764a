/*
 * Stand-in for the outside SDK com.microsoft.live (no registry serves it), written from how
 * SkyDriveMain and SkyDriveLogin use it.
 * Delivered to LiveAuthListener.onAuthError.
 */
package com.microsoft.live;

public class LiveAuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public LiveAuthException(String message) {
		super(message);
	}
}
