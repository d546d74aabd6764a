package com.zenlevan.pclink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.android.DeviceActivity;
import com.zenlevan.android.FileActivity;
import com.zenlevan.android.R;
import com.zenlevan.bean.Device;
import com.zenlevan.computerfile.Dir;
import com.zenlevan.computerfile.File;
import com.zenlevan.stubs.pc.PcPeer;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PcBrowseTest {

	/** Socket route: long press on the PC, download, then folders open and the parent button goes back. */
	@Test
	public void theLoggedInPcIsBrowsedOverTheSocket() throws Exception {
		PcPeer pc = PhoneOnLan.start();
		java.io.File dir = new java.io.File(pc.getFolder().getRoot(), "socket");
		new java.io.File(dir, "sub").mkdirs();
		// the file name holds words the phone's LAN protocol uses: the listing must still reach FileActivity
		Files.write(new java.io.File(dir, "device request.txt").toPath(), new byte[3]);

		DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		ListView list = (ListView) devices.findViewById(R.id.ComputersListView);
		PhoneOnLan.waitFor("the PC in the list", () -> position(list.getAdapter(), pc.getName()) >= 0);
		int pos = position(list.getAdapter(), pc.getName());
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.alert_btn_download).performClick();
		Intent intent = shadowOf(devices).getNextStartedActivity();
		assertEquals(FileActivity.class.getName(), intent.getComponent().getClassName());

		FileActivity files = Robolectric.buildActivity(FileActivity.class, intent).setup().get();
		open(files, "", "D:");
		open(files, "D:", "socket");
		shows(files, "D:\\socket", "sub", "device request.txt");
		files.findViewById(R.id.ParentButton).performClick();
		shows(files, "D:", "socket", "hello.txt");
	}

	/** HTTP route: the PC not logged in is browsed page by page through /file/list. */
	@Test
	public void aPcNotLoggedInIsBrowsedPageByPageThroughTheBackend() throws Exception {
		PcPeer pc = PhoneOnLan.start();
		java.io.File dir = new java.io.File(pc.getFolder().getRoot(), "many");
		dir.mkdirs();
		for (int i = 0; i < 65; i++) {
			Files.write(new java.io.File(dir, String.format("f%02d.txt", i)).toPath(), new byte[1]);
		}
		pc.setAutoLogin(false);
		pc.logout();
		try {
			PhoneOnLan.waitFor("the PC logged out", () -> PhoneOnLan.reader(pc) == null);
			FileActivity files = Robolectric.buildActivity(FileActivity.class, PhoneOnLan.fileActivity(pc)).setup().get();
			open(files, "", "D:");
			open(files, "D:", "many");
			PhoneOnLan.waitFor("page 1", () -> text(files).equals("D:\\many\t(1/2页)"));
			assertEquals(60, grid(files).getAdapter().getCount());
			Button previous = (Button) files.findViewById(R.id.btn_previousPage);
			Button next = (Button) files.findViewById(R.id.btn_nextPage);
			assertTrue(next.isEnabled() && !previous.isEnabled() && next.getVisibility() == View.VISIBLE);
			next.performClick();
			PhoneOnLan.waitFor("page 2", () -> text(files).equals("D:\\many\t(2/2页)"));
			shows(files, "D:\\many", "f60.txt", "f64.txt");
			assertEquals(5, grid(files).getAdapter().getCount());
			previous.performClick();
			PhoneOnLan.waitFor("page 1 again", () -> text(files).startsWith("D:\\many\t(1/2页)"));
			files.findViewById(R.id.ParentButton).performClick();
			shows(files, "D:", "many", "hello.txt");
			assertEquals(View.INVISIBLE, next.getVisibility());
		} finally {
			pc.setAutoLogin(true);
		}
	}

	private static void open(FileActivity files, String path, String name) throws Exception {
		shows(files, path, name);
		GridView grid = grid(files);
		int pos = position(grid.getAdapter(), name);
		grid.performItemClick(null, pos, pos);
	}

	/** Waits until the screen shows the folder with these entries. */
	private static void shows(FileActivity files, String path, String... names) throws Exception {
		PhoneOnLan.waitFor(path + " shown", () -> {
			if (grid(files).getAdapter() == null || !text(files).startsWith(path)
					|| (path.length() > 0 && !text(files).replaceAll("\t.*", "").equals(path))) {
				return false;
			}
			for (String n : names) {
				if (position(grid(files).getAdapter(), n) < 0) {
					return false;
				}
			}
			return true;
		});
	}

	private static GridView grid(FileActivity files) {
		return (GridView) files.findViewById(R.id.gridview);
	}

	private static String text(FileActivity files) {
		return ((TextView) files.findViewById(R.id.PathText)).getText().toString();
	}

	static int position(ListAdapter adapter, String name) {
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			String n = o instanceof Device ? ((Device) o).getDeviceName()
					: o instanceof Dir ? ((Dir) o).getName() : ((File) o).getName();
			if (name.equals(n)) {
				return i;
			}
		}
		return -1;
	}
}
