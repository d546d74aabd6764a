package com.zenlevan.pclink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.android.DownloadActivity;
import com.zenlevan.android.FileActivity;
import com.zenlevan.android.R;
import com.zenlevan.computerfile.DownloadTask;
import com.zenlevan.config.ContextSave;
import com.zenlevan.stubs.pc.PcPeer;

import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PcDownloadTest {

	/** A long press downloads the PC's file into the download folder, over the socket and through the backend. */
	@Test
	public void aLongPressDownloadsThePcFileOverTheSocketAndThroughTheBackend() throws Exception {
		PcPeer pc = PhoneOnLan.start();
		byte[] pdf = pcFile(pc, "socket report.pdf", 100_000);
		byte[] jpg = pcFile(pc, "backend photo.jpg", 70_000);
		FileActivity files = browse(pc);
		download(files, "socket report.pdf");
		finished(files, "socket report.pdf", pdf, 1);

		pc.setAutoLogin(false);
		pc.logout();
		try {
			PhoneOnLan.waitFor("the PC logged out", () -> PhoneOnLan.reader(pc) == null);
			download(files, "backend photo.jpg");
			finished(files, "backend photo.jpg", jpg, 2);
		} finally {
			pc.setAutoLogin(true);
		}
	}

	/** The download manager shows progress, cancels a download, opens a finished one and clears both. */
	@Test
	public void theDownloadManagerShowsProgressCancelsOpensAndClears() throws Exception {
		PcPeer pc = PhoneOnLan.start();
		byte[] small = pcFile(pc, "manager small.txt", 10);
		pcFile(pc, "manager big.bin", 200_000);
		pc.setAutoLogin(false);
		pc.logout();
		try {
			PhoneOnLan.waitFor("the PC logged out", () -> PhoneOnLan.reader(pc) == null);
			FileActivity files = browse(pc);
			download(files, "manager small.txt");
			finished(files, "manager small.txt", small, 1);
			pc.setRate(40_000);
			download(files, "manager big.bin");

			files.onOptionsItemSelected(new RoboMenuItem(1));
			Intent manager = shadowOf(files).getNextStartedActivity();
			assertEquals(DownloadActivity.class.getName(), manager.getComponent().getClassName());
			DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class, manager).setup().get();
			ListView list = (ListView) downloads.findViewById(R.id.listview);
			PhoneOnLan.waitFor("progress", () -> {
				String p = text(row(list, "manager big.bin"), R.id.DownloadPercent);
				return !p.equals("0%") && !p.equals("100%");
			});
			int toasts = ShadowToast.shownToastCount();
			row(list, "manager big.bin").findViewById(R.id.btn_cancel).performClick();
			assertEquals(View.VISIBLE, row(list, "manager big.bin").findViewById(R.id.tv_cancel).getVisibility());
			PhoneOnLan.waitFor("the backend told", () -> !pc.getClosedDownloads().isEmpty());
			PhoneOnLan.waitFor("the part removed", () -> !new java.io.File(ContextSave.path, "manager big.bin").exists());
			assertEquals("a cancel is no network error", toasts, ShadowToast.shownToastCount());

			list.performItemClick(null, position(list, "manager small.txt"), 0);
			Intent open = shadowOf(downloads).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertTrue(open.getData().getPath().endsWith("manager small.txt"));

			downloads.onOptionsItemSelected(new RoboMenuItem(1));
			assertEquals(-1, position(list, "manager small.txt"));
			assertEquals(-1, position(list, "manager big.bin"));
		} finally {
			pc.setRate(0);
			pc.setAutoLogin(true);
		}
	}

	private static byte[] pcFile(PcPeer pc, String name, int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		java.io.File dir = new java.io.File(pc.getFolder().getRoot(), "dl");
		dir.mkdirs();
		Files.write(new java.io.File(dir, name).toPath(), data);
		new java.io.File(ContextSave.path, name).delete();
		return data;
	}

	/** FileActivity opened on the PC, showing D:\dl. */
	private static FileActivity browse(PcPeer pc) throws Exception {
		FileActivity files = Robolectric.buildActivity(FileActivity.class, PhoneOnLan.fileActivity(pc)).setup().get();
		for (String[] step : new String[][] { { "", "D:" }, { "D:", "dl" } }) {
			PhoneOnLan.waitFor(step[1], () -> position(grid(files), step[1]) >= 0);
			grid(files).performItemClick(null, position(grid(files), step[1]), 0);
		}
		PhoneOnLan.waitFor("D:\\dl", () -> text(files.findViewById(android.R.id.content), R.id.PathText).startsWith("D:\\dl"));
		return files;
	}

	/** The long press menu's download item on a file. */
	private static void download(FileActivity files, String name) {
		int pos = position(grid(files), name);
		AdapterContextMenuInfo info = new AdapterContextMenuInfo(null, pos, pos);
		files.onContextItemSelected(new RoboMenuItem(2) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	private static void finished(FileActivity files, String name, byte[] data, int notificationId) throws Exception {
		java.io.File saved = new java.io.File(ContextSave.path, name);
		PhoneOnLan.waitFor(name + " downloaded", () -> {
			DownloadTask t = task(name);
			return t != null && t.getOperator() == DownloadTask.Operator.finish;
		});
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
		NotificationManager nm = (NotificationManager) files.getSystemService(Context.NOTIFICATION_SERVICE);
		PhoneOnLan.waitFor("the notification opens " + name, () -> {
			Notification n = shadowOf(nm).getNotification(notificationId);
			Intent i = n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction()) && i.getData().getPath().equals(saved.getPath());
		});
	}

	private static DownloadTask task(String name) {
		for (DownloadTask t : DownloadActivity.list) {
			if (name.equals(t.getFileName())) {
				return t;
			}
		}
		return null;
	}

	private static GridView grid(FileActivity files) {
		return (GridView) files.findViewById(R.id.gridview);
	}

	private static int position(android.widget.AdapterView<?> view, String name) {
		if (view instanceof GridView) {
			return PcBrowseTest.position(((GridView) view).getAdapter(), name);
		}
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (name.equals(((DownloadTask) view.getAdapter().getItem(i)).getFileName())) {
				return i;
			}
		}
		return -1;
	}

	private static View row(ListView list, String name) {
		return list.getAdapter().getView(position(list, name), null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
