/*
 * Stand-in for the outside SDK com.microsoft.live (no registry serves it), written from how
 * SkyDriveMain and SkyDriveLogin use it.
 * A signed-in session: the token LiveAuthClient issued and the scopes asked for. logout() expires
 * it, after which LiveConnectClient refuses requests made with it.
 */
package com.microsoft.live;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LiveConnectSession {

	private final LiveAuthClient authClient;
	private final String accessToken;
	private final List<String> scopes = new ArrayList<String>();
	private volatile boolean expired;

	LiveConnectSession(LiveAuthClient authClient, String accessToken, Iterable<String> scopes) {
		this.authClient = authClient;
		this.accessToken = accessToken;
		if (scopes != null) {
			for (String scope : scopes) {
				this.scopes.add(scope);
			}
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Iterable<String> getScopes() {
		return scopes;
	}

	public boolean isExpired() {
		return expired;
	}

	void expire() {
		expired = true;
	}

	Context getContext() {
		return authClient.getContext();
	}
}
