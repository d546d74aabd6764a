package com.zenlevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.w.song.widget.scroll.SlidePageView;

import com.zenlevan.Phone;
import com.zenlevan.bean.Device;
import com.zenlevan.config.Config;
import com.zenlevan.config.ContextSave;
import com.zenlevan.device.DeviceUtil;
import com.zenlevan.socket.AndroidSocketManage;
import com.zenlevan.stubs.StubServers;
import com.zenlevan.stubs.pc.PcPeer;
import com.zenlevan.thread.ThreadCacheImage;
import com.zenlevan.thread.ThreadServer;
import com.zenlevan.tools.Tools;

/** The start: ImpSystemPage -> LogoActivity -> MainActivity with its device list, and exit. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		StubServers.startAll();
		Phone.wifi("127.0.0.1", "02:00:00:00:00:0A");
		Config.systemRuning = true;
	}

	@After
	public void tearDown() throws Exception {
		// what exit does, for the tests that do not exit
		Config.systemRuning = false;
		ContextSave.asm.stopAll();
		ThreadServer server = ThreadServer.thread;
		if (server != null) {
			server.interrupt();
			server.join(2000);
		}
		if (ContextSave.udpSend != null) {
			ContextSave.udpSend.interrupt();
		}
		if (ContextSave.udpThread != null) {
			ContextSave.udpThread.interrupt();
			ContextSave.udpThread.join(2000);
		}
		ContextSave.udpThread = null;
		ContextSave.udpSend = null;
		ContextSave.isstart = false;
		DeviceUtil.getInstance().RemoveAll();
	}

	/** LogoActivity's splash: runs its delay on Robolectric's clock until it opens MainActivity. */
	private Intent bootToMainScreen() throws Exception {
		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
		for (int i = 0; i < 200; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(200));
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(logo.get()).getNextStartedActivity();
			if (next != null) {
				assertTrue(logo.get().isFinishing());
				return next;
			}
		}
		fail("the splash never opened the main screen");
		return null;
	}

	private static boolean listens(int port) {
		try {
			new Socket("127.0.0.1", port).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void firstRunShowsTheGuideThenGoesStraightToTheSplash() {
		ImpSystemPage guide = Robolectric.buildActivity(ImpSystemPage.class).setup().get();
		assertEquals(SyncService.class.getName(), shadowOf(guide).getNextStartedService().getComponent().getClassName());
		SlidePageView pages = (SlidePageView) guide.findViewById(R.id.myslideview);
		assertTrue(pages.getChildCount() > 1);
		guide.findViewById(R.id.yiindaoBut).performClick();
		assertEquals(LogoActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		Tools.setShowWellcomePage(guide, false);   // what the splash does
		ImpSystemPage again = Robolectric.buildActivity(ImpSystemPage.class).setup().get();
		assertNull(again.findViewById(R.id.myslideview));
		assertEquals(LogoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void splashStartsTheWorkersAndOpensTheMainScreen() throws Exception {
		File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		album.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(album, "a.jpg"));
		out.write(new byte[] { 1, 2, 3 });
		out.close();

		Intent main = bootToMainScreen();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertNotNull(ThreadServer.thread);
		assertTrue(ThreadServer.thread.isAlive());
		assertTrue(ContextSave.udpThread.isAlive());
		assertTrue(ContextSave.udpSend.isAlive());
		for (int i = 0; i < 50 && !(listens(AndroidSocketManage.COMMAND_PORT) && listens(AndroidSocketManage.FILE_PORT)
				&& listens(AndroidSocketManage.HTTP_PORT)); i++) {
			Thread.sleep(100);
		}
		assertTrue(listens(AndroidSocketManage.COMMAND_PORT));
		assertTrue(listens(AndroidSocketManage.FILE_PORT));
		assertTrue(listens(AndroidSocketManage.HTTP_PORT));
		for (int i = 0; i < 50 && ThreadCacheImage.run; i++) {
			Thread.sleep(100);
		}
		String[] cached = ThreadCacheImage.getCacheRoot().list();
		assertEquals(1, cached.length);
		assertTrue(cached[0].endsWith("to=DCIMto=Cameradirname=Camera"));
	}

	@Test
	public void mainScreenListsTheDriveAndADeviceAnnouncedOnTheLan() throws Exception {
		Intent main = bootToMainScreen();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		TabHost tabs = activity.getTabHost();
		assertEquals(2, tabs.getTabWidget().getTabCount());
		assertEquals(0, tabs.getCurrentTab());
		DeviceActivity devices = (DeviceActivity) activity.getLocalActivityManager().getActivity("tab_devicelist");
		ListView list = (ListView) devices.findViewById(R.id.ComputersListView);
		assertTrue(((Device) list.getAdapter().getItem(0)).isNetDrive());

		// the PC on the LAN announces itself
		for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(2, list.getAdapter().getCount());
		Device found = (Device) list.getAdapter().getItem(1);
		assertEquals(PcPeer.get().getName(), found.getDeviceName());
		assertEquals("LOCAL", found.getType());

		// a tap opens the device's functions, the drive entry opens the drive chooser
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent opened = shadowOf(devices).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), opened.getComponent().getClassName());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(NetDriveDialogActivity.class.getName(), shadowOf(devices).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutANetworkTheMainScreenAsksForWifi() {
		Phone.offline();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(OpenWifiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitStopsTheWorkersAndEndsTheApp() throws Exception {
		Intent main = bootToMainScreen();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Activity feedback = Robolectric.buildActivity(ActivityFeedbackMain.class).setup().get();
		ThreadServer server = ThreadServer.thread;
		Thread udp = ContextSave.udpThread;
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		server.join(3000);
		udp.join(3000);
		assertFalse(server.isAlive());
		assertNull(ThreadServer.thread);
		assertFalse(udp.isAlive());
		assertFalse(listens(AndroidSocketManage.COMMAND_PORT));
		assertTrue(activity.isFinishing());
		assertTrue(feedback.isFinishing());
		Intent close = shadowOf(activity).getNextStartedActivity();
		assertEquals(CloseActivity.class.getName(), close.getComponent().getClassName());
		ActivityController<CloseActivity> end = Robolectric.buildActivity(CloseActivity.class, close).setup();
		assertTrue(end.get().isFinishing());
		end.destroy();
		assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
