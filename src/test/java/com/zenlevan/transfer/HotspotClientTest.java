package com.zenlevan.transfer;

import static com.zenlevan.transfer.Handset.sameBytes;
import static com.zenlevan.transfer.Handset.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenlevan.android.DeviceActivity;
import com.zenlevan.android.MainActivity;
import com.zenlevan.android.OtherFile_List;
import com.zenlevan.android.R;
import com.zenlevan.android.ResFileActivity;
import com.zenlevan.config.ContextSave;
import com.zenlevan.stubs.peer.PeerPhone;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** The phone on another phone's Wi-Fi hotspot: the link to that gateway phone and the transfers over it. */
@RunWith(RobolectricTestRunner.class)
public class HotspotClientTest {

	private PeerPhone gateway;
	private PeerPhone.Session link;

	@Before
	public void setUp() throws Exception {
		gateway = Handset.setUp("127.0.0.2");
		// the hotspot's DHCP names its gateway, the phone that provides it
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007F;
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	@After
	public void tearDown() throws Exception {
		if (link != null) {
			link.close();
		}
		Handset.tearDown();
	}

	/** The phone joins the gateway, heartbeats, sends it another file and takes the gateway's files. */
	@Test
	public void joinsTheGatewayHeartbeatsSendsItAFileAndTakesItsFiles() throws Exception {
		File doc = Handset.phoneFile("Documents/work", "报告 & 总结.doc", 60_000);
		DeviceActivity devices = Handset.start();
		link = gateway.awaitJoin(20_000);
		assertNotNull("the phone joined", link);
		assertEquals(Handset.MAC, link.getPeer().get("macsAddress"));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
		waitFor("a heartbeat", () -> link.getDevices() >= 2);

		OtherFile_List browser = Handset.open(devices, gateway.getName(), 3, OtherFile_List.class);
		List<File> path = new ArrayList<File>();
		for (File f = doc; f.getParentFile() != null; f = f.getParentFile()) {
			path.add(0, f);
		}
		for (File step : path) {
			int[] at = new int[1];
			waitFor(step.getName(), () -> (at[0] = listed(browser, step)) >= 0);
			if (step.isDirectory()) {
				browser.getListView().performItemClick(null, at[0], at[0]);
			} else {
				ListView list = browser.getListView();
				browser.onItemLongClick(list, null, at[0], at[0]);
			}
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the file at the gateway", () -> sameBytes(doc, new File(gateway.getInbox(), doc.getName())));

		File song = Files.write(Files.createTempDirectory("gw").resolve("歌.mp3"), new byte[70_000]).toFile();
		ExecutorService side = Executors.newSingleThreadExecutor();
		try {
			Future<List<String>> sent = side.submit(() -> link.offer(Arrays.asList(song), "听听"));
			ResFileActivity confirm = Handset.awaitNext((MainActivity) ContextSave.mainActivity, ResFileActivity.class);
			confirm.findViewById(R.id.submitresfile_list).performClick();
			assertEquals(Arrays.asList(song.getName()), sent.get(30, TimeUnit.SECONDS));
			waitFor("the gateway's file", () -> sameBytes(song, new File(ContextSave.path, song.getName())));
		} finally {
			side.shutdownNow();
		}

		link.bye();
		ListView list = (ListView) devices.findViewById(R.id.ComputersListView);
		waitFor("the gateway gone", () -> Handset.position(list, gateway.getName()) < 0);
	}

	/** The row of the file in the folder the browser shows, once it shows it; -1 before. */
	private static int listed(OtherFile_List browser, File f) {
		ListAdapter rows = browser.getListAdapter();
		try {
			List<File> files = new ArrayList<File>(browser.files);
			if (rows == null || rows.getCount() != files.size()) {
				return -1;
			}
			for (int i = 0; i < files.size(); i++) {
				if (!files.get(i).getName().equals(((Map<?, ?>) rows.getItem(i)).get("fileName"))) {
					return -1;
				}
			}
			return files.indexOf(f);
		} catch (RuntimeException e) {
			return -1; // the list is being filled
		}
	}
}
