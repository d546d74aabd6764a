package com.zenlevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.bean.Contact;
import com.zenlevan.bean.ContactMgr;
import com.zenlevan.bean.Device;
import com.zenlevan.bean.Protocol;
import com.zenlevan.socket.AndroidSocketManage;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private PhoneData phone;

	@Before
	public void setUp() throws Exception {
		phone = new PhoneData();
		MainActivity.contactsProtocolMap.clear();
	}

	@After
	public void tearDown() throws Exception {
		phone.cleanup();
	}

	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@Test
	public void contactsPickedWithTheSidebarReachTheOtherPhoneWithTheRemark() throws Exception {
		phone.addContact("张三", "13800000001");
		phone.addContact("张三", "13800000002");
		phone.addContact("李四", "13900000002");
		phone.addContact("Bob", "5551234");
		phone.addContact("123", "5550000");
		// the other phone, on this machine: its command port and main screen
		AndroidSocketManage.COMMAND_PORT = freePort();
		AndroidSocketManage.FILE_PORT = freePort();
		AndroidSocketManage.HTTP_PORT = freePort();
		new AndroidSocketManage().startAll();
		System.setProperty("rem.peerPort", String.valueOf(AndroidSocketManage.COMMAND_PORT));
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();

		Device device = new Device();
		device.setDeviceName("另一部手机");
		device.setDeviceType("Android");
		device.setType("LOCAL");
		device.setIpAddress("127.0.0.1");
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class,
				new Intent().putExtra("device", device)).setup().get();
		ListView rows = (ListView) dialog.findViewById(R.id.dialog_activity_listView);
		rows.performItemClick(rows.getChildAt(4), 4, 4);
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
				shadowOf(dialog).getNextStartedActivity()).setup().get();
		PhoneData.waitFor(() -> contacts.getListAdapter() != null);

		assertEquals(4, contacts.getListAdapter().getCount());
		assertNotEquals(View.VISIBLE, contacts.findViewById(R.id.tv_A).getVisibility());
		TextView letterL = (TextView) contacts.findViewById(R.id.tv_L);
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.tv_64).getVisibility());
		letterL.performClick();
		assertEquals(2, contacts.getListView().getSelectedItemPosition());
		assertEquals("李四", ((Contact) contacts.getListAdapter().getItem(2)).getDisplayName());

		contacts.findViewById(R.id.btn_selectall).performClick();
		contacts.findViewById(R.id.btn_remark).performClick();
		((EditText) contacts.findViewById(R.id.musicbeizhuInfo)).setText("今晚聚餐");
		contacts.findViewById(R.id.musicbzok).performClick();
		contacts.findViewById(R.id.btn_send).performClick();
		PhoneData.waitFor(() -> !MainActivity.contactsProtocolMap.isEmpty());
		new AndroidSocketManage().stopAll();
		System.clearProperty("rem.peerPort");

		Intent opened = shadowOf(other).getNextStartedActivity();
		assertEquals(ContactsReceiveActivity.class.getName(), opened.getComponent().getClassName());
		Protocol received = MainActivity.contactsProtocolMap.get(opened.getLongExtra("key", 0));
		assertTrue(received.getCommand().getNote().endsWith("\\n备注:今晚聚餐"));
		ArrayList<String> names = new ArrayList<String>();
		for (Contact contact : received.getCommand().getPhoneBookList()) {
			names.add(contact.getDisplayName() + contact.getDataList().size());
		}
		assertEquals("[123" + 2 + ", Bob2, 李四2, 张三3]", names.toString());
	}

	@Test
	public void acceptedContactsMergeByNameIntoThePhone() throws Exception {
		phone.addContact("张三", "13800000001", "13800000002");
		phone.addContact("李四", "13900000002");
		// what another phone sent: its contacts as ContactMgr reads them
		ArrayList<Contact> sent = new ContactMgr(phone.app).getList();
		phone.app.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, "data1='13800000002'", null);
		phone.app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
				"_id in (select raw_contact_id from data where data1='李四')", null);
		phone.addContact("王五", "13700000003");
		Protocol protocol = new Protocol();
		protocol.setCommand(new com.zenlevan.bean.Command());
		protocol.getCommand().setNote("小王给您发送了名片\\n备注:存一下");
		protocol.getCommand().setPhoneBookList(sent);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.titleHandler.obtainMessage(3, protocol).sendToTarget();
		PhoneData.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ContactsReceiveActivity receive = Robolectric.buildActivity(ContactsReceiveActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("小王给您发送了名片\n备注:存一下", ((TextView) receive.findViewById(R.id.tv_title)).getText().toString());
		receive.findViewById(R.id.btn_accept).performClick();
		PhoneData.waitFor(() -> receive.getString(R.string.receive_contacts_success).equals(
				String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("[张三:13800000001,13800000002, 李四:13900000002, 王五:13700000003]", phone.contacts());
	}
}
