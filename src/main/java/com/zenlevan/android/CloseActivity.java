package com.zenlevan.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * The exit target: the screens are closed by the exit broadcast, this one finishes and the
 * process ends.
 */
public class CloseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
