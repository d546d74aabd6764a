package com.zenlevan.pclink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.zenlevan.android.MainActivity;
import com.zenlevan.android.R;
import com.zenlevan.android.REMApplication;
import com.zenlevan.android.ResFileActivity;
import com.zenlevan.computerfile.Command;
import com.zenlevan.computerfile.Protocol;
import com.zenlevan.config.ContextSave;
import com.zenlevan.socket.AndroidSocketManage;
import com.zenlevan.socket.CommandSocketReader;
import com.zenlevan.stubs.pc.PcPeer;
import com.zenlevan.tools.StringUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PcToPhoneTest {

	/** The PC logged in on the command port is found by its MAC and fetches a phone file from the HTTP port. */
	@Test
	public void theLoggedInPcIsFoundByItsMacAndPullsAPhoneFile() throws Exception {
		PcPeer pc = PhoneOnLan.start();
		CommandSocketReader reader = (CommandSocketReader) new AndroidSocketManage()
				.getCommandSocketReader(pc.getMac().toLowerCase().replace("-", ":"));
		assertNotNull(reader);
		File photo = phoneFile("DCIM", "a&b 1.jpg", "jpeg bytes");
		new File(pc.getInbox(), photo.getName()).delete();
		// as the phone's send screens ask the PC to fetch a file (PULL_FILE, path XML-escaped)
		Protocol p = new Protocol();
		Command c = new Command();
		c.setName("PULL_FILE");
		c.setUuid(String.valueOf(System.currentTimeMillis()));
		c.addParam("PATH", StringUtils.convertXMLChars(photo.getAbsolutePath()));
		c.addParam("SIZE", String.valueOf(photo.length()));
		c.addParam("URL", "127.0.0.1:" + AndroidSocketManage.HTTP_PORT);
		c.addParam("IP", "127.0.0.1");
		c.addParam("PORT", String.valueOf(AndroidSocketManage.HTTP_PORT));
		c.addParam("FILETYPE", "Image");
		p.setCommand(c);
		assertTrue(reader.send(p));
		File pulled = new File(pc.getInbox(), photo.getName());
		PhoneOnLan.waitFor("the PC has the file", () -> pulled.length() == photo.length());
		assertEquals("jpeg bytes", new String(Files.readAllBytes(pulled.toPath()), "UTF-8"));
	}

	/** The PC browses a folder of the phone (GET_PHONE_DIR) and gets a well-formed listing. */
	@Test
	public void thePcBrowsesThePhone() throws Exception {
		PcPeer pc = PhoneOnLan.start();
		File photo = phoneFile("pcview/photos", "x.jpg", "12345");
		File notes = phoneFile("pcview", "a&b <c>.txt", "abc");
		PcPeer.Listing l = pc.getPhoneDir(photo.getParentFile().getParent());
		assertEquals(photo.getParentFile().getParent(), l.path);
		assertEquals("pcview", l.name);
		assertEquals(2, l.items);
		assertEquals(Arrays.asList("photos"), l.dirs);
		assertEquals(Long.valueOf(3), l.files.get(notes.getName()));
		assertEquals(1, l.files.size());
	}

	/** The PC pushes files; the user takes them in ResFileActivity, or refuses and nothing is sent. */
	@Test
	public void thePcPushesFilesTheUserTakesOrRefuses() throws Exception {
		PcPeer pc = PhoneOnLan.start();
		// the phone plays ResFileActivity's sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		File dir = Files.createTempDirectory("push").toFile();
		File song = new File(dir, "推送 song.mp3");
		Files.write(song.toPath(), new byte[50_000]);
		new File(ContextSave.path, song.getName()).delete();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		int notifications = shadowOf(nm).size();
		ExecutorService pcSide = Executors.newSingleThreadExecutor();
		try {
			Future<PcPeer.Push> push = pcSide.submit(() -> pc.pushFiles("127.0.0.1", AndroidSocketManage.COMMAND_PORT,
					Arrays.asList(song), "给你的歌"));
			ResFileActivity confirm = confirmation(main);
			assertTrue(((TextView) confirm.findViewById(R.id.headinfo)).getText().toString().contains(pc.getName()));
			assertTrue(((TextView) confirm.findViewById(R.id.resfilebeizhu_content)).getText().toString().contains("给你的歌"));
			confirm.findViewById(R.id.submitresfile_list).performClick();
			PcPeer.Push taken = push.get(30, TimeUnit.SECONDS);
			assertEquals(Arrays.asList(song.getName()), taken.accepted);
			assertEquals(Boolean.TRUE, taken.sent.get(song.getName()));
			File saved = new File(ContextSave.path, song.getName());
			assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(saved.toPath()));
			assertEquals("the receive notification", notifications + 1, shadowOf(nm).size());

			saved.delete();
			push = pcSide.submit(() -> pc.pushFiles("127.0.0.1", AndroidSocketManage.COMMAND_PORT, Arrays.asList(song), ""));
			confirmation(main).findViewById(R.id.notButtonresfile_list).performClick();
			PcPeer.Push refused = push.get(30, TimeUnit.SECONDS);
			assertTrue(refused.accepted.isEmpty() && refused.sent.isEmpty());
			assertFalse(saved.exists());

			// the PC of the phone's own user: its HANDSHAKE is taken and nobody is asked
			REMApplication.getInstance().setUsername("zhang");
			pc.setUsername("zhang");
			PcPeer.Push own = pc.pushFiles("127.0.0.1", AndroidSocketManage.COMMAND_PORT, Arrays.asList(song), "");
			assertTrue(own.handshake && own.sent.get(song.getName()));
			assertTrue(saved.exists());
		} finally {
			pc.setUsername(null);
			pcSide.shutdownNow();
		}
	}

	/** The ResFileActivity that the phone opens for the PC's CONFIRM_FILES. */
	private static ResFileActivity confirmation(MainActivity main) throws Exception {
		Intent[] found = new Intent[1];
		PhoneOnLan.waitFor("the confirmation", () -> {
			Intent i = shadowOf(main).getNextStartedActivity();
			if (i != null && ResFileActivity.class.getName().equals(i.getComponent().getClassName())) {
				found[0] = i;
			}
			return found[0] != null;
		});
		return Robolectric.buildActivity(ResFileActivity.class, found[0]).setup().get();
	}

	private static File phoneFile(String folder, String name, String content) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}
}
