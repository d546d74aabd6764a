package com.zenlevan.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlevan.chatfile.Block;
import com.zenlevan.chatfile.SocketDownload;
import com.zenlevan.chatfile.Task;
import com.zenlevan.chatfile.TaskDownloadMgr;
import com.zenlevan.chatfile.TaskUploadMgr;
import com.zenlevan.chatfile.ThreadDownload;
import com.zenlevan.chatfile.ThreadUpload;
import com.zenlevan.tools.Gzip;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The rules the chat jobs rest on. */
public class ChatRulesTest extends ChatTestBase {

	@Test
	public void framesArePlainOrGzippedAndMayArriveInPieces() throws Exception {
		try (ServerSocket listen = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
				Socket client = new Socket("127.0.0.1", listen.getLocalPort());
				Socket accepted = listen.accept()) {
			ChatSocketCommandHolder holder = new ChatSocketCommandHolder(accepted);
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			byte[] plain = "[{\"cmd\":\"ChatLogin\",\"code\":0,\"id\":42}]".getBytes("UTF-8");
			byte[] zipped = Gzip.zip("{\"cmd\":\"TransChatFriendOnOffLine\",\"type\":0,\"id\":\"7\",\"online\":true}"
					.getBytes("UTF-8"));
			out.writeInt(plain.length);
			out.writeInt(0);
			out.write(plain, 0, 10);
			out.flush();
			readFor(holder, 300);
			out.write(plain, 10, plain.length - 10);
			out.writeInt(zipped.length);
			out.writeInt(1);
			out.write(zipped);
			out.flush();
			readFor(holder, 1000);
			assertEquals(2, ChatStaticVariables.receiveQueue.size());
			assertEquals(42, ((ChatLogin) ChatStaticVariables.receiveQueue.take()).getId());
			ChatBuilder.TransChatFriendOnOffLine presence = (ChatBuilder.TransChatFriendOnOffLine) ChatStaticVariables.receiveQueue
					.take();
			assertEquals("7", presence.getId());
			assertTrue(presence.isOnline());

			ChatSocketCommand cmd = new ChatSocketCommand();
			cmd.setCmd(ChatBuilder.build(new ArrayList<Object>(Arrays.asList(new ChatBuilder.TransChatHeart()))));
			cmd.setType(1);
			holder.write(cmd);
			DataInputStream in = new DataInputStream(client.getInputStream());
			byte[] body = new byte[in.readInt()];
			assertEquals(1, in.readInt());
			in.readFully(body);
			assertEquals("[{\"cmd\":\"TransChatHeart\"}]", new String(Gzip.unZip(body), "UTF-8"));
		}
	}

	private static void readFor(ChatSocketCommandHolder holder, long millis) throws Exception {
		for (int i = 0; i < millis / 10; i++) {
			holder.read();
			Thread.sleep(10);
		}
	}

	@Test
	public void theCodecKeepsNestedCommandsAndSkipsWhatItDoesNotKnow() {
		ChatUser user = new ChatUser();
		ChatGroup group = new ChatGroup();
		group.setId(3);
		group.setName("Friends");
		ChatFriend f = new ChatFriend();
		f.setId("9");
		f.setIcon(new byte[] { 1, 2, 3 });
		f.setOnline(true);
		group.getList().add(f);
		user.getGroups().add(group);
		String body = ChatBuilder.build(new ArrayList<Object>(Arrays.asList(user)));
		ArrayList<Object> back = ChatBuilder.parse("[{\"cmd\":\"NoSuchCommand\"}," + body.substring(1));
		assertEquals(1, back.size());
		ChatFriend again = ((ChatUser) back.get(0)).getGroups().get(0).getList().get(0);
		assertEquals("9", again.getId());
		assertArrayEquals(new byte[] { 1, 2, 3 }, again.getIcon());
		assertTrue(again.isOnline());
		assertTrue(ChatBuilder.parse("").isEmpty());
	}

