package com.zenlevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlevan.bean.Device;
import com.zenlevan.computer.OfflinePcMgr;
import com.zenlevan.config.ContextSave;
import com.zenlevan.stubs.backend.Backend;
import com.zenlevan.thread.ThreadServer;
import com.zenlevan.tools.MySharedPreferences;

/** Auto-login with the account's computers in the device list, logout, and shutting a PC down. */
@RunWith(RobolectricTestRunner.class)
public class MyComputersTest extends WithBackend {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Backend.Computer pc;
	private ListView list;

	/** An account saved by an earlier login, and the worker that LogoActivity starts. */
	private MainActivity autoLogin() throws Exception {
		backend.addUser("13700000007", "pw7777");
		pc = backend.addComputer("13700000007", "Office-PC", "00:1a:2b:3c:4d:5e", tmp.newFolder());
		MySharedPreferences.setUsername(app, "13700000007");
		MySharedPreferences.setPassword(app, "pw7777");
		MySharedPreferences.setAutoLogin(app, true);
		ContextSave.context = app;
		MainActivity main = mainScreen();
		list = (ListView) deviceList.findViewById(R.id.ComputersListView);
		ThreadServer.thread = new ThreadServer(app);
		ThreadServer.thread.start();
		waitFor("my computer listed", () -> list.getAdapter().getCount() == 2);
		return main;
	}

	private String info(int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.info)).getText().toString();
	}

	@Test
	public void autoLoginListsMyComputersAndKeepsThem() throws Exception {
		MainActivity main = autoLogin();
		Device listed = (Device) list.getAdapter().getItem(0);
		assertEquals("Office-PC", listed.getDeviceName());
		assertEquals("00:1A:2B:3C:4D:5E", listed.getMacsAddress());
		assertEquals(Long.valueOf(pc.id), listed.getId());
		assertTrue(listed.getOnLine());
		assertEquals("关联设备", info(0));
		assertTrue(((Device) list.getAdapter().getItem(1)).isNetDrive());
		assertTrue(ContextSave.isLogin);
		assertEquals("13700000007", app.getUsername());
		assertEquals(backend.userId("13700000007"), ContextSave.userid);
		assertTrue(main.getTitle().toString().endsWith("(13700000007)"));
		@SuppressWarnings("unchecked")
		ArrayList<Device> cached = (ArrayList<Device>) new OfflinePcMgr(app).get().get("13700000007");
		assertEquals("Office-PC", cached.get(0).getDeviceName());
	}

	@Test
	public void logoutFromTheMenuForgetsTheAccountEverywhere() throws Exception {
		MainActivity main = autoLogin();
		ThreadServer worker = ThreadServer.thread;
		shadowOf(main).clickMenuItem(R.id.menu_logout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("list without my computer", () -> list.getAdapter().getCount() == 1);

		assertFalse(ContextSave.isLogin);
		assertTrue(ContextSave.isClickLogout);
		assertNull(ContextSave.unameString);
		assertNull(ContextSave.password);
		assertEquals(0, ContextSave.userid);
		assertNull(app.getUsername());
		assertNull(app.getPassword());
		assertFalse(MySharedPreferences.getAutoLogin(app));
		assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
		worker.join(5000);
		assertFalse(worker.isAlive());
		assertNull(ThreadServer.thread);

		// the menu offers to log in again, and the login screen starts the worker anew
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(main);
		main.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_login).isVisible());
		assertFalse(menu.findItem(R.id.menu_logout).isVisible());
		shadowOf(main).clickMenuItem(R.id.menu_login);
		LoginActivity login = next(main, LoginActivity.class).get();
		((TextView) login.findViewById(R.id.login_user_password)).setText("pw7777");
		login.findViewById(R.id.login_button).performClick();
		waitFor("login", login::isFinishing);
		assertNotNull(ThreadServer.thread);
		assertNotSame(worker, ThreadServer.thread);
	}

	@Test
	public void shutDownAPcFromTheDeviceList() throws Exception {
		autoLogin();
		View row = list.getAdapter().getView(0, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		PopupWindow window = shadowOf(app).getLatestPopupWindow();
		View content = window.getContentView();
		assertEquals(View.VISIBLE, content.findViewById(R.id.alert_btn_shutdown).getVisibility());
		assertEquals(View.VISIBLE, content.findViewById(R.id.alert_btn_download).getVisibility());
		assertEquals(View.GONE, content.findViewById(R.id.alert_btn_remove).getVisibility());
		content.findViewById(R.id.alert_btn_shutdown).performClick();

		RemDialog dialog = next(deviceList, RemDialog.class).get();
		assertEquals(dialog.getString(R.string.shutdown_computermessage) + "\n Office-PC ?",
				((TextView) dialog.findViewById(R.id.tishiClosePc)).getText().toString());
		dialog.findViewById(R.id.close_PC).performClick();
		waitFor("shutdown sent", () -> dialog.getString(R.string.closePC_OK).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(backend.computer(pc.id).online);
		assertTrue(info(0).endsWith("(离线)"));
		assertFalse(((Device) list.getAdapter().getItem(0)).getOnLine());
	}
}
