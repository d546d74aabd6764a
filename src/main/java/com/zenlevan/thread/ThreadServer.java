package com.zenlevan.thread;

import android.content.Context;

import com.zenlevan.computer.HttpMyComputer;
import com.zenlevan.config.Config;

/**
 * Keeps the account logged in with the backend and the list of its computers fresh while the
 * app runs.
 */
public class ThreadServer extends Thread {

	/** The running instance; null when none runs. */
	public static ThreadServer thread = null;

	/** Pause between two checks. */
	public static final long INTERVAL = 30 * 1000;

	private Context context;

	public ThreadServer(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			while (Config.systemRuning && !isInterrupted()) {
				HttpMyComputer.checkeLogin(context);
				Thread.sleep(INTERVAL);
			}
		} catch (InterruptedException e) {
		} finally {
			synchronized (ThreadServer.class) {
				if (thread == this) {
					thread = null;
				}
			}
		}
	}
}
