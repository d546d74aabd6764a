package com.zenlevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.zenlevan.bean.Contact;
import com.zenlevan.bean.ContactData;
import com.zenlevan.bean.Login;
import com.zenlevan.bean.Sms;
import com.zenlevan.bean.SyncStatus;
import com.zenlevan.bean.SyncStatusMgr;
import com.zenlevan.config.ContextSave;
import com.zenlevan.contact.MimeType;
import com.zenlevan.protocol.JsonSync;
import com.zenlevan.server.RomeServer;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.JsonTool;
import com.zenlevan.tools.MD5;
import com.zenlevan.transmission.TransContact;
import com.zenlevan.transmission.TransSms;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTabTest {

	private PhoneData phone;

	@Before
	public void setUp() throws Exception {
		phone = new PhoneData();
	}

	@After
	public void tearDown() throws Exception {
		phone.cleanup();
	}

	private static String text(SyncActivity sync, int id) {
		return ((TextView) sync.findViewById(id)).getText().toString();
	}

	/** Taps a row of the sync tab, picks an item of its dialog and says yes; waits for the toast. */
	private static String sync(SyncActivity sync, int row, int item) throws Exception {
		ShadowToast.reset();
		sync.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (item > 0) {
			shadowOf(dialog).clickOnItem(item);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PhoneData.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void syncTabShowsLocalAndServerCountsAndLastSync() throws Exception {
		phone.addContact("张三", "13800000001");
		phone.addContact("张三", "13800000002");
		phone.addContact("李四", "13900000001");
		phone.addSms("10086", "话费", 1000L, 1);
		phone.addCall("10010", 2000L, 30, 2);
		// another phone of the account has backed up two messages
		TransSms backup = new TransSms();
		backup.setMethod(1);
		for (String address : new String[] { "1", "2" }) {
			Sms sms = new Sms();
			sms.setAddress(address);
			backup.getList().add(sms);
		}
		RomeServer.post2(JsonSync.build(new ArrayList<Object>(Arrays.asList(backup,
				new Login(phone.user, MD5.getMD5(phone.password))))));
		SyncStatusMgr statusMgr = new SyncStatusMgr(phone.app);
		HashMap<String, SyncStatus> status = statusMgr.get();
		status.put(phone.uid + "-2", new SyncStatus(2, 0));
		statusMgr.save(status);

		// MainActivity's sync tab runs it from this Intent (Robolectric's TabActivity gives no tab content)
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, new Intent()).setup().get();
		PhoneData.waitFor(() -> text(sync, R.id.main_sms_netnum).equals("2")
				&& text(sync, R.id.main_contacts_localnum).equals("2"));
		assertEquals("1", text(sync, R.id.main_sms_localnum));
		assertEquals("1", text(sync, R.id.main_call_localnum));
		assertEquals("0", text(sync, R.id.main_contacts_netnum));
		assertTrue(text(sync, R.id.main_sms_lastsync).contains(sync.getString(R.string.fromClient)));
	}

	@Test
	public void smsBackupSendsOnlyNewMessagesAndRestoreInsertsWhatThePhoneLacks() throws Exception {
		phone.addSms("10086", "话费余额", 1000L, 1);
		phone.addSms("10010", "流量", 2000L, 1);
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, new Intent()).setup().get();
		String ok = sync.getString(R.string.toast_sync_success);
		assertEquals(ok, sync(sync, R.id.main_sms_layout, 0));
		assertEquals("2", text(sync, R.id.main_sms_netnum));
		assertEquals(sync.getString(R.string.no_data_need_update), sync(sync, R.id.main_sms_layout, 0));
		phone.addSms("13800000001", "晚上见", 3000L, 2);
		assertEquals(ok, sync(sync, R.id.main_sms_layout, 0));
		assertEquals(3, phone.serverCounts().getDataCount().getSms_current());

		phone.app.getContentResolver().delete(Uri.parse("content://sms"), "address<>'10086'", null);
		assertEquals(ok, sync(sync, R.id.main_sms_layout, 1));
		ArrayList<String> sms = new ArrayList<String>();
		for (String[] row : phone.rows(Uri.parse("content://sms"), "address", "body", "date", "type")) {
			sms.add(String.join("|", row));
		}
		sms.sort(null);
		assertEquals("[10010|流量|2000|1, 10086|话费余额|1000|1, 13800000001|晚上见|3000|2]", sms.toString());
	}

	@Test
	public void callLogBackupAndRestore() throws Exception {
		phone.addCall("10086", 1000L, 65, 1);
		phone.addCall("+86 138-0000-0001", 2000L, 0, 3);
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, new Intent()).setup().get();
		String ok = sync.getString(R.string.toast_sync_success);
		assertEquals(ok, sync(sync, R.id.main_call_layout, 0));
		assertEquals("2", text(sync, R.id.main_call_netnum));

		phone.app.getContentResolver().delete(android.provider.CallLog.Calls.CONTENT_URI, null, null);
		assertEquals(ok, sync(sync, R.id.main_call_layout, 1));
		ArrayList<String> calls = new ArrayList<String>();
		for (String[] row : phone.rows(android.provider.CallLog.Calls.CONTENT_URI, "number", "date", "duration", "type")) {
			calls.add(String.join("|", row));
		}
		calls.sort(null);
		assertEquals("[10086|1000|65|1, 13800000001|2000|0|3]", calls.toString());
		PhoneData.waitFor(() -> text(sync, R.id.main_call_lastsync).contains(sync.getString(R.string.fromServer)));
	}

	/** A data row as a phone sends it: value holds the keys Base64-encoded, data the match key. */
	private static ContactData row(int mimeType, String key, String... keysAndValues) {
		HashMap<String, String> value = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			value.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		ContactData row = new ContactData();
		row.setMimeType(mimeType);
		row.setValue(JsonTool.buildMapToJson(value, true));
		row.setData(Base64.encodeString2String(key));
		return row;
	}

	private static Contact contact(String name, ContactData... rows) {
		Contact contact = new Contact();
		contact.setDisplayName(name);
		contact.getDataList().add(row(MimeType.TYPE_STRUCTUREDNAME, "", "DISPLAY_NAME", name, "GIVEN_NAME", name));
		contact.getDataList().addAll(Arrays.asList(rows));
		return contact;
	}

	@Test
	public void twoWayContactSyncBringsChangesFromEitherSideToBoth() throws Exception {
		phone.addContact("张三", "138-0000-0001");
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, new Intent()).setup().get();
		String ok = sync.getString(R.string.toast_sync_success);
		assertEquals(ok, sync(sync, R.id.main_contacts_layout, 0));
		assertEquals("1", text(sync, R.id.main_contacts_netnum));

		// another phone of the account syncs: it has 李四, and an e-mail address for 张三
		TransContact other = new TransContact();
		other.setMethod(1);
		other.getList().add(contact("李四", row(MimeType.TYPE_PHONE, "13900000002", "NUMBER", "13900000002", "TYPE", "2")));
		other.getList().add(contact("张三", row(MimeType.TYPE_EMAIL, "zs@example.com", "DATA", "zs@example.com", "TYPE", "1")));
		RomeServer.post2(JsonSync.build(new ArrayList<Object>(Arrays.asList(other,
				new Login(phone.user, MD5.getMD5(phone.password))))));
		// and this phone gets 王五
		phone.addContact("王五", "13700000003");

		assertEquals(ok, sync(sync, R.id.main_contacts_layout, 0));
		assertEquals("[张三:138-0000-0001,zs@example.com, 李四:13900000002, 王五:13700000003]", phone.contacts());
		assertEquals("3", text(sync, R.id.main_contacts_netnum));
		assertTrue(text(sync, R.id.main_contacts_lastsync).length() > 0);
	}

	@Test
	public void removalsOnThePhoneAreRemovedOnTheServerAndNumbersMatchWhateverTheirFormat() throws Exception {
		phone.addContact("张三", "+86 138-0000-0001", "13800000002");
		phone.addContact("李四", "13900000002");
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, new Intent()).setup().get();
		String ok = sync.getString(R.string.toast_sync_success);
		assertEquals(ok, sync(sync, R.id.main_contacts_layout, 0));
		ContentResolver resolver = phone.app.getContentResolver();
		resolver.delete(ContactsContract.Data.CONTENT_URI, "data1='13800000002'", null);
		resolver.delete(ContactsContract.RawContacts.CONTENT_URI,
				"_id in (select raw_contact_id from data where data1='李四')", null);
		assertEquals(ok, sync(sync, R.id.main_contacts_layout, 0));
		assertEquals("1", text(sync, R.id.main_contacts_netnum));

		// a new phone of the account with the same number, differently written, gets only the name
		TransContact fresh = new TransContact();
		fresh.setMethod(1);
		fresh.getList().add(contact("张三", row(MimeType.TYPE_PHONE, "13800000001", "NUMBER", "138 0000 0001")));
		TransContact reply = null;
		for (Object item : JsonSync.parse(RomeServer.post2(JsonSync.build(new ArrayList<Object>(Arrays.asList(fresh,
				new Login(phone.user, MD5.getMD5(phone.password)))))))) {
			reply = item instanceof TransContact ? (TransContact) item : reply;
		}
		assertEquals(1, reply.getResult());
		assertEquals(0, reply.getList().size());
	}

	@Test
	public void aWrongPasswordIsToldAndNothingIsKept() throws Exception {
		phone.addSms("10086", "话费", 1000L, 1);
		ContextSave.password = "wrong";
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, new Intent()).setup().get();
		assertEquals(sync.getString(R.string.toast_login_error), sync(sync, R.id.main_sms_layout, 0));
		ContextSave.password = phone.password;
		assertEquals(sync.getString(R.string.toast_sync_success), sync(sync, R.id.main_sms_layout, 0));
	}
}
