package com.zenlevan.pclink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zenlevan.android.LogoActivity;
import com.zenlevan.socket.AndroidSocketManage;
import com.zenlevan.socket.CommandSocketReader;
import com.zenlevan.stubs.StubServers;
import com.zenlevan.stubs.pc.PcPeer;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone of these tests: on a Wi-Fi network as 127.0.0.1 (what the phone provides), with the
 * replacement servers and the PC peer running.
 */
final class PhoneOnLan {

	static PcPeer setUp() throws Exception {
		StubServers.startAll();
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setMacAddress("AC:CF:23:5A:00:01");
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(net);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		return PcPeer.get();
	}

	/** The start: LogoActivity starts the phone's workers; then the PC has logged in. */
	static PcPeer start() throws Exception {
		final PcPeer pc = setUp();
		pc.setAutoLogin(true);
		pc.announce();
		Robolectric.buildActivity(LogoActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		waitFor("the PC logged in", () -> reader(pc) != null && pc.isLoggedIn());
		return pc;
	}

	/** FileActivity's Intent for the PC as DeviceActivity opens it for a PC of the backend's list. */
	static android.content.Intent fileActivity(PcPeer pc) {
		return new android.content.Intent(RuntimeEnvironment.getApplication(), com.zenlevan.android.FileActivity.class)
				.putExtra("computerId", pc.getComputerId()).putExtra("computerName", pc.getName())
				.putExtra("computerMAC", pc.getMac());
	}

	/** The phone's command connection of the PC, if it is logged in. */
	static CommandSocketReader reader(PcPeer pc) {
		return (CommandSocketReader) new AndroidSocketManage().getCommandSocketReader(pc.getMac());
	}

	/** Runs the main looper until the condition holds (20 s at most). */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.call()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
