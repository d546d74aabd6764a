package com.zenlevan.socket;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpResponseTest {

	private String send(String name, String content) throws Exception {
		return send(Environment.getExternalStorageDirectory(), name, content);
	}

	private String send(File folder, String name, String content) throws Exception {
		folder.mkdirs();
		File f = new File(folder, name);
		if (content != null) {
			FileOutputStream out = new FileOutputStream(f);
			out.write(content.getBytes("UTF-8"));
			out.close();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new HttpResponse(bytes).sendData(Arrays.asList(f.getAbsolutePath()));
		return bytes.toString("UTF-8");
	}

	@Test
	public void contentTypeFollowsTheFileExtension() throws Exception {
		assertTrue(send("photo.JPG", "x").contains("Content-Type:image/jpeg"));
		assertTrue(send("song.mp3", "x").contains("Content-Type:audio/mpeg"));
		assertTrue(send("notes.txt", "x").contains("Content-Type:text/plain"));
		assertTrue(send("archive.unknownext", "x").contains("Content-Type:*/*"));
	}

	@Test
	public void fileIsSentWithItsLengthAndAMissingFileIs404() throws Exception {
		String reply = send("a.txt", "hello");
		assertTrue(reply.startsWith("HTTP/1.1 200 OK"));
		assertTrue(reply.contains("Content-Length:5"));
		assertTrue(reply.endsWith("hello"));
		assertTrue(send("missing.txt", null).startsWith("HTTP/1.1 404 Not Found"));
	}

	@Test
	public void aFileOffTheStorageCardIs404() throws Exception {
		File own = RuntimeEnvironment.getApplication().getFilesDir();
		assertTrue(send(own, "b.txt", "private").startsWith("HTTP/1.1 404 Not Found"));
	}
}
