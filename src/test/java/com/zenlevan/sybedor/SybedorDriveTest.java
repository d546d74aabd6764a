package com.zenlevan.sybedor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.bean.KPAuth;
import cn.sybedor.android.sdk.net.KPCallbackAdapter;
import cn.sybedor.android.sdk.net.KPException;
import cn.sybedor.android.sdk.ui.KPLoginView;

import com.tencent.tauth.TAuthView;
import com.zenlevan.android.DownloadActivity;
import com.zenlevan.android.NetDriveDialogActivity;
import com.zenlevan.android.R;
import com.zenlevan.computerfile.DownloadTask;
import com.zenlevan.stubs.StubServers;
import com.zenlevan.stubs.sybedor.DriveServer;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.vdisk.SDCardUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drive of the cn.sybedor SDK, from the drive chooser's row, against DriveServer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SybedorDriveTest {

	private static final String KEY = "YOUR_CONSUMER_KEY", SECRET = "YOUR_CONSUMER_SECRET";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServers.startAll();
		// the chooser's one-shot receiver is static; the last test's application is gone
		Field receiver = NetDriveDialogActivity.class.getDeclaredField("kpAuthReceiver");
		receiver.setAccessible(true);
		receiver.set(null, null);
	}

	@Test
	public void passwordSignIn() throws Exception {
		DriveServer.addAccount("li@example.com", "secret123");
		KPLoginView login = openLogin();
		signIn(login, "li@example", "secret123");
		assertEquals("账号格式不符合邮箱格式!", ShadowToast.getTextOfLatestToast());
		signIn(login, "li@example.com", "wrong-pass");
		waitUntil("login refused", () -> "登陆失败，可能用户密码不对或者无此帐号".equals(ShadowToast.getTextOfLatestToast()));
		signIn(login, "li@example.com", "secret123");
		assertDriveOpensWithKeptToken();
	}

	@Test
	public void registerWithCaptcha() throws Exception {
		KPLoginView login = openLogin();
		login.findViewById(R.id.kp_login_title_register).performClick();
		ImageView captcha = login.findViewById(R.id.verImg);
		waitUntil("captcha shown", () -> captcha.getDrawable() != null);
		Object first = captcha.getDrawable();
		String code = DriveServer.lastCaptchaShown();
		((TextView) login.findViewById(R.id.verText)).setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		signIn(login, "new@example.com", "newpass1");
		waitUntil("wrong code refused", () -> "注册验证码错误或者失效".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil("new captcha", () -> captcha.getDrawable() != first);
		((TextView) login.findViewById(R.id.verText)).setText(DriveServer.lastCaptchaShown());
		signIn(login, "new@example.com", "newpass1");
		assertDriveOpensWithKeptToken();
		assertTrue(DriveServer.home("new@example.com").isDirectory());
	}

	@Test
	public void qqSignIn() throws Exception {
		KPLoginView login = openLogin();
		login.findViewById(R.id.activity_select_login_qqlogin).performClick();
		Intent qq = shadowOf(app).getNextStartedActivity();
		assertEquals(TAuthView.class.getName(), qq.getComponent().getClassName());
		Robolectric.buildActivity(TAuthView.class, qq).setup();
		assertDriveOpensWithKeptToken();
	}

	@Test
	public void keptTokenReopensDriveUntilLogout() throws Exception {
		KPAuth auth = account("keep@example.com");
		MySharedPreferences.saveKPToken(app, auth.getToken());
		MySharedPreferences.saveKPSecret(app, auth.getSecret());
		Intent next = chooseDrive();
		assertEquals(KP_Main.class.getName(), next.getComponent().getClassName());
		assertEquals(auth.getToken(), next.getStringExtra("oauth_token"));
		KP_Main main = open(next, 0);
		shadowOf(main).clickMenuItem(R.id.menu_logout);
		assertTrue(main.isFinishing());
		assertEquals("", MySharedPreferences.getKPToken(app));
		assertEquals(KPLoginView.class.getName(), chooseDrive().getComponent().getClassName());
	}

	@Test
	public void browseFoldersAndPhotos() throws Exception {
		KPAuth auth = account("browse@example.com");
		File home = DriveServer.home("browse@example.com");
		Files.write(new File(home, "a.txt").toPath(), "a".getBytes());
		new File(home, "zdocs").mkdir();
		Files.write(new File(home, "zdocs/inner.txt").toPath(), "i".getBytes());
		ImageIO.write(new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB), "png", new File(home, "b.png"));
		KP_Main main = open(mainIntent(auth), 3);
		assertEquals(List.of("zdocs", "a.txt", "b.png"), names(main));
		grid(main).performItemClick(null, 0, 0);
		waitUntil("folder opened", () -> names(main).equals(List.of("inner.txt")));
		main.findViewById(R.id.kp_back).performClick();
		waitUntil("back at root", () -> names(main).size() == 3);
		new File(home, "c.txt").createNewFile();
		main.findViewById(R.id.kp_refresh).performClick();
		waitUntil("refreshed", () -> names(main).size() == 4);
		grid(main).performItemClick(null, 2, 2);
		Dialog photo = ShadowDialog.getLatestDialog();
		assertTrue(photo instanceof KP_PhotoDialog);
		ImageView view = find(photo.getWindow().getDecorView(), ImageView.class);
		waitUntil("thumbnail shown", () -> view.getDrawable() != null);
		assertEquals(320, view.getDrawable().getIntrinsicWidth());
		assertEquals(160, view.getDrawable().getIntrinsicHeight());
	}

	@Test
	public void downloadIntoDownloadFolder() throws Exception {
		KPAuth auth = account("down@example.com");
		Files.write(new File(DriveServer.home("down@example.com"), "报告 1.txt").toPath(), "第一季度".getBytes("UTF-8"));
		KP_Main main = open(mainIntent(auth), 1);
		File saved = new File(SDCardUtils.getSDPATH() + "Download/数据通/报告 1.txt");
		saved.delete();
		grid(main).performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("download done", () -> "100%".equals(notificationText(R.id.DownloadPercent)));
		assertEquals("第一季度", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		assertEquals(Uri.fromFile(saved), shadowOf(lastNotification().contentIntent).getSavedIntent().getData());
	}

	@Test
	public void uploadAPhoneFile() throws Exception {
		KPAuth auth = account("up@example.com");
		File phoneFile = tmp.newFile("notes.txt");
		Files.write(phoneFile.toPath(), "上传的内容".getBytes("UTF-8"));
		KP_Main main = open(mainIntent(auth), 0);
		main.findViewById(R.id.kp_upload).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		KPFileList picker = Robolectric.buildActivity(KPFileList.class, pick).setup().get();
		List<File> path = new ArrayList<>();
		File dir = phoneFile.getParentFile();
		for (File f = dir; f.getParentFile() != null; f = f.getParentFile()) {
			path.add(0, f);
		}
		for (File f : path) {
			pick(picker, f);
		}
		waitUntil("in the folder", () -> picker.files.contains(phoneFile));
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("Back climbs one folder and stays", picker.isFinishing());
		pick(picker, dir);
		pick(picker, phoneFile);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		waitUntil("uploaded", () -> names(main).equals(List.of("notes.txt")));
		assertEquals("上传的内容", new String(Files.readAllBytes(new File(DriveServer.home("up@example.com"), "notes.txt").toPath()), "UTF-8"));
		assertEquals("notes.txt上传完成！", notificationText(R.id.KP_UploadTitle));
		Intent transfers = shadowOf(lastNotification().contentIntent).getSavedIntent();
		KP_Upload list = Robolectric.buildActivity(KP_Upload.class, transfers).setup().get();
		ListView rows = list.findViewById(R.id.listview);
		DownloadTask task = (DownloadTask) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1);
		assertEquals("notes.txt", task.getFileName());
		assertEquals(100, task.getPercent());
		shadowOf(list).clickMenuItem(1);
		assertFalse("finished transfers are cleared", DownloadActivity.list.contains(task));
	}

	@Test
	public void signedUrlsAndErrorTexts() throws Exception {
		KPAuth auth = account("rules@example.com");
		Files.write(new File(DriveServer.home("rules@example.com"), "a b+文.txt").toPath(), "x".getBytes());
		String url = KP_Download.getDownloadURL("/a b+文.txt", auth.getToken(), auth.getSecret());
		assertTrue(url, url.contains("&path=%2Fa%20b%2B%E6%96%87.txt&"));
		assertEquals(200, status(url));
		assertEquals(401, status(url.replace("%20b", "%20c")));
		assertEquals(401, status(KP_Download.getDownloadURL("/a b+文.txt", auth.getToken(), "other secret")));
		KPManager.init(KEY, SECRET, auth.getToken(), auth.getSecret());
		assertEquals("同名文件（夹）已经存在", failure(cb -> KPManager.getOpenAPI().createFolder("/a b+文.txt", cb)));
		assertEquals("文件夹不存在，父目录不存在", failure(cb -> KPManager.getOpenAPI().metadata("/nope/", true, cb)));
		KPManager.init(KEY, "other secret", auth.getToken(), auth.getSecret());
		assertEquals("签名不正确", failure(cb -> KPManager.getOpenAPI().metadata("/", true, cb)));
		KPManager.init(KEY, SECRET, "signed-out", auth.getSecret());
		assertEquals("用户未登录", failure(cb -> KPManager.getOpenAPI().delete("/a b+文.txt", cb)));
	}

	@Test
	public void newFolderRenameDelete() throws Exception {
		KPAuth auth = account("edit@example.com");
		File home = DriveServer.home("edit@example.com");
		new File(home, "README").createNewFile();
		KP_Main main = open(mainIntent(auth), 1);
		main.findViewById(R.id.kp_add).performClick();
		answer("a.b");
		assertEquals("使用了 \\ / : ? * < > \" |. 非法字符", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.kp_add).performClick();
		answer("照片");
		waitUntil("folder made", () -> names(main).equals(List.of("照片", "README")));
		longPress(main, 1, 2);
		assertEquals("README", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		answer("README2");
		waitUntil("renamed", () -> names(main).equals(List.of("照片", "README2")));
		longPress(main, 0, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("deleted", () -> names(main).equals(List.of("README2")));
		assertFalse(new File(home, "照片").exists());
	}

	// ------------------------------------------------------------------ helpers

	/** DeviceActivity's drive entry opens the chooser; its third row is this drive. */
	private Intent chooseDrive() {
		NetDriveDialogActivity chooser = Robolectric.buildActivity(NetDriveDialogActivity.class).setup().get();
		ListView rows = chooser.findViewById(R.id.netdrive_dialog_activity_listView);
		rows.performItemClick(null, 2, 2);
		return shadowOf(app).getNextStartedActivity();
	}

	private KPLoginView openLogin() {
		Intent next = chooseDrive();
		assertEquals(KPLoginView.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(KPLoginView.class, next).setup().get();
	}

	private void signIn(KPLoginView login, String user, String pwd) {
		((TextView) login.findViewById(R.id.edittext_username)).setText(user);
		((TextView) login.findViewById(R.id.edittext_password)).setText(pwd);
		login.findViewById(R.id.button_login).performClick();
	}

	private void assertDriveOpensWithKeptToken() throws Exception {
		List<Intent> started = new ArrayList<>();
		waitUntil("drive opened", () -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(KP_Main.class.getName())) {
				started.add(i);
			}
			return !started.isEmpty();
		});
		Intent main = started.get(0);
		assertFalse(MySharedPreferences.getKPToken(app).isEmpty());
		assertEquals(MySharedPreferences.getKPToken(app), main.getStringExtra("oauth_token"));
		assertEquals(MySharedPreferences.getKPSecret(app), main.getStringExtra("oauth_secret"));
		open(main, 0);
	}

	private KPAuth account(String email) throws Exception {
		DriveServer.addAccount(email, "password1");
		KPManager.init(KEY, SECRET);
		return KPManager.getLoginHelper().xAccessToken(email, "password1");
	}

	private Intent mainIntent(KPAuth auth) {
		return new Intent(app, KP_Main.class).putExtra("oauth_token", auth.getToken()).putExtra("oauth_secret", auth.getSecret());
	}

	private KP_Main open(Intent intent, int entries) throws Exception {
		KP_Main main = Robolectric.buildActivity(KP_Main.class, intent).setup().get();
		waitUntil("listing", () -> grid(main).getAdapter() != null);
		assertEquals(entries, names(main).size());
		return main;
	}

	private static GridView grid(KP_Main main) {
		return main.findViewById(R.id.kp_gridview);
	}

	private static List<String> names(KP_Main main) {
		List<String> names = new ArrayList<>();
		for (int i = 0; grid(main).getAdapter() != null && i < grid(main).getAdapter().getCount(); i++) {
			names.add(((KPMetadata) grid(main).getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static void longPress(KP_Main main, int position, int menuItem) {
		grid(main).getOnItemLongClickListener().onItemLongClick(grid(main), null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuItem);
	}

	/** Types into the latest dialog's text field and presses OK. */
	private static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the folder or long-presses the file in the picker's list once it is listed. */
	private static void pick(KPFileList picker, File f) throws Exception {
		waitUntil("listed " + f, () -> picker.files.contains(f));
		int at = picker.files.indexOf(f);
		if (f.isDirectory()) {
			picker.getListView().performItemClick(null, at, at);
		} else {
			picker.getListView().getOnItemLongClickListener().onItemLongClick(picker.getListView(), null, at, at);
		}
	}

	private Notification lastNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	private String notificationText(int id) {
		Notification last = lastNotification();
		return last == null ? null : ((TextView) last.contentView.apply(app, null).findViewById(id)).getText().toString();
	}

	private static int status(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			return con.getResponseCode();
		} finally {
			con.disconnect();
		}
	}

	/** The text KPOpenAPI hands to the screens' onFail. */
	private static String failure(Consumer<KPCallbackAdapter> call) throws Exception {
		AtomicReference<String> info = new AtomicReference<>();
		call.accept(new KPCallbackAdapter() {
			@Override
			public void onFail(int code, KPException e, String msg) {
				info.set(msg);
			}
		});
		waitUntil("failure", () -> info.get() != null);
		return info.get();
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void waitUntil(String what, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out: " + what);
	}
}
