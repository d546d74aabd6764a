/*
 * Stand-in for the outside SDK com.microsoft.live (no registry serves it), written from how
 * SkyDriveMain and SkyDriveLogin use it.
 * Sign-in is plain: login() signs in at once without asking for an account, and the sign-in is
 * remembered in the app's preferences until logout(), so initialize() finds it again after a
 * restart. Listeners are called on the main thread, after the call returns.
 */
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class LiveAuthClient {

	private static final String PREFS = "com.microsoft.live.stand_in";
	private static final String KEY_TOKEN = "access_token";

	private final Context context;
	private final String clientId;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LiveConnectSession session;

	public LiveAuthClient(Context context, String clientId) {
		if (context == null || clientId == null || clientId.length() == 0) {
			throw new IllegalArgumentException("context and clientId are required");
		}
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.clientId = clientId;
	}

	/** Reports CONNECTED with the remembered session, or NOT_CONNECTED with none. */
	public void initialize(Iterable<String> scopes, final LiveAuthListener listener) {
		String token = prefs().getString(KEY_TOKEN, null);
		if (token != null) {
			session = new LiveConnectSession(this, token, scopes);
			deliver(listener, LiveStatus.CONNECTED, session);
		} else {
			session = null;
			deliver(listener, LiveStatus.NOT_CONNECTED, null);
		}
	}

	/** Signs in (plainly: no account is asked for) and reports CONNECTED with the new session. */
	public void login(Activity activity, Iterable<String> scopes, final LiveAuthListener listener) {
		if (activity == null) {
			throw new IllegalArgumentException("activity is required");
		}
		String token = clientId + "." + UUID.randomUUID().toString();
		prefs().edit().putString(KEY_TOKEN, token).commit();
		session = new LiveConnectSession(this, token, scopes);
		deliver(listener, LiveStatus.CONNECTED, session);
	}

	/** Forgets the sign-in, expires the session and reports UNKNOWN with no session. */
	public void logout(final LiveAuthListener listener) {
		prefs().edit().remove(KEY_TOKEN).commit();
		if (session != null) {
			session.expire();
			session = null;
		}
		deliver(listener, LiveStatus.UNKNOWN, null);
	}

	public LiveConnectSession getSession() {
		return session;
	}

	Context getContext() {
		return context;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void deliver(final LiveAuthListener listener, final LiveStatus status, final LiveConnectSession s) {
		if (listener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onAuthComplete(status, s, null);
			}
		});
	}
}
