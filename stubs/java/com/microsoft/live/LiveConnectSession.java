/*
 * Stand-in for the outside SDK com.microsoft.live (no registry serves it), written from how
 * SkyDriveMain and SkyDriveLogin use it.
 * A signed-in session. logout() expires it, after which LiveConnectClient refuses requests made
 * with it.
 */
package com.microsoft.live;

import android.content.Context;

public class LiveConnectSession {

	private final Context context;
	private volatile boolean expired;

	LiveConnectSession(Context context) {
		this.context = context;
	}

	boolean isExpired() {
		return expired;
	}

	void expire() {
		expired = true;
	}

	Context getContext() {
		return context;
	}
}
