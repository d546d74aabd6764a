package com.zenlevan.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zenlevan.bean.Login;
import com.zenlevan.config.Config;
import com.zenlevan.config.ContextSave;
import com.zenlevan.protocol.JsonSync;
import com.zenlevan.pushsms.ThreadPushSmsListener;
import com.zenlevan.server.RomeServer;
import com.zenlevan.stubs.StubServers;
import com.zenlevan.stubs.phone.PhoneProviders;
import com.zenlevan.stubs.backend.Backend;
import com.zenlevan.thread.ThreadLoadLocalCount;
import com.zenlevan.tools.MD5;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.transmission.TransQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone the phone-data tests run on: its providers, a logged-in account of its own on the
 * sync server (the snapshot files under /data/data/<package> are per user id), and helpers.
 */
class PhoneData {
	final Application app = RuntimeEnvironment.getApplication();
	final String user = "u" + System.nanoTime();
	final String password = "pw" + user;
	final int uid = (int) (System.nanoTime() % 1000000000L) + 1000;

	PhoneData() throws Exception {
		StubServers.startAll();
		PhoneProviders.install(app);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Backend.get().addUser(user, password);
		ContextSave.userid = uid;
		ContextSave.unameString = user;
		ContextSave.password = password;
		ContextSave.isLogin = true;
		MySharedPreferences.setUsername(app, user);
		MySharedPreferences.setPassword(app, password);
		MySharedPreferences.setUserid(app, uid);
		MySharedPreferences.setAutoLogin(app, true);
		// counts cached by an earlier test's app
		ThreadLoadLocalCount.is_contact_count_available = false;
		ThreadLoadLocalCount.is_sms_count_available = false;
		ThreadLoadLocalCount.is_calllog_count_available = false;
		Config.handlerSyncActivity = null;
		RemObserver.LOCK_CONTACT = false;
		// the device tab, shown first, lets the main screen's waiting task end (Robolectric's
		// TabActivity shows no tab content); the serial AsyncTask queue waits for it
		ContextSave.isShowProgressDialog = false;
		ThreadPushSmsListener.lastRefreshTime = 0;
	}

	private ServiceController<SyncService> service;

	/** Runs the SyncService that the last startService asked for. */
	void runStartedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
	}

	/** Ends the service and the threads it started; removes this user's files from the phone's folder. */
	void cleanup() throws InterruptedException {
		if (service != null) {
			Thread watchdog = SyncService.ThreadSms.thread;
			service.destroy();
			if (watchdog != null) {
				watchdog.join();
			}
			Thread listener = ThreadPushSmsListener.thread;
			if (listener != null) {
				listener.interrupt();
				listener.join();
			}
		}
		for (String kind : new String[] { "-contact.gz", "-sms.gz", "-calllog.gz" }) {
			new File("/data/data/" + app.getPackageName() + "/" + uid + kind).delete();
		}
	}

	void addContact(String name, String... phones) {
		long raw = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		addData(raw, "vnd.android.cursor.item/name", "data1", name, "data2", name);
		for (String phone : phones) {
			addData(raw, "vnd.android.cursor.item/phone_v2", "data1", phone, "data2", "2");
		}
	}

	void addData(long raw, String mimetype, String... columns) {
		ContentValues values = new ContentValues();
		values.put("raw_contact_id", raw);
		values.put("mimetype", mimetype);
		for (int i = 0; i < columns.length; i += 2) {
			values.put(columns[i], columns[i + 1]);
		}
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}

	/** "name:row1,row2" per live contact, rows being data1 of its other rows, sorted. */
	String contacts() {
		ArrayList<String> list = new ArrayList<String>();
		for (String[] row : rows(ContactsContract.Contacts.CONTENT_URI, "_id", "display_name")) {
			ArrayList<String> data = new ArrayList<String>();
			Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "data1" },
					"raw_contact_id=? and mimetype<>'vnd.android.cursor.item/name'", new String[] { row[0] }, "data1");
			while (c.moveToNext()) {
				data.add(c.getString(0));
			}
			c.close();
			list.add(row[1] + ":" + String.join(",", data));
		}
		list.sort(null);
		return list.toString();
	}

	void addSms(String address, String body, long date, int type) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("type", type);
		values.put("read", 1);
		app.getContentResolver().insert(Uri.parse("content://sms"), values);
	}

	void addCall(String number, long date, int duration, int type) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("date", date);
		values.put("duration", duration);
		values.put("type", type);
		values.put("new", 0);
		app.getContentResolver().insert(android.provider.CallLog.Calls.CONTENT_URI, values);
	}

	/** The given columns of every row of uri, in _id order. */
	ArrayList<String[]> rows(Uri uri, String... columns) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		Cursor c = app.getContentResolver().query(uri, columns, null, null, "_id");
		while (c.moveToNext()) {
			String[] row = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = c.getString(i);
			}
			rows.add(row);
		}
		c.close();
		return rows;
	}

	/** The account's counts on the sync server, asked as the sync tab asks them. */
	TransQuery serverCounts() throws Exception {
		ArrayList<Object> request = new ArrayList<Object>(Arrays.asList(new TransQuery(),
				new Login(user, MD5.getMD5(password).toLowerCase())));
		for (Object item : JsonSync.parse(RomeServer.post2(JsonSync.build(request)))) {
			if (item instanceof TransQuery) {
				return (TransQuery) item;
			}
		}
		return null;
	}

	/** Runs the main looper until done holds (background work goes on meanwhile), 20 s at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
