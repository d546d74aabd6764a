package com.zenlevan.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.Phone;
import com.zenlevan.android.DeviceActivity;
import com.zenlevan.android.DialogActivity;
import com.zenlevan.android.LogoActivity;
import com.zenlevan.android.MainActivity;
import com.zenlevan.android.R;
import com.zenlevan.config.Config;
import com.zenlevan.config.ContextSave;
import com.zenlevan.device.DeviceUtil;
import com.zenlevan.stubs.StubServers;
import com.zenlevan.stubs.peer.PeerPhone;
import com.zenlevan.thread.ThreadServer;
import com.zenlevan.transferfile.GetwayRequestHandler;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/** The phone of the transfer tests: its start, its files, and a user's way through the screens. */
final class Handset {

	static final String MAC = "AC:CF:23:5A:00:01";

	/** The replacements run, the phone is on Wi-Fi at ip and plays sounds; no devices known yet. */
	static PeerPhone setUp(String ip) throws Exception {
		StubServers.startAll();
		Phone.wifi(ip, MAC);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Config.systemRuning = true;
		DeviceUtil.getInstance().RemoveAll();
		GetwayRequestHandler.map.clear();
		PeerPhone peer = PeerPhone.get();
		peer.take(name -> true);
		peer.getReceived().clear();
		peer.getNotes().clear();
		return peer;
	}

	/** What leaving the app stops, so that the next test starts the workers anew. */
	static void tearDown() throws Exception {
		Config.systemRuning = false;
		PeerPhone.get().leave();
		ContextSave.asm.stopAll();
		ThreadServer server = ThreadServer.thread;
		if (server != null) {
			server.interrupt();
			server.join(2000);
		}
		ThreadServer.thread = null;
		if (ContextSave.udpSend != null) {
			ContextSave.udpSend.interrupt();
		}
		if (ContextSave.udpThread != null) {
			ContextSave.udpThread.interrupt();
			ContextSave.udpThread.join(2000);
		}
		ContextSave.udpThread = null;
		ContextSave.udpSend = null;
		ContextSave.isstart = false;
		DeviceUtil.getInstance().RemoveAll();
	}

	/** The start: the splash starts the workers and opens the main screen; its device tab. */
	static DeviceActivity start() throws Exception {
		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
		for (int i = 0; i < 200; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(200));
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(logo.get()).getNextStartedActivity();
			if (next != null) {
				MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
				return (DeviceActivity) main.getLocalActivityManager().getActivity("tab_devicelist");
			}
		}
		throw new AssertionError("the splash never opened the main screen");
	}

	/** Taps the device in the list, then row `row` of its functions; the screen that opens. */
	static <T extends Activity> T open(DeviceActivity devices, String device, int row, Class<T> screen) throws Exception {
		ListView list = (ListView) devices.findViewById(R.id.ComputersListView);
		int[] at = new int[1];
		waitFor(device + " listed", () -> (at[0] = position(list, device)) >= 0);
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
		DialogActivity functions = next(devices, DialogActivity.class);
		ListView rows = (ListView) functions.findViewById(R.id.dialog_activity_listView);
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		return next(functions, screen);
	}

	/** Taps the album shown as name(count) on an album screen; the screen that opens. */
	static <T extends Activity> T album(Activity albums, int grid, String name, Class<T> screen) throws Exception {
		AdapterView<?> view = (AdapterView<?>) albums.findViewById(grid);
		int[] at = new int[1];
		waitFor("album " + name, () -> view.getAdapter() != null && (at[0] = position(view, name + "(")) >= 0);
		view.performItemClick(view.getAdapter().getView(at[0], null, view), at[0], at[0]);
		return next(albums, screen);
	}

	/** The activity the screen started last, opened from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(screen.getSimpleName() + " opened", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen the activity starts, within the wait. */
	static <T extends Activity> T awaitNext(Activity from, Class<T> screen) throws Exception {
		waitFor(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, screen);
	}

	/** The row of the list or grid that shows a text containing `text`, or -1. */
	static int position(AdapterView<?> view, String text) {
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			if (shows(view.getAdapter().getView(i, null, (ViewGroup) view), text)) {
				return i;
			}
		}
		return -1;
	}

	/** The row's view that shows `text`, e.g. to tick its check box. */
	static View row(AdapterView<?> view, String text) {
		int i = position(view, text);
		return i < 0 ? null : view.getAdapter().getView(i, null, (ViewGroup) view);
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A file of the phone under its storage card, of random bytes. */
	static File phoneFile(String folder, String name, int size) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}

	static boolean sameBytes(File a, File b) throws Exception {
		return b.exists() && java.util.Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
	}

	/** Runs the main looper until the condition holds (30 s at most). */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 30_000_000_000L;
		while (!condition.call()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}
}
