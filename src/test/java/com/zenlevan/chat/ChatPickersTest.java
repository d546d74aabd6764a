package com.zenlevan.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlevan.android.R;
import com.zenlevan.thread.ThreadCacheImage;
import com.zenlevan.view.ChatPullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Pictures, videos and a file picked on the phone's storage and handed to the chat. */
public class ChatPickersTest extends FriendsTestBase {

	private static File write(File dir, String name) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		return f;
	}

	/** Taps the row showing name (read from the row's view with id). */
	private static void tap(AdapterView<?> list, int id, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (text(row, id).equals(name)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static Set<String> paths(Activity picker) throws Exception {
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode()); // a choice
		JSONObject data = new JSONObject(shadowOf(picker).getResultIntent().getStringExtra("data"));
		Set<String> paths = new HashSet<String>();
		for (Iterator<String> keys = data.keys(); keys.hasNext();) {
			paths.add(data.getString(keys.next()));
		}
		return paths;
	}

	@Test
	public void picturesVideosAndAFileArePickedAndSentInTheChat() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		File one = write(new File(sd, "DCIM/Camera"), "one.jpg"), two = write(new File(sd, "DCIM/Camera"), "two.png");
		write(new File(sd, "DCIM/Camera"), "notes.txt");
		File clip = write(new File(sd, "Movies"), "clip.mp4");
		File plan = write(new File(sd, "docs"), "plan.txt");
		new ThreadCacheImage(app).run(); // as the start runs it: the picture folders' entries
		startLinkAndLogin();
		ActivityChat chat = openChat(openContacts(), 1);
		ListView rows = ((ChatPullToRefreshListView) chat.findViewById(R.id.pull_down_view)).getRefreshableView();

		chat.findViewById(R.id.chat_photo).performClick();
		ShadowActivity.IntentForResult photo = request(chat);
		ChatAlbumActivity albums = Robolectric.buildActivity(ChatAlbumActivity.class, photo.intent).setup().get();
		AdapterView<?> folders = (AdapterView<?>) albums.findViewById(R.id.chat_picturegridview);
		waitFor("albums", () -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
		tap(folders, R.id.ItemText, "Camera(2)");
		ShadowActivity.IntentForResult open = request(albums);
		ChatAlbumListActivity pictures = Robolectric.buildActivity(ChatAlbumListActivity.class, open.intent).setup().get();
		AdapterView<?> grid = (AdapterView<?>) pictures.findViewById(R.id.chat_picture_gridview);
		waitFor("pictures", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		pictures.findViewById(R.id.title_ok_btn).performClick();
		result(albums, open, pictures);
		assertEquals(Set.of(one.getPath(), two.getPath()), paths(albums));
		result(chat, photo, albums);
		waitFor("pictures sent", () -> rows.getAdapter().getCount() == 2);

		chat.findViewById(R.id.chat_video).performClick();
		ShadowActivity.IntentForResult video = request(chat);
		ChatVideoActivity videos = Robolectric.buildActivity(ChatVideoActivity.class, video.intent).setup().get();
		AdapterView<?> videoFolders = (AdapterView<?>) videos.findViewById(R.id.chat_video_gridview);
		waitFor("video folders", () -> videoFolders.getAdapter() != null);
		videoFolders.performItemClick(videoFolders.getAdapter().getView(0, null, videoFolders), 0, 0);
		ShadowActivity.IntentForResult openVideos = request(videos);
		ChatVideoListActivity clips = Robolectric.buildActivity(ChatVideoListActivity.class, openVideos.intent).setup().get();
		ListView clipList = (ListView) clips.findViewById(R.id.chat_video_listView);
		waitFor("clips", () -> clipList.getAdapter() != null);
		tap(clipList, R.id.videoName_list, "clip.mp4");
		clips.findViewById(R.id.title_ok_btn).performClick();
		result(videos, openVideos, clips);
		assertEquals(Set.of(clip.getPath()), paths(videos));
		result(chat, video, videos);
		waitFor("video sent", () -> rows.getAdapter().getCount() == 3);

		chat.findViewById(R.id.chat_send_file).performClick();
		ShadowActivity.IntentForResult file = request(chat);
		ChatSendFileActivity browser = Robolectric.buildActivity(ChatSendFileActivity.class, file.intent).setup().get();
		ListView entries = browser.getListView();
		waitFor("storage listed", () -> entries.getAdapter() != null && entries.getAdapter().getCount() > 0);
		tap(entries, R.id.chat_sendfileName, "docs");
		waitFor("folder listed", () -> entries.getAdapter().getCount() == 1);
		tap(entries, R.id.chat_sendfileName, "plan.txt");
		assertEquals(Set.of(plan.getPath()), paths(browser));
		result(chat, file, browser);
		waitFor("file sent", () -> rows.getAdapter().getCount() == 4);
	}
}
