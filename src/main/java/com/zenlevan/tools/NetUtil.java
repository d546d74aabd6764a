package com.zenlevan.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 网络状态判断
 */
public class NetUtil {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** 确定没有网络; 正在连接时两者都不成立 */
	public static boolean isNotNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null || info.getState() == NetworkInfo.State.DISCONNECTED;
	}

	/** 网络是否可用(WIFI或移动网络) */
	public static boolean checkNet(Context context) {
		return new NetworkStatus(context).isConnected();
	}

	/** 当前使用的是WIFI网络 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** WIFI已打开 */
	public static boolean isWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	/** 在工作线程上连接(主线程不许联网)，等它连上或失败 */
	public static Socket connect(final String host, final int port) throws Exception {
		return onWorker(new Callable<Socket>() {
			public Socket call() throws IOException {
				return new Socket(host, port);
			}
		});
	}

	/** 在工作线程上运行(主线程不许联网)，等它结束，返回它的结果或抛出它的异常 */
	public static <T> T onWorker(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		try {
			return task.get();
		} catch (ExecutionException e) {
			throw (Exception) e.getCause();
		}
	}
}
