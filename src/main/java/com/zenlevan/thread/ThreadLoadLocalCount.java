package com.zenlevan.thread;

import android.content.Context;
import android.os.Handler;

import com.zenlevan.bean.CallLogMgr;
import com.zenlevan.bean.ContactMgr;
import com.zenlevan.bean.SmsMgr;

/**
 * 统计本机的联系人, 短信, 通话记录数量.
 * what: 20 全部, 21 联系人, 22 短信, 23 通话记录.
 * 结果用消息 24 联系人, 25 短信, 26 通话记录 发给handler, obj为数量(Integer).
 * 数量会缓存起来; RemObserver在数据改变时清除is_*_count_available, 下次再重新统计.
 * 单独请求某一类(21-23)是同步后发出的, 总是重新统计.
 */
public class ThreadLoadLocalCount extends Thread {
	public static boolean is_contact_count_available = false;
	public static boolean is_sms_count_available = false;
	public static boolean is_calllog_count_available = false;

	private static int contactCount = 0;
	private static int smsCount = 0;
	private static int calllogCount = 0;

	private Context context;
	private Handler handler;
	private int what;

	public ThreadLoadLocalCount(Context context, Handler handler, int what) {
		this.context = context;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		switch (what) {
		case 20:
			sendContactCount(false);
			sendSmsCount(false);
			sendCallLogCount(false);
			break;
		case 21:
			sendContactCount(true);
			break;
		case 22:
			sendSmsCount(true);
			break;
		case 23:
			sendCallLogCount(true);
			break;
		}
	}

	private void sendContactCount(boolean reload) {
		int count;
		synchronized (ThreadLoadLocalCount.class) {
			if (reload || !is_contact_count_available) {
				// 先置为可用, 统计期间数据又改变时RemObserver会再清掉
				is_contact_count_available = true;
				try {
					contactCount = new ContactMgr(context).getCount();
				} catch (Exception e) {
					e.printStackTrace();
					is_contact_count_available = false;
					contactCount = 0;
				}
			}
			count = contactCount;
		}
		handler.sendMessage(handler.obtainMessage(24, count));
	}

	private void sendSmsCount(boolean reload) {
		int count;
		synchronized (ThreadLoadLocalCount.class) {
			if (reload || !is_sms_count_available) {
				is_sms_count_available = true;
				smsCount = new SmsMgr(context).getList().size();
			}
			count = smsCount;
		}
		handler.sendMessage(handler.obtainMessage(25, count));
	}

	private void sendCallLogCount(boolean reload) {
		int count;
		synchronized (ThreadLoadLocalCount.class) {
			if (reload || !is_calllog_count_available) {
				is_calllog_count_available = true;
				calllogCount = new CallLogMgr(context).getList().size();
			}
			count = calllogCount;
		}
		handler.sendMessage(handler.obtainMessage(26, count));
	}
}
