package com.zenlevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.telephony.SmsManager;

import com.zenlevan.stubs.backend.Backend;
import com.zenlevan.thread.ThreadSync;
import com.zenlevan.tools.MySharedPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class AutoSyncTest {

	private PhoneData phone;

	@Before
	public void setUp() throws Exception {
		phone = new PhoneData();
	}

	@After
	public void tearDown() throws Exception {
		phone.cleanup();
	}

	private void modes(String contacts, String sms, String callLog) {
		MySharedPreferences.setStringValue(phone.app, "contact_syncmode", contacts);
		MySharedPreferences.setStringValue(phone.app, "sms_syncmode", sms);
		MySharedPreferences.setStringValue(phone.app, "callog_syncmode", callLog);
	}

	@Test
	public void eachChangedContactSyncsBySelfTenSecondsLater() throws Exception {
		modes("1", "0", "0");
		phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		phone.runStartedService();

		for (String name : new String[] { "赵六", "钱七" }) {
			phone.addContact(name, "13600000006");
			PhoneData.waitFor(() -> ThreadSync.thread != null);
			ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
			PhoneData.waitFor(() -> ThreadSync.thread == null);
		}
		assertEquals(2, phone.serverCounts().getDataCount().getContact_current());
	}

	@Test
	public void wifiOnlyModeWaitsForWifiAndModeZeroNeverSyncs() throws Exception {
		modes("0", "2", "0");
		phone.app.startService(new Intent(phone.app, SyncService.class));
		phone.runStartedService();
		phone.addSms("10086", "余额", 1000L, 1);
		phone.addCall("10086", 2000L, 10, 1);
		ShadowLooper.idleMainLooper();
		shadowOf(SyncService.hanlder.getLooper()).idle();
		assertNull(ThreadSync.thread);

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertNotNull(ThreadSync.thread);
		PhoneData.waitFor(() -> ThreadSync.thread == null);
		assertEquals(1, phone.serverCounts().getDataCount().getSms_current());
		assertEquals(0, phone.serverCounts().getDataCount().getCalllog_current());
	}

	@Test
	public void smsPushedByTheBackendIsSentAndAcknowledged() throws Exception {
		final Backend.Sms pushed = Backend.get().pushSms(phone.user, "13800000001,13900000002", "会议改到三点");
		phone.app.startService(new Intent(phone.app, SyncService.class));
		phone.runStartedService();
		PhoneData.waitFor(() -> pushed.sentBy != null);
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000002", sent.getDestinationAddress());
		assertEquals("会议改到三点", sent.getText());
	}
}
