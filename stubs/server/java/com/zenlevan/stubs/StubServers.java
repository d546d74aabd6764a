/*
 * Starts the replacements of the servers the app talks to (they cannot be had here), each on
 * 127.0.0.1 on a free port, and points the app's address settings (system properties read where
 * the code holds each address) at them. Used by the tests and by the README's start command.
 */
package com.zenlevan.stubs;

import com.zenlevan.stubs.backend.Backend;

public class StubServers {

	private static boolean started = false;

	/** Starts every replacement once; later calls do nothing. */
	public static synchronized void startAll() throws Exception {
		if (started) {
			return;
		}
		System.setProperty("zenlevan.backend", Backend.start().url());
		com.zenlevan.stubs.chat.ChatServer.start();
		started = true;
		com.zenlevan.stubs.sybedor.DriveServer.start();
		// the PC peer (UDP discovery, the phone's command socket, file channels) and its files over the backend
		Backend.get().relayPcFiles(new com.zenlevan.stubs.pc.PcFileRoutes(com.zenlevan.stubs.pc.PcPeer.startDefault()));
		// the sync server, with the backend's accounts
		com.zenlevan.stubs.sync.RomeSyncServer.start();
		// another phone running the app: LAN peer and hotspot gateway or client of the phone-to-phone transfer
		com.zenlevan.stubs.peer.PeerPhone.startDefault();
	}
}
