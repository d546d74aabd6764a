package cn.sybedor.android.sdk.util;

import android.content.Context;
import android.content.Intent;

import cn.sybedor.android.sdk.KPConstants;
import cn.sybedor.android.sdk.bean.KPAuth;

/**
 * SDK界面用的小工具：按名字在宿主应用里找资源(SDK不带自己的R)，以及把授权结果广播出去。
 */
public class Util {

	/** 资源类型，名字就是getIdentifier要的类型名 */
	public enum ResType {
		layout, id, string, array
	}

	/**
	 * 在应用包里按名字找资源id，找不到返回0。
	 */
	public static int getResourceID(Context context, String name, ResType type) {
		return context.getResources().getIdentifier(name, type.name(), context.getPackageName());
	}

	/**
	 * 广播ACTION_KP_AUTH，带上token和secret。广播只发给本应用(setPackage)，别的应用收不到授权。
	 */
	public static void broadcastAuth(Context context, KPAuth auth) {
		Intent intent = new Intent(KPConstants.ACTION_KP_AUTH);
		intent.putExtra(KPConstants.KP_BROADCAST_TOKEN, auth.getToken());
		intent.putExtra(KPConstants.KP_BROADCAST_SECRET, auth.getSecret());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
