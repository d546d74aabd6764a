package com.zenlevan;

import static org.robolectric.Shadows.shadowOf;

import java.net.DatagramSocket;
import java.net.ServerSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** The phone the tests run the app on: its network, as a phone would have it. */
public class Phone {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** WIFI up with this address (127.0.0.1 for runs here) and MAC. */
	public static void wifi(String ip, String mac) throws Exception {
		Context c = context();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		shadowOf(cm).setActiveNetworkInfo(info);
		WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(java.net.InetAddress.getByName(ip));
		shadowOf(wifiInfo).setMacAddress(mac);
		shadowOf(wm).setConnectionInfo(wifiInfo);
	}

	/** No network at all. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	public static int freeTcpPort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	public static int freeUdpPort() throws Exception {
		DatagramSocket s = new DatagramSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}
}
