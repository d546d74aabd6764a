package com.zenlevan.android;

import android.database.ContentObserver;
import android.os.Handler;

import com.zenlevan.thread.ThreadLoadLocalCount;

public class RemObserver extends ContentObserver {

	public static boolean LOCK_CONTACT = false;
	public static boolean LOCK_SMS = false;
	public static boolean LOCK_CALLLOG = false;

	private int type;

	public RemObserver(Handler handler, int type) {
		super(handler);
		this.type = type;
	}

	public RemObserver(Handler handler) {
		super(handler);
	}

	public void onChange(boolean selfChange) {
		if (type == 2) {
			ThreadLoadLocalCount.is_contact_count_available = false;
			if (LOCK_CONTACT) {
				return;
			}
		} else if (type == 3) {
			ThreadLoadLocalCount.is_sms_count_available = false;
			if (LOCK_SMS) {
				return;
			}
		} else if (type == 4) {
			ThreadLoadLocalCount.is_calllog_count_available = false;
			if (LOCK_CALLLOG) {
				return;
			}
		}

		if (SyncService.hanlder != null) {
			SyncService.hanlder.sendEmptyMessage(type);
		}
		super.onChange(selfChange);
	}

}
