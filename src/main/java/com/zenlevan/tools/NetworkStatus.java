/*
 * Reports whether Wi-Fi, mobile data or either one is connected, by asking the ConnectivityManager
 * fetched once in the constructor for the state of each network type.
 */
package com.zenlevan.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkStatus {

	private Context context;

	private ConnectivityManager connectivityManager;

	public NetworkStatus(Context context) {
		this.context = context;
		connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	// Wi-Fi网络
	public boolean isWiFiConnected() {
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A device without this network type gets null, which counts as not connected.
		return networkInfo != null
				&& networkInfo.getState() == NetworkInfo.State.CONNECTED;
	}

	// 移动网络
	public boolean isMobileConnected() {
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return networkInfo != null
				&& networkInfo.getState() == NetworkInfo.State.CONNECTED;
	}

	// 是否连接网络
	public boolean isConnected() {
		return isWiFiConnected() || isMobileConnected();
	}
}
