package com.zenlevan.pushsms;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import com.zenlevan.android.SyncService;
import com.zenlevan.server.SyncServer;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.Tools;

import java.util.ArrayList;

/**
 * 代发短信: 定时向服务器取推送给本机的短信, 用本机发出后回复服务器.
 * 每次循环更新lastRefreshTime; SyncService.ThreadSms据此检查本线程, 本线程退出时thread为null.
 * 没有自动登录的账户, 或SyncService已停止时退出.
 */
public class ThreadPushSmsListener extends Thread {
	private static final String TAG = "ThreadPushSmsListener";

	public static ThreadPushSmsListener thread = null;
	public static long lastRefreshTime = 0;

	/**
	 * 两次查询之间的间隔
	 */
	private static final long INTERVAL = 20 * 1000L;

	private Context context;

	public ThreadPushSmsListener(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			while (!isInterrupted() && SyncService.hanlder != null) {
				lastRefreshTime = System.currentTimeMillis();

				if (!MySharedPreferences.getAutoLogin(context)) {
					break;
				}
				String username = MySharedPreferences.getUsername(context);
				String password = MySharedPreferences.getPassword(context);
				if (username == null || username.equals("") || password == null || password.equals("")) {
					break;
				}
				String deviceid = Tools.getDeviceId(context);

				ArrayList<PushSms> list = SyncServer.getDevicePushSmsList(context, username, password, deviceid);
				for (PushSms item : list) {
					send(item);
					// 发送过(或无法发送)都回复, 服务器不再推送这一条
					SyncServer.replayDevicePushSms(context, username, password, deviceid, item.getId());
				}

				sleep(INTERVAL);
			}
		} catch (InterruptedException e) {
			//停止
		} catch (Exception e) {
			Log.e(TAG, "push sms failed", e);
		} finally {
			if (thread == this) {
				thread = null;
			}
		}
	}

	/**
	 * 发给每个号码, 长短信分条发送
	 */
	private boolean send(PushSms item) {
		ArrayList<String> numbers = item.getPhoneList();
		if (numbers.size() == 0 || item.getContent().equals("")) {
			return false;
		}
		try {
			SmsManager smsManager = SmsManager.getDefault();
			ArrayList<String> parts = smsManager.divideMessage(item.getContent());
			for (String number : numbers) {
				if (parts.size() > 1) {
					smsManager.sendMultipartTextMessage(number, null, parts, null, null);
				} else {
					smsManager.sendTextMessage(number, null, item.getContent(), null, null);
				}
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "send sms failed", e);
			return false;
		}
	}
}