	private static ChatSms sms(long cmt, long smt, String text) {
		ChatSms s = new ChatSms();
		s.setCmt(cmt);
		s.setSmt(smt);
		s.setSender("1");
		s.setReceiver("2");
		s.setSuccess(1);
		s.setContent(text);
		return s;
	}

	@Test
	public void acksMatchTheirMessageByClientTimeAndRepeatsAreNotStoredTwice() {
		ChatSmsMgr mgr = ChatStaticVariables.chatSmsMgr;
		mgr.save(me.id, sms(100, 100, "a"));
		mgr.save(me.id, sms(200, 200, "b"));
		ChatSms ack = sms(200, 5000, null);
		ack.setId(77);
		ack.setSuccess(0);
		mgr.updateSmt(new ArrayList<ChatSms>(Arrays.asList(ack)), me.id);
		ArrayList<ChatSms> list = mgr.getList(me.id, 0, "1", "2", 20);
		assertEquals(1, list.get(0).getSuccess()); // "a" is still waiting
		assertEquals(0, list.get(1).getSuccess());
		assertEquals(77, list.get(1).getId());
		assertEquals(5000, list.get(1).getSmt());

		mgr.save(me.id, sms(100, 9000, "a again")); // the same message sent again
		mgr.save(me.id, sms(300, 200, "c")); // another whose server time equals a stored cmt
		list = mgr.getList(me.id, 0, "1", "2", 20);
		assertEquals(3, list.size());
		assertEquals("c", list.get(1).getContent());
	}

	@Test
	public void downloadedBlocksLeaveTheMissingRangesWhichSurviveARestart() throws Exception {
		ThreadChatListener.id = me.id; // logged in
		File target = new File(appDir, me.id + "-got.bin");
		TaskDownloadMgr mgr = new TaskDownloadMgr(app);
		Task task = new Task();
		task.setUuid("U1");
		task.setLength(10);
		task.setAbsoluteFileName(target.getPath());
		mgr.operator(TaskDownloadMgr.TYPE_UPDATE, task, me.id);
		ActivityChatMain.taskDownloadMgr = mgr;
		assertEquals(1, ((ArrayList<?>) mgr.operator(TaskDownloadMgr.TYPE_ALLOCATION_BLOCK, new Object[] { "U1", null }, me.id)).size());
		write(mgr, 4, 6);
		write(mgr, 1, 2);
		assertEquals(5000, ((Task) mgr.operator(TaskDownloadMgr.TYPE_GET_TASK, "U1", me.id)).getPercent());

		TaskDownloadMgr restarted = new TaskDownloadMgr(app);
		@SuppressWarnings("unchecked")
		ArrayList<Block> missing = (ArrayList<Block>) restarted.operator(TaskDownloadMgr.TYPE_ALLOCATION_BLOCK, new Object[] { "U1", null }, me.id);
		assertEquals(2, missing.size());
		assertEquals(3, missing.get(0).getStart());
		assertEquals(3, missing.get(0).getEnd());
		assertEquals(7, missing.get(1).getStart());
		assertEquals(10, missing.get(1).getEnd());
		byte[] bytes = new byte[10];
		try (RandomAccessFile f = new RandomAccessFile(target, "r")) {
			f.readFully(bytes);
		}
		assertArrayEquals(new byte[] { 1, 2, 0, 4, 5, 6, 0, 0, 0, 0 }, bytes);
		target.delete();
	}

