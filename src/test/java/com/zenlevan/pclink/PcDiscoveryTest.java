package com.zenlevan.pclink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenlevan.android.DeviceActivity;
import com.zenlevan.android.LogoActivity;
import com.zenlevan.android.R;
import com.zenlevan.bean.Device;
import com.zenlevan.socket.AndroidSocketManage;
import com.zenlevan.stubs.pc.PcPeer;
import com.zenlevan.tools.AddressUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PcDiscoveryTest {

	/** The PC's announcement lists it and its Remove unlists it; the phone's reach the PC, which logs in. */
	@Test
	public void thePcAnnouncedOnTheLanIsListedAndLeavesOnRemove() throws Exception {
		final PcPeer pc = PhoneOnLan.setUp();
		pc.announce();
		Robolectric.buildActivity(LogoActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		final ListView list = (ListView) devices.findViewById(R.id.ComputersListView);
		try {
			PhoneOnLan.waitFor("the PC in the device list", () -> row(list.getAdapter(), pc.getName()) != null);
			pc.remove();
			PhoneOnLan.waitFor("the PC gone from the list", () -> row(list.getAdapter(), pc.getName()) == null);
		} finally {
			pc.announce();
		}
		PhoneOnLan.waitFor("the PC back in the list", () -> row(list.getAdapter(), pc.getName()) != null);
		Device d = row(list.getAdapter(), pc.getName());
		assertEquals("LOCAL", d.getType());
		assertEquals("pc", d.getDeviceType());
		final String myMac = AddressUtil.getWifiMacAddress(RuntimeEnvironment.getApplication());
		PhoneOnLan.waitFor("the phone heard by the PC", () -> pc.getPhones().containsKey(myMac));
		PhoneOnLan.waitFor("the PC logged in", () -> new AndroidSocketManage().getCommandSocketReader(d.getMacsAddress()) != null);
	}

	private static Device row(ListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Device d = (Device) adapter.getItem(i);
			if (name.equals(d.getDeviceName())) {
				return d;
			}
		}
		return null;
	}
}
