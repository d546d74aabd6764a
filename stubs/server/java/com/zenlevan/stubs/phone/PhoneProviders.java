/*
 * Stands in for the phone's own contacts, SMS and call-log providers (authorities
 * com.android.contacts, sms and call_log), which Robolectric lacks: small working providers over
 * SQLite with the tables and columns the app reads and writes. install() registers them, as the
 * phone holds them, and makes the app's data folder /data/data/<package> that the phone provides.
 * Used by the tests and by the README's start.
 */
package com.zenlevan.stubs.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import org.robolectric.Robolectric;

public abstract class PhoneProviders extends ContentProvider {

	/** Registers the three providers for this run and makes the app's data folder. */
	public static void install(Context context) {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Robolectric.setupContentProvider(Sms.class, "sms");
		Robolectric.setupContentProvider(CallLog.class, "call_log");
		new File("/data/data/" + context.getPackageName()).mkdirs();
	}

	protected SQLiteDatabase db;

	/** CREATE statements of this provider's tables and views. */
	protected abstract String[] schema();

	/** The table or view a uri names (its id segment left out), or null. */
	protected abstract String table(List<String> path);

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String sql : schema()) {
			db.execSQL(sql);
		}
		return true;
	}

	private String tableOf(Uri uri) {
		String table = table(uri.getPathSegments());
		if (table == null) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return table;
	}

	/** Adds "_id=<id>" when the uri ends in a row id. */
	private static String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last == null || !TextUtils.isDigitsOnly(last)) {
			return selection;
		}
		String byId = "_id=" + last;
		return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
	}

	protected void changed(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query(tableOf(uri), projection, where(uri, selection), args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(tableOf(uri), "_id", values);
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int count = db.update(tableOf(uri), values, where(uri, selection), args);
		changed(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int count = db.delete(tableOf(uri), where(uri, selection), args);
		changed(uri);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Contacts: raw_contacts and data as the app writes them; contacts (one per raw contact, named
	 * by its name row) and data/phones are views over them. The raw contacts have no account, so
	 * the phone deletes them at once, with their data, rather than marking them deleted.
	 */
	public static class Contacts extends PhoneProviders {
		@Override
		protected String[] schema() {
			StringBuilder data = new StringBuilder();
			for (int i = 1; i <= 14; i++) {
				data.append(", data").append(i);
			}
			String name = "'vnd.android.cursor.item/name'";
			return new String[] {
					"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ " deleted INTEGER NOT NULL DEFAULT 0, aggregation_mode INTEGER NOT NULL DEFAULT 0)",
					"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
							+ " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
							+ " is_super_primary INTEGER NOT NULL DEFAULT 0" + data + ", data15 BLOB)",
					"CREATE VIEW contacts AS SELECT r._id AS _id, (SELECT data1 FROM data d WHERE"
							+ " d.raw_contact_id = r._id AND d.mimetype = " + name + " LIMIT 1) AS display_name,"
							+ " (SELECT _id FROM data d WHERE d.raw_contact_id = r._id AND"
							+ " d.mimetype = 'vnd.android.cursor.item/photo' LIMIT 1) AS photo_id"
							+ " FROM raw_contacts r WHERE r.deleted = 0",
					"CREATE VIEW phones AS SELECT d.*, d.raw_contact_id AS contact_id FROM data d JOIN raw_contacts r"
							+ " ON r._id = d.raw_contact_id WHERE r.deleted = 0"
							+ " AND d.mimetype = 'vnd.android.cursor.item/phone_v2'" };
		}

		@Override
		protected String table(List<String> path) {
			if (path.isEmpty()) {
				return null;
			}
			String first = path.get(0);
			if (first.equals("data") && path.size() > 1 && path.get(1).equals("phones")) {
				return "phones";
			}
			return first.equals("raw_contacts") || first.equals("data") || first.equals("contacts") ? first : null;
		}

		/** The phone tells observers of raw contacts of every change to contacts. */
		@Override
		protected void changed(Uri uri) {
			super.changed(uri);
			if (!uri.getPathSegments().get(0).equals("raw_contacts")) {
				super.changed(Uri.parse("content://com.android.contacts/raw_contacts"));
			}
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int count = super.delete(uri, selection, args);
			db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
			return count;
		}
	}

	/** SMS: the messages table behind content://sms. */
	public static class Sms extends PhoneProviders {
		@Override
		protected String[] schema() {
			return new String[] { "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
					+ " address TEXT, person INTEGER, date INTEGER, read INTEGER DEFAULT 0, type INTEGER,"
					+ " body TEXT, seen INTEGER DEFAULT 0)" };
		}

		@Override
		protected String table(List<String> path) {
			return path.isEmpty() || TextUtils.isDigitsOnly(path.get(0)) ? "sms" : null;
		}
	}

	/** Call log: the calls table behind content://call_log/calls. */
	public static class CallLog extends PhoneProviders {
		@Override
		protected String[] schema() {
			return new String[] { "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
					+ " date INTEGER, duration INTEGER, type INTEGER, new INTEGER, name TEXT,"
					+ " numbertype INTEGER, numberlabel TEXT)" };
		}

		@Override
		protected String table(List<String> path) {
			return !path.isEmpty() && path.get(0).equals("calls") ? "calls" : null;
		}
	}
}
