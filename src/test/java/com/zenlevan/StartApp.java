package com.zenlevan;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.android.DeviceActivity;
import com.zenlevan.android.ImpSystemPage;
import com.zenlevan.android.LogoActivity;
import com.zenlevan.android.MainActivity;
import com.zenlevan.android.R;
import com.zenlevan.stubs.StubServers;
import com.zenlevan.stubs.phone.PhoneProviders;

/**
 * The README's start command: starts the server replacements on 127.0.0.1, launches the app from
 * its launcher activity in Robolectric (its host here) as a user would, advances time until the
 * main screen shows, waits for the LAN devices to announce themselves, and prints the screen it
 * reached with its visible texts. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServers.startAll();
		// the phone: its WIFI, its contacts, SMS and call-log providers, the permission it grants
		Phone.wifi("127.0.0.1", "02:00:00:00:00:0A");
		PhoneProviders.install(Phone.context());
		shadowOf((Application) Phone.context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

		Activity guide = Robolectric.buildActivity(ImpSystemPage.class).setup().get();
		print("ImpSystemPage", guide.getWindow().getDecorView());
		guide.findViewById(R.id.yiindaoBut).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();

		Activity logo = Robolectric.buildActivity(LogoActivity.class, next).setup().get();
		next = null;
		for (int i = 0; i < 600 && next == null; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(200));
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = shadowOf(logo).getNextStartedActivity();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		DeviceActivity devices = (DeviceActivity) main.getLocalActivityManager().getActivity("tab_devicelist");
		ListView list = (ListView) devices.findViewById(R.id.ComputersListView);
		for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		print(main.getClass().getSimpleName() + " / " + devices.getClass().getSimpleName(), main.getWindow().getDecorView());
	}

	private static void print(String screen, View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("== Screen: " + screen);
		for (String text : texts) {
			System.out.println("   " + text);
		}
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) view;
			Adapter adapter = adapterView.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				List<String> row = new ArrayList<String>();
				collect(adapter.getView(i, null, adapterView), row);
				texts.add("[" + join(row) + "]");
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	private static String join(List<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(sb.length() == 0 ? "" : " | ").append(part);
		}
		return sb.toString();
	}
}
