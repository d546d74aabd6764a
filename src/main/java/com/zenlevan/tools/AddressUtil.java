/*
 * Reports this device's network addresses. The Wi-Fi IPv4 address is formatted from WifiManager's
 * int value, and the Wi-Fi MAC is cached with a fallback derived from the device id. The third
 * method returns the first non-loopback address found on any interface.
 */
package com.zenlevan.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class AddressUtil {
	/**
	 * Holds the result of the first computation for the rest of the process. Later calls return it
	 * without reading Wi-Fi again.
	 */
	private static String wifiMacAddress = null;

	public static String getWifiIPAddress(Context context) {
		if (context == null)
			return null;
		// 获取wifi服务
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// 判断wifi是否开启
		if (!wifiManager.isWifiEnabled()) {
			return null;
		}

		try {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF)
					+ "." + ((ipAddress >> 16) & 0xFF) + "."
					+ (ipAddress >> 24 & 0xFF);
			// An all-zero address means there is no connection, so null is returned, the same as
			// when Wi-Fi is off or an exception is thrown.
			if (ip.equals("0.0.0.0")) {
				return null;
			}
			return ip;
		} catch (Exception e) {
			return null;
		}
	}

	public static String getWifiMacAddress(Context context) {
		// The value is computed only while nothing is cached. A null context returns the cached
		// value, or null if there is none.
		if (wifiMacAddress == null && context != null) {
			// 获取wifi服务
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				wifiMacAddress = wifiInfo.getMacAddress();
			}
			// 系统不给应用真实MAC时所有手机都是02:00:00:00:00:00, 会把别的手机的广播当成本机的: 用本机编号生成一个
			if (wifiMacAddress == null || wifiMacAddress.equals("02:00:00:00:00:00")) {
				String id = MD5.getMD5(Tools.getDeviceId(context));
				// Takes the first ten hex characters of the device id's MD5 and keeps a fixed
				// first octet of 02. This gives each device a stable address of its own in MAC
				// form.
				wifiMacAddress = "02:" + id.substring(0, 2) + ":" + id.substring(2, 4) + ":" + id.substring(4, 6) + ":"
						+ id.substring(6, 8) + ":" + id.substring(8, 10);
			}
		}
		return wifiMacAddress;
	}

	/**
	 * 获取ip地址
	 */
	public static String getIPAddress() {
		String ret = null;
		try {
			// Interfaces and their addresses are visited in enumeration order, and the first
			// non-loopback address wins, whether IPv4 or IPv6. A SocketException is logged and
			// null is returned.
			for (Enumeration<NetworkInterface> mEnumeration = NetworkInterface
					.getNetworkInterfaces(); mEnumeration != null
					&& mEnumeration.hasMoreElements();) {
				NetworkInterface intf = mEnumeration.nextElement();// 遍历网络接口
				if (intf == null)
					continue;
				for (Enumeration<InetAddress> enumIPAddr = intf
						.getInetAddresses(); enumIPAddr != null
						&& enumIPAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIPAddr.nextElement();
					if (inetAddress != null && !inetAddress.isLoopbackAddress()) {// 非回环地址，获取地址
						ret = inetAddress.getHostAddress();
						return ret;
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("Error", "error", ex);
		}
		return ret;
	}
}
