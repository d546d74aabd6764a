package com.zenlevan.pclink;

import static org.junit.Assert.*;

import com.zenlevan.computerfile.Command;
import com.zenlevan.computerfile.Dir;
import com.zenlevan.computerfile.File;
import com.zenlevan.computerfile.Notification;
import com.zenlevan.computerfile.Protocol;
import com.zenlevan.config.ContextSave;
import com.zenlevan.protocol.XmlFileSend2;
import com.zenlevan.socket.AndroidSocketManage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PcLinkRulesTest {

	@Test
	public void commandsAndListingsSurviveBuildAndParse() {
		XmlFileSend2 xml = new XmlFileSend2();
		Protocol p = new Protocol();
		Command c = new Command();
		c.setName("LIST_DIR");
		c.setUuid("u-1");
		c.addParam("PATH", "D:\\a&b <\"c\">");
		p.setCommand(c);
		Command back = xml.fromXML(xml.toXML(p)).getCommand();
		assertEquals("LIST_DIR", back.getName());
		assertEquals("u-1", back.getUuid());
		assertEquals("D:\\a&b <\"c\">", back.getParam("PATH"));

		Dir root = new Dir();
		root.setPath("/sdcard/x");
		root.setName("x");
		root.setOutpath("/sdcard");
		root.setItems(3);
		for (String name : new String[] { "d1", "d&2" }) {
			Dir d = new Dir();
			d.setName(name);
			d.setItems(4);
			root.addDir(d);
		}
		File f = new File();
		f.setName("<a>&'b'.txt");
		f.setLength(12);
		root.addFile(f);
		Notification n = new Notification();
		n.setName("GET_PHONE_DIR");
		n.setResult("0");
		n.setDir(root);
		p = new Protocol();
		p.setNotification(n);
		Notification parsed = xml.fromXML(xml.toXML(p)).getNotification();
		assertEquals("0", parsed.getResult());
		Dir dir = parsed.getDir();
		assertEquals("/sdcard/x", dir.getPath());
		assertEquals("/sdcard", dir.getOutpath());
		assertEquals(3, dir.getItems());
		assertEquals(2, dir.getDirs().size());
		assertEquals("d&2", dir.getDirs().get(1).getName());
		assertEquals(4, dir.getDirs().get(1).getItems());
		assertEquals("<a>&'b'.txt", dir.getFiles().get(0).getName());
		assertEquals(12, dir.getFiles().get(0).getLength());
	}

	/** The file channel: "uuid|name|length|" then the bytes; the name loses the PC's folders, a taken name gets (1). */
	@Test
	public void theFileChannelSavesByTheHeaderAndEndsOnACutHeader() throws Exception {
		PhoneOnLan.start();
		new java.io.File(ContextSave.path, "r.txt").delete();
		new java.io.File(ContextSave.path, "r(1).txt").delete();
		assertEquals("SUCCESS", send("u-a|C:\\docs\\r.txt|5|hello"));
		assertEquals("SUCCESS", send("u-b|r.txt|3|abc"));
		assertEquals("hello", new String(Files.readAllBytes(new java.io.File(ContextSave.path, "r.txt").toPath())));
		assertEquals("abc", new String(Files.readAllBytes(new java.io.File(ContextSave.path, "r(1).txt").toPath())));
		// the PC goes away inside the header: the phone closes the connection
		assertEquals("", send("u-c|r.t"));
	}

	private static String send(String data) throws Exception {
		Socket s = new Socket("127.0.0.1", AndroidSocketManage.FILE_PORT);
		try {
			s.setSoTimeout(10000);
			s.getOutputStream().write(data.getBytes("UTF-8"));
			s.shutdownOutput();
			InputStream in = s.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				reply.write(b);
			}
			return reply.toString("UTF-8");
		} finally {
			s.close();
		}
	}
}
