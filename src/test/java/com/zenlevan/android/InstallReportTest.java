package com.zenlevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zenlevan.config.ContextSave;

/** The install report (/tracelog): sent when the phone gets online until the backend answers success. */
@RunWith(RobolectricTestRunner.class)
public class InstallReportTest extends WithBackend {

	@Test
	public void reportedOnceWhenTheMobileNetworkComesUp() throws Exception {
		ContextSave.context = app;
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));

		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		new WIFIReceiver().onReceive(app, change);
		waitFor("the report", () -> "default".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("market", null)));
		Map<String, String> report = backend.tracelog().get(0);
		assertEquals("default", report.get("market"));
		assertEquals("1", report.get("version"));
		assertTrue(report.get("device_name"), report.get("device_name").startsWith(Build.BRAND + "-" + Build.MODEL + "-"));

		new WIFIReceiver().onReceive(app, change);
		Thread.sleep(500);
		assertEquals("sent no more once stored", 1, backend.tracelog().size());
	}
}
