package com.zenlevan.thread;

import android.content.Context;
import android.os.Handler;

import com.zenlevan.bean.CallLogMgr;
import com.zenlevan.bean.ContactMgr;
import com.zenlevan.bean.SmsMgr;
import com.zenlevan.config.Msg;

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
		case Msg.LOAD_ALL:
			sendContactCount(false);
			sendSmsCount(false);
			sendCallLogCount(false);
			break;
		case Msg.LOAD_CONTACT_COUNT:
			sendContactCount(true);
			break;
		case Msg.LOAD_SMS_COUNT:
			sendSmsCount(true);
			break;
		case Msg.LOAD_CALLLOG_COUNT:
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
		handler.sendMessage(handler.obtainMessage(Msg.REFRESH_LOCAL_CONTACT_COUNT, count));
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
		handler.sendMessage(handler.obtainMessage(Msg.REFRESH_LOCAL_SMS_COUNT, count));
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
		handler.sendMessage(handler.obtainMessage(Msg.REFRESH_LOCAL_CALLLOG_COUNT, count));
	}
}
