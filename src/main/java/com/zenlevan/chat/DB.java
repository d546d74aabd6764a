package com.zenlevan.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlevan.android.REMApplication;

/**
 * 聊天的本地数据库(表 sms 和 talk 由 ChatSmsMgr 和 ChatTalkMgr 创建)
 * 调用者在本对象上加锁
 */
public class DB {
	private static final String DB_NAME = "chat.db";

	private SQLiteDatabase db = null;

	/** 第一次使用时打开数据库; context为null时用程序的Application */
	private synchronized SQLiteDatabase open(Context context) {
		if (db == null || !db.isOpen()) {
			Context ctx = context != null ? context : REMApplication.getInstance();
			if (ctx == null) {
				System.out.println("DB: no context, database not opened");
				return null;
			}
			db = ctx.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		}
		return db;
	}

	public synchronized void execSQL(Context context, String sql) {
		try {
			SQLiteDatabase d = open(context);
			if (d != null) {
				d.execSQL(sql);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询, 出错时返回null; 调用者关闭Cursor
	 */
	public synchronized Cursor rawQuery(Context context, String sql) {
		try {
			SQLiteDatabase d = open(context);
			if (d != null) {
				return d.rawQuery(sql, null);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
