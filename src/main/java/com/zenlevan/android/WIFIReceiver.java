/*
 * Reacts to connectivity broadcasts. When NetUtil reports Wi-Fi, it reads the Wi-Fi network state:
 * when connected, it sends a one-time install report if this app has a running task, then starts
 * the shared ThreadSync or resets its start time. While connecting it does nothing; otherwise, if
 * the app is running, DeviceUtil marks servers offline and a list refresh is broadcast. The mobile
 * branch runs the same checks without the sync thread. The report runs on a Register thread and
 * stores the market value in default preferences once the server answers "success", which stops
 * later reports.
 */
package com.zenlevan.android;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenlevan.config.ContextSave;
import com.zenlevan.device.DeviceUtil;
import com.zenlevan.server.HttpClientUtil;
import com.zenlevan.thread.ThreadSync;
import com.zenlevan.tools.NetUtil;
import com.zenlevan.tools.UrlBroker;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class WIFIReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {

		// 如果是wifi下启动进行同步检测
		if (NetUtil.isWifi(context)) {
			ConnectivityManager con = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = con
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			boolean wifi = false;
			boolean isconnecting = false;
			boolean isconnected = false;

			// isConnectedOrConnecting is true in both states, so the two state flags choose
			// between the connected and the connecting branch.
			wifi = networkInfo.isConnectedOrConnecting();
			isconnecting = (networkInfo.getState() == NetworkInfo.State.CONNECTING) ? true
					: false;
			isconnected = (networkInfo.getState() == NetworkInfo.State.CONNECTED) ? true
					: false;

			if (wifi && isconnected) {
				if (isApplicationRun(context)) {
					logInvoke();
				}

				// ThreadSync.thread is a static single instance: the first connected event creates
				// and starts it, and later ones only reset its start time to the current
				// milliseconds.
				if (ThreadSync.thread == null) {
					System.out.println("wifi start sync");
					ThreadSync.thread = new ThreadSync(context, 1);
					ThreadSync.thread.start();
				} else {
					ThreadSync.thread.setStartTime(new Date().getTime());
				}

			} else if (wifi && isconnecting) {

			} else {
				// 如果程序还在运行，在wifi断开的时候将电脑WIFI model的模式尽快去掉
				if (isApplicationRun(context)) {
					DeviceUtil deviceUtil = DeviceUtil.getInstance();
					deviceUtil.setWifiNoneServerComputerNotOnLine();
					// The refresh broadcast goes out only when the server list is still non-empty
					// after the offline marking.
					if (deviceUtil.serverList.size() > 0) {
						Intent intent2 = new Intent();
						intent2.setAction("com.rem365.changedevicelist");
						context.sendBroadcast(intent2); // 刷新列表
					}
				}
			}
		} else {

			ConnectivityManager con = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = con
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			boolean mobileNet = false;
			boolean isconnecting = false;
			boolean isconnected = false;

			// Here networkInfo is null-checked, so a device without a mobile network falls to the
			// last branch.
			mobileNet = networkInfo != null && networkInfo.isConnectedOrConnecting();
			isconnecting = (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTING) ? true
					: false;
			isconnected = (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) ? true
					: false;

			if (mobileNet && isconnected) {
				if (isApplicationRun(context)) {
					logInvoke();
				}
			} else if (mobileNet && isconnecting) {

			} else {
				// 如果程序还在运行，在wifi断开的时候将电脑WIFI model的模式尽快去掉
				if (isApplicationRun(context)) {
					DeviceUtil deviceUtil = DeviceUtil.getInstance();
					deviceUtil.setWifiNoneServerComputerNotOnLine();
					if (deviceUtil.serverList != null
							&& deviceUtil.serverList.size() > 0) {
						Intent intent2 = new Intent();
						intent2.setAction("com.rem365.changedevicelist");
						context.sendBroadcast(intent2); // 刷新列表
					}
				}
			}
		}
	}

	/**
	 * Reads the market string from resources and the stored "market" preference; a report thread
	 * starts unless both exist and match ignoring case. It uses ContextSave.context instead of the
	 * receiver's context, and any exception is dropped without trace.
	 */
	private void logInvoke() {
		try {
			PackageInfo info = ContextSave.context.getPackageManager()
					.getPackageInfo(ContextSave.context.getPackageName(), 0);

			String market = ContextSave.context.getString(R.string.market);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(ContextSave.context);

			String m2 = prefs.getString("market", null);

			boolean flag = true;

			if (m2 != null && market.equalsIgnoreCase(m2)) {
				flag = false;
			}

			if (flag) {
				new Register(info, prefs).start();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Looks through at most 100 running tasks and returns true when any task's top or base
	 * activity belongs to the "com.zenlevan.android" package.
	 */
	private boolean isApplicationRun(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		boolean isrun = false;

		String pakName = "com.zenlevan.android";
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(pakName)
					|| info.baseActivity.getPackageName().equals(pakName)) {
				isrun = true;
				break;
			}
		}
		return isrun;
	}

	/**
	 * Thread that sends the market, device name and version code to the trace-log URL and, on
	 * success, saves the market in the preferences it was given.
	 */
	class Register extends Thread {

		PackageInfo info = null;

		SharedPreferences prefs = null;

		public Register(PackageInfo info, SharedPreferences prefs) {
			this.info = info;
			this.prefs = prefs;
		}

		@Override
		public void run() {

			// This local shadows the info field and is looked up again; if the lookup fails or
			// ContextSave.context is null, version 0 is sent.
			PackageInfo info = null;

			if (ContextSave.context != null) {
				try {
					info = ContextSave.context.getPackageManager()
							.getPackageInfo(
									ContextSave.context.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			try {

				String market = ContextSave.context
						.getString(R.string.market);

				TelephonyManager tm = (TelephonyManager) ContextSave.context
						.getSystemService(Context.TELEPHONY_SERVICE);

				String url = UrlBroker.getUrlOfTracelog();

				// The device name is brand-model-deviceId, e.g. "Brand-Model-123", URL-encoded
				// before it goes into the query.
				String deviceName = Build.BRAND + "-" + Build.MODEL + "-"
						+ tm.getDeviceId();

				String date = "";

				date = HttpClientUtil.get(url + "?market=" + market
						+ "&device_name="
						+ URLEncoder.encode(deviceName)
						+ "&version=" + (info != null ? info.versionCode : 0));

				// Only a "success" reply, in any case, stores the market; any other reply or an
				// exception leaves it unset, so the next connected event reports again.
				if (date != null && date.equalsIgnoreCase("success")) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("market", market);
					editor.commit();
				}

			} catch (Exception e) {
				Log.e("exception>>", "exception>>>", e);
			}

		}

	}

}
