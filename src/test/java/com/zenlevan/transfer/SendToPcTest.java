package com.zenlevan.transfer;

import static com.zenlevan.transfer.Handset.sameBytes;
import static com.zenlevan.transfer.Handset.waitFor;
import static org.junit.Assert.*;

import android.content.Context;
import android.widget.GridView;
import android.widget.ListView;

import com.zenlevan.android.AlbumActivity;
import com.zenlevan.android.AlbumActivity_music;
import com.zenlevan.android.DeviceActivity;
import com.zenlevan.android.MusicActivity_List;
import com.zenlevan.android.PictureActivity;
import com.zenlevan.android.R;
import com.zenlevan.device.DeviceUtil;
import com.zenlevan.socket.AndroidSocketManage;
import com.zenlevan.stubs.backend.Backend;
import com.zenlevan.stubs.pc.PcPeer;
import com.zenlevan.tools.MySharedPreferences;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sending phone files to the account's PC: over its socket link, or through the backend. */
@RunWith(RobolectricTestRunner.class)
public class SendToPcTest {

	private PcPeer pc;
	private Backend.Computer computer;

	@Before
	public void setUp() throws Exception {
		Handset.setUp("127.0.0.1");
		pc = PcPeer.get();
		Backend backend = Backend.get();
		backend.reset();
		backend.addUser("13800000008", "pw8888");
		computer = backend.addComputer("13800000008", pc.getName(), pc.getMac(),
				Files.createTempDirectory("pc-uploads").toFile());
		// an account saved by an earlier login: the start logs in and lists its PC
		Context app = RuntimeEnvironment.getApplication();
		MySharedPreferences.setUsername(app, "13800000008");
		MySharedPreferences.setPassword(app, "pw8888");
		MySharedPreferences.setAutoLogin(app, true);
	}

	@After
	public void tearDown() throws Exception {
		Handset.tearDown();
		pc.setAutoLogin(true);
	}

	private DeviceActivity startWithMyPc() throws Exception {
		DeviceActivity devices = Handset.start();
		waitFor("my PC listed", () -> DeviceUtil.getInstance().serverList.size() == 1);
		return devices;
	}

	/** The ticked pictures of an album go to the PC linked over the socket, which fetches each from the phone. */
	@Test
	public void picturesGoToTheLinkedPcWhichFetchesThemFromThePhone() throws Exception {
		File a = Handset.phoneFile("DCIM/Trip", "海边 1.jpg", 40_000);
		File b = Handset.phoneFile("DCIM/Trip", "a&b.png", 3_000);
		Handset.phoneFile("DCIM/Trip", "notes.txt", 10);
		DeviceActivity devices = startWithMyPc();
		waitFor("the PC linked", () -> new AndroidSocketManage().getCommandSocketReader(pc.getMac()) != null);

		AlbumActivity albums = Handset.open(devices, pc.getName(), 0, AlbumActivity.class);
		PictureActivity pictures = Handset.album(albums, R.id.picturegridview, "Trip", PictureActivity.class);
		GridView grid = (GridView) pictures.findViewById(R.id.picture_gridview1);
		waitFor("the pictures", () -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		pictures.findViewById(R.id.UploadButton).performClick();

		waitFor("done", () -> pictures.getString(R.string.toast_backup_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(sameBytes(a, new File(pc.getInbox(), a.getName())));
		assertTrue(sameBytes(b, new File(pc.getInbox(), b.getName())));
	}

	/** Music goes to the account's PC through the backend when the PC has no socket link; over 10 MB stays. */
	@Test
	public void musicGoesThroughTheBackendToAPcWithoutLinkAndBigFilesStay() throws Exception {
		pc.setAutoLogin(false);
		pc.logout();
		File song = Handset.phoneFile("Music/Best", "歌 & 曲.mp3", 200_000);
		File big = new File(song.getParentFile(), "live.wav");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			f.setLength(10L * 1024 * 1024 + 1);
		}
		DeviceActivity devices = startWithMyPc();
		assertNull(new AndroidSocketManage().getCommandSocketReader(pc.getMac()));

		AlbumActivity_music albums = Handset.open(devices, pc.getName(), 1, AlbumActivity_music.class);
		MusicActivity_List music = Handset.album(albums, R.id.musicgridview, "Best", MusicActivity_List.class);
		ListView rows = music.getListView();
		waitFor("the songs", () -> rows.getAdapter() != null);
		Handset.row(rows, song.getName()).findViewById(R.id.muichk_list).performClick();
		Handset.row(rows, big.getName()).findViewById(R.id.muichk_list).performClick();
		music.findViewById(R.id.UploadButtonmusic_list).performClick();
		assertEquals(music.getString(R.string.fileLengthInfo), ShadowToast.getTextOfLatestToast());

		waitFor("done", () -> music.getString(R.string.toast_backup_success).equals(ShadowToast.getTextOfLatestToast()));
		List<Backend.Upload> uploads = Backend.get().uploads(computer.id);
		assertEquals(1, uploads.size());
		assertEquals("Music", uploads.get(0).fileType);
		assertTrue(sameBytes(song, uploads.get(0).file));

		// the password changed on another phone: the backend refuses and the screen says so
		Backend.get().addUser("13800000008", "changed");
		Handset.row(rows, song.getName()).findViewById(R.id.muichk_list).performClick();
		music.findViewById(R.id.UploadButtonmusic_list).performClick();
		waitFor("refused", () -> music.getString(R.string.toast_backup_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Backend.get().uploads(computer.id).size());
	}
}
