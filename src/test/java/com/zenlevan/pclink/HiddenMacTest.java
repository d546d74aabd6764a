package com.zenlevan.pclink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.zenlevan.Phone;
import com.zenlevan.android.LogoActivity;
import com.zenlevan.bean.Device;
import com.zenlevan.device.DeviceState;
import com.zenlevan.device.DeviceUtil;
import com.zenlevan.stubs.StubServers;
import com.zenlevan.tools.XMLUtil;

@RunWith(RobolectricTestRunner.class)
public class HiddenMacTest {

	/** Phones the system gives the same hidden MAC still hear each other's announcements. */
	@Test
	public void aPhoneWithTheHiddenMacHearsAnotherOne() throws Exception {
		StubServers.startAll();
		Phone.wifi("127.0.0.1", "02:00:00:00:00:00");
		Robolectric.buildActivity(LogoActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Device other = new Device();
		other.setDeviceName("其他手机");
		other.setDeviceType("Android");
		other.setMacsAddress("02:00:00:00:00:00");
		other.setIpAddress("127.0.0.1");
		other.setDeviceState(DeviceState.Add);
		byte[] data = XMLUtil.save(other).getBytes("UTF-8");
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		boolean heard = false;
		for (int i = 0; i < 50 && !heard; i++) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), Integer.getInteger("zenlevan.udp.port")));
			Thread.sleep(100);
			for (Device d : DeviceUtil.getInstance().getDevices()) {
				heard |= "其他手机".equals(d.getDeviceName());
			}
		}
		socket.close();
		assertTrue(heard);
	}
}