	private void write(TaskDownloadMgr mgr, int start, int end) {
		int id = me.id;
		SocketDownload d = new SocketDownload();
		d.setUuid("U1");
		Block b = new Block(start, end);
		byte[] bytes = new byte[end - start + 1];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (start + i);
		}
		b.setBytes(bytes);
		d.setBlock(b);
		mgr.operator(TaskDownloadMgr.TYPE_WRITE_BLOCK, d, id);
	}

	@Test
	public void uploadTasksExpireAfterThirtyDays() {
		TaskUploadMgr mgr = new TaskUploadMgr(app);
		long now = System.currentTimeMillis();
		for (String uuid : new String[] { "old", "new" }) {
			Task t = new Task();
			t.setUuid(uuid);
			t.setTime(now - (uuid.equals("old") ? 31 : 29) * 24 * 3600 * 1000L);
			mgr.operator(TaskUploadMgr.TYPE_UPDATE, t, me.id);
		}
		TaskUploadMgr restarted = new TaskUploadMgr(app);
		assertTrue(restarted.operator(TaskUploadMgr.TYPE_GET_TASK, "new", me.id) != null);
		assertTrue(restarted.operator(TaskUploadMgr.TYPE_GET_TASK, "old", me.id) == null);
	}

	private static final String ABC_MD5 = "900150983cd24fb0d6963f7d28e17f72"; // of "abc"

	/** The peer asks the server for a uuid for a 3-byte file that it sends to me; the server's answer. */
	private ChatBuilder.TransRequestFileUuid askUuid(ChatPeer peer, String fileName) throws Exception {
		TransSendFile asked = new TransSendFile();
		asked.setFileName(fileName);
		asked.setLength(3);
		asked.setMd5(ABC_MD5);
		ChatBuilder.TransRequestFileUuid request = new ChatBuilder.TransRequestFileUuid();
		request.setId(String.valueOf(me.id));
		request.getFiles().add(asked);
		peer.send(request);
		return (ChatBuilder.TransRequestFileUuid) peer.take(ChatBuilder.TransRequestFileUuid.class);
	}

	@Test
	public void anUploadTheFileServerRefusesEnds() throws Exception {
		startLinkAndLogin();
		ChatPeer peer = new ChatPeer(friend.username, friend.password); // a uuid given to the friend
		ChatBuilder.TransRequestFileUuid given = askUuid(peer, "x.txt");
		File file = new File(appDir, me.id + "-x.txt");
		java.nio.file.Files.write(file.toPath(), "abc".getBytes("UTF-8"));
		Task task = new Task();
		task.setUuid(given.getFiles().get(0).getUuid());
		task.setAppCode(given.getAppCode());
		task.setMd5(ABC_MD5);
		task.setLength(3);
		task.setAbsoluteFileName(file.getPath());
		uploads().operator(TaskUploadMgr.TYPE_UPDATE, task, me.id);
		ThreadUpload upload = new ThreadUpload(app, ThreadChatListener.username, ThreadChatListener.password,
				task.getUuid(), true);
		upload.start();
		upload.join(20000);
		assertFalse(upload.isAlive());
		assertFalse(ChatStaticVariables.uploadTaskSet.contains(task.getUuid()));
		assertFalse(ThreadUpload.map.containsKey(task.getUuid()));
		assertEquals(0, server.files().file(task.getUuid()).percent());
		file.delete();
		peer.close();
	}

	@Test
	public void aDownloadTheFileServerRefusesEnds() throws Exception {
		startLinkAndLogin();
		ChatPeer peer = new ChatPeer(friend.username, friend.password); // an app code to log in with
		ChatBuilder.TransRequestFileUuid given = askUuid(peer, "y.txt");
		Task task = new Task();
		task.setUuid("NO-SUCH-FILE"); // the server answers code 1, no such file
		task.setAppCode(given.getAppCode());
		task.setLength(3);
		task.setAbsoluteFileName(new File(appDir, "y.txt").getPath());
		downloads().operator(TaskDownloadMgr.TYPE_UPDATE, task, me.id);
		ThreadDownload download = new ThreadDownload(app, ThreadChatListener.username, ThreadChatListener.password,
				task.getUuid(), true);
		download.start();
		download.join(20000);
		assertFalse(download.isAlive());
		assertFalse(ThreadDownload.map.containsKey(task.getUuid()));
		peer.close();
	}
}
