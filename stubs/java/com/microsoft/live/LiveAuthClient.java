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

public class LiveAuthClient {

	private static final String PREFS = "com.microsoft.live.stand_in";
	private static final String KEY_SIGNED_IN = "signed_in";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LiveConnectSession session;

	public LiveAuthClient(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Reports CONNECTED with a session if signed in before, else NOT_CONNECTED with none. */
	public void initialize(LiveAuthListener listener) {
		if (prefs().getBoolean(KEY_SIGNED_IN, false)) {
			session = new LiveConnectSession(context);
			deliver(listener, LiveStatus.CONNECTED, session);
		} else {
			session = null;
			deliver(listener, LiveStatus.NOT_CONNECTED, null);
		}
	}

	/** Signs in (plainly: no account is asked for) and reports CONNECTED with the new session. */
	public void login(Activity activity, LiveAuthListener listener) {
		prefs().edit().putBoolean(KEY_SIGNED_IN, true).commit();
		session = new LiveConnectSession(context);
		deliver(listener, LiveStatus.CONNECTED, session);
	}

	/** Forgets the sign-in, expires the session and reports UNKNOWN with no session. */
	public void logout(LiveAuthListener listener) {
		prefs().edit().remove(KEY_SIGNED_IN).commit();
		if (session != null) {
			session.expire();
			session = null;
		}
		deliver(listener, LiveStatus.UNKNOWN, null);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void deliver(final LiveAuthListener listener, final LiveStatus status, final LiveConnectSession s) {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onAuthComplete(status, s, null);
			}
		});
	}
}
