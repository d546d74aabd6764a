/*
 * Runs one background sync pass that backs up contacts, SMS and call logs to the server, then
 * applies what the server sends back. run() first starts a background HandlerThread whose Looper
 * drives MyHandler, which shows toast messages, and then calls runSync(). runSync reads the stored
 * credentials and per-category sync modes, and for triggers other than Wi-Fi it waits until the
 * start time plus the delay has passed. It then collects transfer objects, appends a Login, builds
 * JSON, saves a copy to a private file and posts the request. If the server's Login reply has code
 * 0, each returned item goes to the manager that built the request; otherwise a toast explains the
 * failure.
 */
package com.zenlevan.thread;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.zenlevan.android.R;
import com.zenlevan.bean.CallLogMgr;
import com.zenlevan.bean.ContactHoldersMgr;
import com.zenlevan.bean.Login;
import com.zenlevan.bean.SmsMgr;
import com.zenlevan.config.Config;
import com.zenlevan.protocol.JsonSync;
import com.zenlevan.server.RomeServer;
import com.zenlevan.tools.MD5;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.Tools;
import com.zenlevan.transmission.TransCallLog;
import com.zenlevan.transmission.TransContact;
import com.zenlevan.transmission.TransSms;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ThreadSync extends Thread {
	/**
	 * These values are passed in as the constructor's type. Only the Wi-Fi type skips the wait and
	 * can include all three categories in one request.
	 */
	public static final int TYPE_WIFI_CHANAGE = 1;// wifi状态改变
	public static final int TYPE_CONTACT_CHANAGE = 2;// 通讯录有改变
	public static final int TYPE_SMS_CHANAGE = 3;// 短信有改变
	public static final int TYPE_CALLLOG_CHANAGE = 4;// 通话记录有改变
	/**
	 * 同步类型 WIFI打开，Contatct改变，Sms改变，CallLog改变
	 */
	private int type = 0;
	/**
	 * 等待下次执行时间
	 */
	private long waiteTime = 10 * 1000;
	/**
	 * 开始时间
	 */
	private long startTime = System.currentTimeMillis();
	/**
	 * Static slot for the running sync instance. run() always resets it to null on exit, whether
	 * runSync returns normally or throws.
	 */
	public static ThreadSync thread = null;
	private Context context;
	/**
	 * Stored sync-mode strings are compared with these. "1" syncs on a data change and on a Wi-Fi
	 * trigger, while "2" syncs only on a Wi-Fi trigger.
	 */
	private final String TYPE_AUTO = "1";
	private final String TYPE_WIFI_OPEN = "2";
	/**
	 * These managers are only created in the switch branches that add their request. The same
	 * instances are then used to apply the matching items in the server reply.
	 */
	private ContactHoldersMgr contactHoldersMgr = null;
	private SmsMgr smsMgr = null;
	private CallLogMgr callLogMgr = null;
	/**
	 * Runs on the HandlerThread created in run(). A message with what == 1 carries the toast text
	 * as its obj.
	 */
	private MyHandler mHandler = null;

	/**
	 * 
	 * @param context
	 * @param type
	 *            1:wifi,2:contact,3:sms,4:calllog
	 */
	public ThreadSync(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	/**
	 * The wait for non-Wi-Fi triggers counts from this value, so moving it later postpones the
	 * sync. Until it is called, the value is the construction time.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	@Override
	public void run() {
		final HandlerThread handlerThread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		// Get the HandlerThread's Looper and use it for our Handler
		Looper mServiceLooper = handlerThread.getLooper();
		// The handler must exist before runSync, because its error paths post toast messages to
		// it.
		mHandler = new MyHandler(mServiceLooper);
		try {
			runSync();
		} finally {
			// 任何情况退出都清掉, 以后的改变才能再启动同步
			thread = null;
			// 提示显示完后再结束looper
			mHandler.postDelayed(new Runnable() {
				public void run() {
					handlerThread.quit();
				}
			}, 5000);
		}
	}

	private void runSync() {
		int userId = MySharedPreferences.getUserid(context);
		// Nothing is synced unless auto-login is on. A rejected login later in this method turns
		// it off, so later triggers stop here.
		if (MySharedPreferences.getAutoLogin(context)) {
			final String contactType = MySharedPreferences
					.getStringValue(context, "contact_syncmode");
			final String smsType = MySharedPreferences.getStringValue(context,
					"sms_syncmode");
			final String callLogType = MySharedPreferences.getStringValue(
					context, "callog_syncmode");
			String username = MySharedPreferences.getUsername(context), password = MySharedPreferences
					.getPassword(context);
			// Missing credentials end the pass early, and run()'s finally block still clears the
			// static slot.
			if (username == null || username.equals("") || password == null
					|| password.equals(""))
				return;
			// 登录完毕后，不包括在此列表的。Contact、Sms、CallLog备份。
			ArrayList<Object> sendList = new ArrayList<Object>();

			// 非wifi引起的改变，等待一段时间后再同步
			if (type != TYPE_WIFI_CHANAGE) {
				// Polls once a second until the current time passes startTime + waiteTime.
				// Example: startTime 1000 and waiteTime 10000 keep it sleeping until the clock
				// exceeds 11000. An interrupt is only printed, so it does not shorten the wait.
				while (true) {
					if (startTime + waiteTime < System.currentTimeMillis())
						break;
					try {
						sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			switch (type) {
			// On a Wi-Fi trigger, each category is included when its mode is "1" or "2". A manager
			// returning null adds nothing.
			case TYPE_WIFI_CHANAGE:// wifi状态改变
				contactHoldersMgr = new ContactHoldersMgr(context);
				if (contactType.equals(TYPE_WIFI_OPEN)
						|| contactType.equals(TYPE_AUTO)) {
					TransContact trans = contactHoldersMgr
							.getSyncTrans(userId);
					if (trans != null)
						sendList.add(trans);
				}
				smsMgr = new SmsMgr(context);
				if (smsType.equals(TYPE_WIFI_OPEN)
						|| smsType.equals(TYPE_AUTO)) {
					TransSms trans = smsMgr.getBackupTrans(userId);
					if (trans != null)
						sendList.add(trans);
				}
				callLogMgr = new CallLogMgr(context);
				if (callLogType.equals(TYPE_WIFI_OPEN)
						|| callLogType.equals(TYPE_AUTO)) {
					TransCallLog trans = callLogMgr.getBackupTrans(userId);
					if (trans != null)
						sendList.add(trans);
				}
				break;
			// A change trigger is honoured only in mode "1", the auto mode.
			case TYPE_CONTACT_CHANAGE:// 通讯录有改变

				if (contactType.equals(TYPE_AUTO)) {
					contactHoldersMgr = new ContactHoldersMgr(context);
					TransContact trans = contactHoldersMgr
							.getSyncTrans(userId);
					if (trans != null)
						sendList.add(trans);
				}
				break;
			case TYPE_SMS_CHANAGE:// 短信有改变
				if (smsType.equals(TYPE_AUTO)) {
					smsMgr = new SmsMgr(context);
					TransSms trans = smsMgr.getBackupTrans(userId);
					if (trans != null)
						sendList.add(trans);
				}
				break;
			case TYPE_CALLLOG_CHANAGE:// 通话记录有改变
				if (callLogType.equals(TYPE_AUTO)) {
					callLogMgr = new CallLogMgr(context);
					TransCallLog trans = callLogMgr.getBackupTrans(userId);
					if (trans != null)
						sendList.add(trans);
				}
				break;
			}
			// An empty list means no login and no network request.
			if (sendList.size() > 0) {
				// Login is appended after the data items, and the password is sent as a lowercase
				// MD5 hex string.
				Login login = new Login(username, MD5.getMD5(password)
						.toLowerCase());
				sendList.add(login);

				String request = JsonSync.build(sendList);
				// 写数据到文件
				FileOutputStream fos = null;
				try {
					// MODE_PRIVATE replaces the file's previous contents on every pass. Write
					// failures are only printed, and the post below still goes ahead.
					fos = context.openFileOutput("autopost_json.txt",
							Context.MODE_PRIVATE);
					fos.write(request.getBytes());
					fos.flush();
					// If write or flush throws, the stream is closed by the finally block instead.
					fos.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					// Any exception from posting, parsing or applying the reply ends up in the
					// catch block below, which shows the generic failure toast.
					ArrayList<Object> alObjects = JsonSync.parse(RomeServer
							.post2(request));

					Login ack = null;
					// 判断用户是否登录成功
					for (Object object : alObjects) {
						if (object instanceof Login) {
							ack = (Login) object;
							break;
						}
					}
					// Code 0 means the login was accepted. Only the contact manager also receives
					// mHandler, alongside Config.handlerSyncActivity.
					if (ack != null && ack.getCode() == 0) {
						// 循环接收是否有需要上传的各类信息
						for (Object object : alObjects) {
							if (object instanceof TransContact) {
								TransContact transContact = (TransContact) object;
								contactHoldersMgr.actionSyncTrans(transContact,
										Config.handlerSyncActivity, mHandler,
										userId);
							} else if (object instanceof TransSms) {
								TransSms transSms = (TransSms) object;
								smsMgr.actionBackupTrans(transSms,
										Config.handlerSyncActivity, userId);
							} else if (object instanceof TransCallLog) {
								TransCallLog transCallLog = (TransCallLog) object;

								callLogMgr.actionBackupTrans(transCallLog,
										Config.handlerSyncActivity, userId);
							}

						}
					} else {
						// A non-zero code turns auto-login off, so later triggers do nothing until
						// it is enabled again.
						if (ack != null && ack.getCode() != 0) {
							// 用户或密码错误
							MySharedPreferences.setAutoLogin(context, false);
						}
						// 错误信息的显示，置入队列
						if (ack == null) {
							// If the reply had no Login, the server-error text is shown; otherwise
							// the login-error text is shown.
							mHandler.sendMessage(mHandler.obtainMessage(
									1, context
											.getString(R.string.server_return_error)));
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(
									1, context
											.getString(R.string.toast_login_error)));
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(
							1, context
									.getString(R.string.contatsORsmsORcolllogfailed)));
				}
			}
		}
	}

	/**
	 * 提供Handler方法
	 */
	private class MyHandler extends Handler {
		public MyHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled, showing msg.obj as a toast; all other codes are ignored.
			switch (msg.what) {
			case 1:// 显示提示
				Tools.showToast(context, 1, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
