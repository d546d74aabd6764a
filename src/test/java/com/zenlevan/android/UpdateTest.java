package com.zenlevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.zenlevan.tools.MySharedPreferences;

/** The update check: a newer version on the backend is offered, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends WithBackend {

	private static final Signature OURS = new Signature("0a0b0c0d");
	private final byte[] apk = new byte[300 * 1024];

	/** The backend's newer version; the installer would read this package name and signature from it. */
	private File newerVersion(int code, Signature signedBy) {
		Arrays.fill(apk, (byte) code);
		backend.setCurrentVersion(code, code + ".0", "修正了一些问题", apk);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { OURS };
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		File file = new File(Environment.getExternalStorageDirectory(), "app-" + code + ".0.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { signedBy };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), archive);
		return file;
	}

	/** The text of the download notification's status line and percent. */
	private String notice() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(20120326);
		if (n == null) {
			return null;
		}
		View v = n.contentView.apply(app, null);
		return ((TextView) v.findViewById(R.id.down_load)).getText() + " " + ((TextView) v.findViewById(R.id.loading)).getText();
	}

	@Test
	public void aNewerVersionIsOfferedAfterTheStartAndInstalled() throws Exception {
		File file = newerVersion(2, OURS);
		MainActivity main = mainScreen();
		if (main.getLocalActivityManager().getActivity("tab_devicelist") == null) {
			// what onCreate does after adding the tabs, which Robolectric's TabActivity keeps it from
			main.checkVersion();
		}
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("修正了一些问题", ((TextView) offer.findViewById(R.id.tv_message)).getText().toString());
		assertEquals(2, MySharedPreferences.getVersionCode(app));
		assertEquals("2.0", MySharedPreferences.getVersionName(app));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		waitFor("the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals(main.getString(R.string.down_load_Ok) + " 100%", notice());
	}

	@Test
	public void theSameVersionIsCurrentAndAPackageSignedByAnotherIsNotInstalled() throws Exception {
		MainActivity main = mainScreen();
		shadowOf(main).clickMenuItem(R.id.update);
		assertEquals(main.getString(R.string.toast_version_is_new), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		File file = newerVersion(3, new Signature("0f0f0f0f"));
		shadowOf(main).clickMenuItem(R.id.update);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		waitFor("the error", () -> String.valueOf(notice()).startsWith(main.getString(R.string.down_load_error)));
		assertFalse(file.exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theSettingsHubOffersTheUpdateInItsDialog() throws Exception {
		File file = newerVersion(4, OURS);
		Activity hub = open(ActivitySettings.class, new Intent(app, ActivitySettings.class)).get();
		assertEquals(hub.getString(R.string.new_version), ((TextView) hub.findViewById(R.id.setting_check_update_tip)).getText().toString());
		hub.findViewById(R.id.setting_check_update_rl).performClick();
		waitFor("the update dialog", () -> shadowOf(hub).peekNextStartedActivityForResult() != null);
		DialogUpdate dialog = next(hub, DialogUpdate.class).get();
		assertEquals("修正了一些问题", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		dialog.dialogYes(null);
		shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivityForResult().intent, shadowOf(dialog).getResultCode(),
				shadowOf(dialog).getResultIntent());
		waitFor("the installer", () -> shadowOf(hub).peekNextStartedActivity() != null);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// the check's own thread ends once a toast would have had its time
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(5));
		waitFor("the check's thread ends", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(ActivitySettings.class.getName() + "$")));

		// back on the hub, the stored newer version shows
		Activity again = open(ActivitySettings.class, new Intent(app, ActivitySettings.class)).get();
		assertEquals("V4.0", ((TextView) again.findViewById(R.id.setting_check_update_tip)).getText().toString());
		assertEquals(View.VISIBLE, again.findViewById(R.id.setting_check_update_noread).getVisibility());
	}
}
