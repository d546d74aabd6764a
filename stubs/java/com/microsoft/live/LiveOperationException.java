/*
 * Stand-in for the outside SDK com.microsoft.live (no registry serves it), written from how
 * SkyDriveMain and SkyDriveLogin use it.
 * A request that could not be carried out at all (not signed in, a local I/O failure, a missing
 * file for a download); errors the drive answers with come as {"error":{...}} results instead.
 */
package com.microsoft.live;

public class LiveOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public LiveOperationException(String message) {
		super(message);
	}

	public LiveOperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
