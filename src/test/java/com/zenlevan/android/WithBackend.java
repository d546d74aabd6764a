package com.zenlevan.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;

import com.zenlevan.config.Config;
import com.zenlevan.config.ContextSave;
import com.zenlevan.device.DeviceUtil;
import com.zenlevan.stubs.StubServers;
import com.zenlevan.stubs.backend.Backend;
import com.zenlevan.thread.ThreadServer;

/** Tests of the account screens against the backend's replacement, with the app's state reset. */
public abstract class WithBackend {

	protected Backend backend;
	protected final REMApplication app = (REMApplication) RuntimeEnvironment.getApplication();

	@Before
	public void startBackend() throws Exception {
		StubServers.startAll();
		backend = Backend.get();
		backend.reset();
		Config.systemRuning = true;
		Config.deviceName = null;
		ContextSave.isLogin = false;
		ContextSave.isClickLogout = false;
		ContextSave.unameString = null;
		ContextSave.password = null;
		ContextSave.userid = 0;
		MainActivity.isOpenLoginActivity = false;
		DeviceUtil.getInstance().RemoveAll();
	}

	@After
	public void stopWorkers() throws Exception {
		Config.systemRuning = false;
		ContextSave.isShowProgressDialog = false;
		ThreadServer server = ThreadServer.thread;
		if (server != null) {
			server.interrupt();
			server.join(5000);
		}
		ThreadServer.thread = null;
		ContextSave.context = null;
		DeviceUtil.getInstance().RemoveAll();
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for: " + what);
	}

	protected static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The activity that the screen started last, opened from its intent. */
	protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
			fail(screen.getSimpleName() + " was not opened, but " + intent);
		}
		return open(screen, intent);
	}

	protected DeviceActivity deviceList;

	/**
	 * The main screen with its device list. Robolectric's TabActivity does not start the tabs'
	 * activities, so the device list (tab 0) is opened here with the intent the tab gives it.
	 */
	protected MainActivity mainScreen() {
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class)).get();
		deviceList = open(DeviceActivity.class, new Intent(main, DeviceActivity.class)).get();
		return main;
	}
}
