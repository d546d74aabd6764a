package com.zenlevan.transfer;

import static com.zenlevan.transfer.Handset.sameBytes;
import static com.zenlevan.transfer.Handset.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.android.AlbumActivity_video;
import com.zenlevan.android.DeviceActivity;
import com.zenlevan.android.MainActivity;
import com.zenlevan.android.R;
import com.zenlevan.android.ReceiveFileActivity;
import com.zenlevan.android.ResFileActivity;
import com.zenlevan.android.VideoActivity_List;
import com.zenlevan.config.ContextSave;
import com.zenlevan.socket.AndroidSocketManage;
import com.zenlevan.stubs.peer.PeerPhone;
import com.zenlevan.transferfile.ThreadReceiveData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Files between the phone and another phone on the same LAN, and the received files. */
@RunWith(RobolectricTestRunner.class)
public class PhoneToPhoneTest {

	private PeerPhone peer;

	@Before
	public void setUp() throws Exception {
		peer = Handset.setUp("127.0.0.1");
	}

	@After
	public void tearDown() throws Exception {
		Handset.tearDown();
	}

	/** Ticked videos with a note go to a phone found on the LAN; it takes one of them and gets only that one. */
	@Test
	public void videosWithANoteGoToAPhoneOnTheLanWhichTakesOne() throws Exception {
		File clip = Handset.phoneFile("Movies/Party", "跳舞 & 唱歌.mp4", 150_000);
		File other = Handset.phoneFile("Movies/Party", "b.3gp", 2_000);
		peer.take(name -> name.equals(clip.getName()));
		peer.announce();
		DeviceActivity devices = Handset.start();

		AlbumActivity_video albums = Handset.open(devices, peer.getName(), 2, AlbumActivity_video.class);
		VideoActivity_List videos = Handset.album(albums, R.id.videogridview, "Party", VideoActivity_List.class);
		ListView rows = videos.getListView();
		waitFor("the videos", () -> rows.getAdapter() != null);
		Handset.row(rows, clip.getName()).findViewById(R.id.videochk_list).performClick();
		Handset.row(rows, other.getName()).findViewById(R.id.videochk_list).performClick();
		videos.findViewById(R.id.videofile_beizhuBut).performClick();
		((TextView) videos.findViewById(R.id.videobeizhuInfo)).setText("昨晚的 <视频>");
		videos.findViewById(R.id.videobzok).performClick();
		videos.findViewById(R.id.UploadButtonvideo_list).performClick();

		waitFor("the video sent", () -> sameBytes(clip, new File(peer.getInbox(), clip.getName())));
		assertEquals(Arrays.asList(clip.getName()), peer.getReceived());
		assertEquals(Arrays.asList("昨晚的 <视频>"), peer.getNotes());
	}

	/** A LAN phone's offer opens the confirmation; the ticked files are saved under their names, the other is not sent. */
	@Test
	public void aLanPhoneOffersFilesAndTheTickedOnesAreSavedUnderTheirNames() throws Exception {
		Handset.start();
		MainActivity main = (MainActivity) ContextSave.mainActivity;
		File dir = Files.createTempDirectory("offer").toFile();
		List<File> files = new ArrayList<File>();
		for (Object[] f : new Object[][] { { "合同 & 附件.pdf", 30_000 }, { "x.txt", 12 }, { "photo.jpg", 25_000 } }) {
			byte[] data = new byte[(Integer) f[1]];
			new Random(data.length).nextBytes(data);
			files.add(Files.write(new File(dir, (String) f[0]).toPath(), data).toFile());
		}
		ExecutorService other = Executors.newSingleThreadExecutor();
		try {
			Future<List<String>> sent = other.submit(() -> peer.offer("127.0.0.1", AndroidSocketManage.COMMAND_PORT, files, "周末的资料"));
			ResFileActivity confirm = Handset.awaitNext(main, ResFileActivity.class);
			assertTrue(((TextView) confirm.findViewById(R.id.headinfo)).getText().toString().contains(peer.getName()));
			assertTrue(((TextView) confirm.findViewById(R.id.resfilebeizhu_content)).getText().toString().endsWith("周末的资料"));
			Handset.row(confirm.getListView(), "x.txt").findViewById(R.id.resfilechk_list).performClick();
			confirm.findViewById(R.id.submitresfile_list).performClick();

			assertEquals(Arrays.asList("合同 & 附件.pdf", "photo.jpg"), sent.get(30, TimeUnit.SECONDS));
			for (int i : new int[] { 0, 2 }) {
				waitFor(files.get(i).getName(), () -> sameBytes(files.get(i), new File(ContextSave.path, files.get(i).getName())));
			}
			assertFalse(new File(ContextSave.path, "x.txt").exists());
		} finally {
			other.shutdownNow();
		}
	}

	/** The received stream is split by the sizes: small files inside one read, one larger than the buffer. */
	@Test
	public void theReceivedStreamIsSplitByTheSizes() throws Exception {
		ContextSave.context = RuntimeEnvironment.getApplication();
		int[] sizes = { 25_000, 7, 1, 30_000, 300 };
		List<com.zenlevan.bean.File> list = new ArrayList<com.zenlevan.bean.File>();
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (int i = 0; i < sizes.length; i++) {
			com.zenlevan.bean.File f = new com.zenlevan.bean.File();
			f.setName("part" + i + ".bin");
			f.setSize(sizes[i]);
			list.add(f);
			byte[] data = new byte[sizes[i]];
			new Random(i).nextBytes(data);
			all.write(data);
			new File(ContextSave.path, f.getName()).delete();
		}
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
				Socket sender = new Socket("127.0.0.1", server.getLocalPort())) {
			ThreadReceiveData receiver = new ThreadReceiveData(server.accept(), list);
			sender.getOutputStream().write(all.toByteArray());
			receiver.start();
			receiver.join(20_000);
			assertFalse(receiver.isAlive());
		}
		byte[] bytes = all.toByteArray();
		int from = 0;
		for (int i = 0; i < sizes.length; i++) {
			byte[] got = Files.readAllBytes(new File(ContextSave.path, "part" + i + ".bin").toPath());
			assertArrayEquals("part" + i, Arrays.copyOfRange(bytes, from, from + sizes[i]), got);
			from += sizes[i];
		}
	}

	/** The received files are listed, a folder opens, back returns, and a file opens in its viewer. */
	@Test
	public void receivedFilesAreListedAndOpenInTheirViewer() throws Exception {
		File root = new File(ContextSave.path);
		new File(root, "相册").mkdirs();
		Files.write(new File(root, "相册/b.jpg").toPath(), new byte[] { 1, 2 });
		Files.write(new File(root, "a&b.txt").toPath(), "hello".getBytes("UTF-8"));
		ReceiveFileActivity screen = Robolectric.buildActivity(ReceiveFileActivity.class).setup().get();
		ListView list = screen.getListView();
		waitFor("the folder listed", () -> list.getAdapter() != null && Handset.position(list, "a&b.txt") >= 0);
		assertEquals(0, Handset.position(list, "相册"));

		list.performItemClick(null, 0, 0);
		waitFor("the subfolder", () -> Handset.position(list, "b.jpg") >= 0);
		assertEquals(new File(root, "相册").getAbsolutePath(), ((TextView) screen.findViewById(R.id.marquee_text)).getText().toString());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("back at the top", () -> Handset.position(list, "a&b.txt") >= 0);
		assertFalse(screen.isFinishing());

		list.performItemClick(null, Handset.position(list, "a&b.txt"), 0);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(new File(root, "a&b.txt").getAbsolutePath(), view.getData().getPath());
		assertEquals("text/plain", view.getType());
	}
}
