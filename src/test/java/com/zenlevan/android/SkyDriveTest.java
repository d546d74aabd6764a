package com.zenlevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenlevan.computerfile.DownloadTask;
import com.zenlevan.computerfile.DownloadTask.Operator;
import com.zenlevan.skydrive.PlayAudioDialog;
import com.zenlevan.skydrive.PlayVideoDialog;
import com.zenlevan.skydrive.SkyDriveAlbum;
import com.zenlevan.skydrive.SkyDriveAudio;
import com.zenlevan.skydrive.SkyDriveFile;
import com.zenlevan.skydrive.SkyDriveFolder;
import com.zenlevan.skydrive.SkyDriveListAdapter;
import com.zenlevan.skydrive.SkyDriveObject;
import com.zenlevan.skydrive.SkyDrivePhoto;
import com.zenlevan.skydrive.SkyDriveVideo;
import com.zenlevan.skydrive.ViewPhotoDialog;

/** SkyDrive from its sign-in on, against the com.microsoft.live stand-in (drive in the app's files dir). */
@RunWith(RobolectricTestRunner.class)
public class SkyDriveTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context app = RuntimeEnvironment.getApplication();
	private File drive;

	@Before
	public void reset() {
		drive = new File(app.getFilesDir(), "skydrive");
		drive.mkdirs();
		SkyDriveMain.session = null;
		SkyDriveLogin.mAuthClient = null;
		DownloadActivity.list.clear();
	}

	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out: " + what);
	}

	private File put(String path, String content) throws Exception {
		File f = new File(drive, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Waits until the spinner of the last request (list, delete, save) is gone. */
	private static void settle() throws InterruptedException {
		waitFor("request", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
	}

	private SkyDriveMain openDrive() throws Exception {
		SkyDriveLogin login = Robolectric.buildActivity(SkyDriveLogin.class).setup().get();
		ShadowLooper.idleMainLooper();
		if (!login.isFinishing()) {
			login.findViewById(R.id.skydrive_login_button).performClick();
			ShadowLooper.idleMainLooper();
		}
		SkyDriveMain main = Robolectric.buildActivity(SkyDriveMain.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		settle();
		return main;
	}

	private static List<SkyDriveObject> items(SkyDriveMain main) {
		return ((SkyDriveListAdapter) ((GridView) main.findViewById(R.id.gridview)).getAdapter()).getSkyDriveObjs();
	}

	private static List<String> names(SkyDriveMain main) {
		List<String> names = new ArrayList<String>();
		for (SkyDriveObject o : items(main)) {
			names.add(o.getName());
		}
		return names;
	}

	private static int indexOf(SkyDriveMain main, String name) {
		int i = names(main).indexOf(name);
		assertTrue(name + " in " + names(main), i >= 0);
		return i;
	}

	private static void tap(SkyDriveMain main, String name) {
		int i = indexOf(main, name);
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, i, i);
	}

	/** A finger held on the item, then the menu entry (0: open or download, 1: delete). */
	private static void longPress(SkyDriveMain main, String name, int entry) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View item = grid.getChildAt(indexOf(main, name));
		float x = item.getLeft() + 5, y = item.getTop() + 5;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		assertSame("letting go does not also tap the item", menu, ShadowDialog.getLatestDialog());
		shadowOf(menu).clickOnItem(entry);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Waits for the transfer task to end: its notification then opens the file or tells why it did not. */
	private void waitForTransfer(int id) throws InterruptedException {
		waitFor("transfer", () -> Intent.ACTION_VIEW.equals(shadowOf(notification(id).contentIntent).getSavedIntent()
				.getAction()) || !notificationText(id, R.id.tv_cancel).isEmpty());
	}

	private String notificationText(int id, int viewId) {
		Notification n = notification(id);
		View v = n.contentView.apply(app, new FrameLayout(app));
		TextView t = (TextView) v.findViewById(viewId);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	private static File downloads() {
		return new File(Environment.getExternalStorageDirectory(), "Download/数据通");
	}

	@Test
	public void signInOpensTheDriveAndIsRemembered() throws Exception {
		SkyDriveLogin login = Robolectric.buildActivity(SkyDriveLogin.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.skydrive_login_button).isEnabled());
		login.findViewById(R.id.skydrive_login_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(SkyDriveMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(SkyDriveMain.session);
		assertTrue(login.isFinishing());

		SkyDriveMain.session = null;
		login = Robolectric.buildActivity(SkyDriveLogin.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue("signed in before: no button to press", login.isFinishing());
		assertEquals(SkyDriveMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(SkyDriveMain.session);
	}

	@Test
	public void browseOpensFoldersGoesBackAndRefreshes() throws Exception {
		put("docs/inner.txt", "x");
		put("readme.txt", "r");
		put("photo.PNG", "p");
		put("clip.mp4", "v");
		put("song.mp3", "s");
		SkyDriveMain main = openDrive();
		assertEquals(List.of("docs", "clip.mp4", "photo.PNG", "readme.txt", "song.mp3"), names(main));
		List<Class<?>> kinds = new ArrayList<Class<?>>();
		for (SkyDriveObject o : items(main)) {
			kinds.add(o.getClass());
		}
		assertEquals(List.of(SkyDriveFolder.class, SkyDriveVideo.class, SkyDrivePhoto.class, SkyDriveFile.class,
				SkyDriveAudio.class), kinds);

		tap(main, "docs");
		settle();
		assertEquals(List.of("inner.txt"), names(main));
		main.findViewById(R.id.btn_back).performClick();
		settle();
		assertEquals(5, names(main).size());

		tap(main, "docs");
		settle();
		put("docs/new.txt", "n");
		main.findViewById(R.id.btn_refresh).performClick();
		settle();
		assertEquals(List.of("inner.txt", "new.txt"), names(main));
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		settle();
		assertEquals(5, names(main).size());
		// at the top Back asks before leaving
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm();
		assertTrue(main.isFinishing());
	}

	@Test
	public void photoVideoAndAudioOpenTheirViewers() throws Exception {
		File png = new File(drive, "photo.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		File video = put("clip.mp4", "v");
		File audio = put("song.mp3", "s");
		SkyDriveMain main = openDrive();

		tap(main, "photo.png");
		Dialog photo = ShadowDialog.getLatestDialog();
		assertTrue(photo instanceof ViewPhotoDialog);
		final ImageView shown = (ImageView) ((ViewGroup) ((ViewGroup) photo.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		waitFor("photo", () -> shown.getDrawable() != null);
		assertEquals(40, shown.getDrawable().getIntrinsicWidth());
		photo.dismiss();

		tap(main, "clip.mp4");
		Dialog player = ShadowDialog.getLatestDialog();
		assertTrue(player instanceof PlayVideoDialog);
		VideoView view = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(0);
		assertEquals(Uri.fromFile(video.getCanonicalFile()).toString(), shadowOf(view).getVideoURIString());
		player.dismiss();

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(audio.getCanonicalFile())),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		tap(main, "song.mp3");
		Dialog song = ShadowDialog.getLatestDialog();
		assertTrue(song instanceof PlayAudioDialog);
		final TextView status = (TextView) ((ViewGroup) ((ViewGroup) song.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(0);
		waitFor("audio", () -> "正在播放".equals(status.getText().toString()));
	}

	@Test
	public void downloadInTheForegroundAndInTheBackground() throws Exception {
		put("report.txt", "hello drive");
		SkyDriveMain main = openDrive();
		tap(main, "report.txt");
		confirm();
		waitFor("download", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件下载完毕"));
		assertEquals("hello drive", read(new File(downloads(), "report.txt")));

		longPress(main, "report.txt", 0);
		assertEquals(1, DownloadActivity.list.size());
		DownloadTask task = DownloadActivity.list.get(0);
		waitForTransfer(1);
		assertEquals(Operator.finish, task.getOperator());
		assertEquals(100, task.getPercent());
		assertEquals("hello drive", read(new File(downloads(), "report(1).txt")));
		assertEquals("100%", notificationText(1, R.id.DownloadPercent));

		DownloadActivity list = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		assertEquals(1, ((ListView) list.findViewById(R.id.listview)).getCount());
	}

	@Test
	public void downloadsPickTheNextFreeNumberedName() throws Exception {
		put("a.txt", "new a");
		put("notes", "new notes");
		downloads().mkdirs();
		for (String taken : new String[] { "a.txt", "a(1).txt", "notes" }) {
			Files.write(new File(downloads(), taken).toPath(), "old".getBytes());
		}
		SkyDriveMain main = openDrive();
		for (String name : new String[] { "a.txt", "notes" }) {
			ShadowToast.reset();
			tap(main, name);
			confirm();
			waitFor("download", () -> ShadowToast.getTextOfLatestToast() != null);
		}
		assertEquals("new a", read(new File(downloads(), "a(2).txt")));
		assertEquals("new notes", read(new File(downloads(), "notes(1)")));
		assertEquals("old", read(new File(downloads(), "a(1).txt")));
	}

	private IntentForResult pickUpload(SkyDriveMain main) {
		main.findViewById(R.id.btn_upload).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SkyDriveFileList.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(0, pick.requestCode);
		return pick;
	}

	@Test
	public void uploadAPhoneFileChosenInThePicker() throws Exception {
		File phone = tmp.newFolder("phone");
		File file = new File(phone, "up.txt");
		Files.write(file.toPath(), "upload me".getBytes());
		SkyDriveMain main = openDrive();
		IntentForResult pick = pickUpload(main);

		final SkyDriveFileList picker = Robolectric.buildActivity(SkyDriveFileList.class, pick.intent).setup().get();
		ListView rows = picker.getListView();
		File dir = new File("/");
		for (String part : file.getParentFile().getCanonicalPath().substring(1).split("/")) {
			settle();
			dir = new File(dir, part);
			int i = picker.files.indexOf(dir);
			assertTrue(dir + " listed", i >= 0);
			rows.performItemClick(null, i, i);
		}
		settle();
		int i = picker.files.indexOf(new File(dir, "up.txt"));
		picker.onItemLongClick(rows, null, i, i);
		confirm();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		DownloadTask task = DownloadActivity.list.get(0);
		assertTrue(task.isUpload());
		waitForTransfer(1);
		settle();
		assertEquals(Operator.finish, task.getOperator());
		assertEquals("upload me", read(new File(drive, "up.txt")));
		assertEquals("100%", notificationText(1, R.id.DownloadPercent));
		assertTrue(names(main).contains("up.txt"));
	}

	@Test
	public void uploadWithNoFileOrAVanishedFileFails() throws Exception {
		SkyDriveMain main = openDrive();
		IntentForResult pick = pickUpload(main);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", ""));
		assertEquals("没有选择文件.", ShadowToast.getTextOfLatestToast());
		assertTrue(DownloadActivity.list.isEmpty());

		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("filePath", new File(tmp.getRoot(), "gone.txt").getPath()));
		DownloadTask task = DownloadActivity.list.get(0);
		waitForTransfer(1);
		assertEquals(Operator.failure, task.getOperator());
		assertEquals("上传失败!", notificationText(1, R.id.tv_cancel));
		assertEquals(0, drive.list().length);
	}

	@Test
	public void newFolderThenDelete() throws Exception {
		SkyDriveMain main = openDrive();
		main.findViewById(R.id.btn_add).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.nameEditText)).setText("旅行");
		((EditText) dialog.findViewById(R.id.descriptionEditText)).setText("2012年夏天");
		dialog.findViewById(R.id.saveButton).performClick();
		settle();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("旅行"), names(main));
		assertTrue(new File(drive, "旅行").isDirectory());

		// the drive refuses a second folder of that name; the dialog stays for another try
		main.findViewById(R.id.btn_add).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.nameEditText)).setText("旅行");
		dialog.findViewById(R.id.saveButton).performClick();
		settle();
		assertTrue(dialog.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("resource_already_exists:"));
		dialog.dismiss();

		longPress(main, "旅行", 1);
		settle();
		assertTrue(names(main).isEmpty());
		assertFalse(new File(drive, "旅行").exists());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty).getVisibility());
	}

	@Test
	public void signOutFromTheMenu() throws Exception {
		SkyDriveMain main = openDrive();
		shadowOf(main).clickMenuItem(R.id.menu_logout);
		confirm();
		waitFor("sign-out", main::isFinishing);

		SkyDriveLogin login = Robolectric.buildActivity(SkyDriveLogin.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertFalse("asks to sign in again", login.isFinishing());
		assertTrue(login.findViewById(R.id.skydrive_login_button).isEnabled());
	}

	@Test
	public void objectKindsFollowTheType() throws Exception {
		assertTrue(SkyDriveObject.create(new JSONObject("{\"id\":\"a\",\"type\":\"album\"}")) instanceof SkyDriveAlbum);
		SkyDriveObject other = SkyDriveObject.create(new JSONObject("{\"id\":\"n\",\"name\":\"n.one\",\"type\":\"notebook\"}"));
		assertTrue("an unknown kind is a plain file", other instanceof SkyDriveFile);
		assertEquals("notebook", other.getType());
	}
}
