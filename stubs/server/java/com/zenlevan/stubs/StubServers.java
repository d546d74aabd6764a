/*
 * Starts the replacements of the servers the app talks to (they cannot be had here), each on
 * 127.0.0.1 on a free port, and points the app's address settings (system properties read where
 * the code holds each address) at them. Used by the tests and by the README's start command.
 */
package com.zenlevan.stubs;

public class StubServers {

	private static boolean started = false;

	/** Starts every replacement once; later calls do nothing. */
	public static synchronized void startAll() throws Exception {
		if (started) {
			return;
		}
		com.zenlevan.stubs.chat.ChatServer.start();
		started = true;
	}
}
