package com.zenlevan.transfer;

import static com.zenlevan.transfer.Handset.sameBytes;
import static com.zenlevan.transfer.Handset.waitFor;
import static org.junit.Assert.*;

import android.widget.GridView;
import android.widget.ListView;

import com.zenlevan.android.AlbumActivity;
import com.zenlevan.android.DeviceActivity;
import com.zenlevan.android.MainActivity;
import com.zenlevan.android.PictureActivity;
import com.zenlevan.android.R;
import com.zenlevan.android.ResFileActivity;
import com.zenlevan.config.ContextSave;
import com.zenlevan.socket.AndroidSocketManage;
import com.zenlevan.stubs.peer.PeerPhone;
import com.zenlevan.transferfile.GetwayRequestHandler;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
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
import org.robolectric.shadows.ShadowSystemClock;

/** The phone as the gateway of its Wi-Fi hotspot: a client phone joins it over the command port. */
@RunWith(RobolectricTestRunner.class)
public class HotspotGatewayTest {

	private PeerPhone client;
	private PeerPhone.Session link;

	@Before
	public void setUp() throws Exception {
		client = Handset.setUp("127.0.0.1");
	}

	@After
	public void tearDown() throws Exception {
		if (link != null) {
			link.close();
		}
		Handset.tearDown();
	}

	private DeviceActivity startAndJoin() throws Exception {
		DeviceActivity devices = Handset.start();
		link = client.join("127.0.0.1", AndroidSocketManage.COMMAND_PORT);
		assertEquals(Handset.MAC, link.getPeer().get("macsAddress"));
		return devices;
	}

	/** A client joins and heartbeats; the gateway sends it pictures (the hotspot route) and takes its files. */
	@Test
	public void aClientJoinsHeartbeatsGetsPicturesAndSendsFiles() throws Exception {
		File photo = Handset.phoneFile("DCIM/Camera", "合影 & 留念.jpg", 50_000);
		DeviceActivity devices = startAndJoin();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
		waitFor("a heartbeat", () -> link.getDevices() >= 2);

		AlbumActivity albums = Handset.open(devices, client.getName(), 0, AlbumActivity.class);
		PictureActivity pictures = Handset.album(albums, R.id.picturegridview, "Camera", PictureActivity.class);
		GridView grid = (GridView) pictures.findViewById(R.id.picture_gridview1);
		waitFor("the pictures", () -> grid.getAdapter() != null);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		pictures.findViewById(R.id.UploadButton).performClick();
		waitFor("the picture at the client", () -> sameBytes(photo, new File(client.getInbox(), photo.getName())));

		File clip = Handset.phoneFile("tmp", "片段 <1>.mp4", 90_000);
		ExecutorService side = Executors.newSingleThreadExecutor();
		try {
			Future<List<String>> sent = side.submit(() -> link.offer(Arrays.asList(clip), ""));
			ResFileActivity confirm = Handset.awaitNext((MainActivity) ContextSave.mainActivity, ResFileActivity.class);
			confirm.findViewById(R.id.submitresfile_list).performClick();
			assertEquals(Arrays.asList(clip.getName()), sent.get(30, TimeUnit.SECONDS));
			waitFor("the client's file", () -> sameBytes(clip, new File(ContextSave.path, clip.getName())));
		} finally {
			side.shutdownNow();
		}

		link.bye();
		ListView list = (ListView) devices.findViewById(R.id.ComputersListView);
		waitFor("the client gone", () -> Handset.position(list, client.getName()) < 0);
	}

	/** The gateway pairs each answer with its offer by the session: answered last first, each offer sends its own file. */
	@Test
	public void theGatewayPairsAnswersWithOffersBySession() throws Exception {
		startAndJoin();
		waitFor("the client's link", () -> GetwayRequestHandler.map.get(client.getMac()) != null);
		GetwayRequestHandler gateway = GetwayRequestHandler.map.get(client.getMac());
		File a = Handset.phoneFile("send", "a.txt", 3_000);
		File b = Handset.phoneFile("send", "b.txt", 5_000);
		client.answerInReverse(2);
		gateway.getwaySendToClient(Arrays.asList(a), "", "OtherFile", RuntimeEnvironment.getApplication());
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		gateway.getwaySendToClient(Arrays.asList(b), "", "OtherFile", RuntimeEnvironment.getApplication());

		waitFor("both sent", () -> client.getReceived().size() == 2);
		assertEquals(Arrays.asList("b.txt", "a.txt"), client.getReceived());
		assertTrue(sameBytes(a, new File(client.getInbox(), "a.txt")));
		assertTrue(sameBytes(b, new File(client.getInbox(), "b.txt")));
	}
}
