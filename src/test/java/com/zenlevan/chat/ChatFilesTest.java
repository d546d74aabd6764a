package com.zenlevan.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.chatfile.Task;
import com.zenlevan.chatfile.TaskDownloadMgr;
import com.zenlevan.chatfile.TaskUploadMgr;
import com.zenlevan.stubs.chat.FileServer;
import com.zenlevan.view.ChatPullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;

/** Files sent in chat, and a received file accepted, downloaded and opened. */
public class ChatFilesTest extends ChatTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static ListAdapter rows(ActivityChat screen) {
		return ((ChatPullToRefreshListView) screen.findViewById(R.id.pull_down_view)).getRefreshableView().getAdapter();
	}

	/** What a picker returns to the chat screen: RESULT_CANCELED with data = {"0": path}. */
	private static void pick(ActivityChat screen, File file) throws Exception {
		screen.findViewById(R.id.chat_send_file).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		Intent result = new Intent().putExtra("data", new JSONObject().put("0", file.getPath()).toString());
		shadowOf(screen).receiveResult(picker, Activity.RESULT_CANCELED, result);
	}

	@Test
	public void aFileIsSentInBlocksAndAReceivedOneIsAcceptedDownloadedAndOpened() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
		byte[] bytes = new byte[150000]; // three blocks of the file server
		new Random(7).nextBytes(bytes);
		File file = folder.newFile("holiday.jpg");
		Files.write(file.toPath(), bytes);
		startLinkAndLogin();
		ChatPeer peer = new ChatPeer(friend.username, friend.password);
		ActivityChat screen = openChat(openContacts(), 1);

		pick(screen, file);
		ChatSms message = ((ChatBuilder.TransChatSmsReceive) peer.take(ChatBuilder.TransChatSmsReceive.class)).getList().get(0);
		JSONObject sent = new JSONObject(message.getContent().substring(1, message.getContent().length() - 1));
		JSONObject value = sent.getJSONObject("value");
		assertEquals("2", sent.getString("type"));
		assertEquals(String.valueOf(bytes.length), value.getString("length"));
		String uuid = value.getString("uuid");
		FileServer.StoredFile stored = server.files().file(uuid);
		waitFor("upload", () -> stored.percent() == 10000
				&& ((Task) uploads().operator(TaskUploadMgr.TYPE_GET_TASK, uuid, me.id)).getPercent() == 10000);
		assertArrayEquals(bytes, stored.data);
		waitFor("shown as sent", () -> rows(screen).getCount() == 1 && rows(screen).getView(0, null, null)
				.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
		waitFor("stored as sent", () -> ChatStaticVariables.chatSmsMgr.getList(me.id, 0, String.valueOf(me.id),
				String.valueOf(friend.id), 20).get(0).getContent().contains("\"percent\":10000"));

		// the friend sends it back: the phone accepts it and downloads it from the file server
		peer.sendContent(friend.id, me.id, message.getContent(), 9000);
		waitFor("offered", () -> rows(screen).getCount() == 2);
		TextView accept = (TextView) rows(screen).getView(1, null, null).findViewById(R.id.btn_open);
		assertEquals(screen.getString(R.string.accept_file), accept.getText().toString());
		accept.performClick();
		waitFor("download", () -> downloads().operator(TaskDownloadMgr.TYPE_GET_TASK, uuid, me.id) != null
				&& ((Task) downloads().operator(TaskDownloadMgr.TYPE_GET_TASK, uuid, me.id)).getPercent() == 10000);
		File got = new File(((Task) downloads().operator(TaskDownloadMgr.TYPE_GET_TASK, uuid, me.id)).getAbsoluteFileName());
		assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));
		assertTrue(got.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));

		waitFor("open offered", () -> ((TextView) rows(screen).getView(1, null, null).findViewById(R.id.btn_open))
				.getText().toString().equals(screen.getString(R.string.open_file)));
		rows(screen).getView(1, null, null).findViewById(R.id.btn_open).performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(got.getPath(), view.getData().getPath());
		assertEquals("image/jpeg", view.getType());
		peer.close();
	}
}
