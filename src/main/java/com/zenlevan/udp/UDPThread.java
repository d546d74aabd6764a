/*
 * Receives the device broadcasts sent by UDPSend and keeps DeviceUtil's cache in step with them.
 * It holds a Wi-Fi multicast lock for its whole run. Datagrams arrive on the shared static socket
 * with a 1-second timeout, so the interrupt flag is checked regularly. Packets containing this
 * device's MAC address are ignored; the rest are parsed into Device objects and added, updated or
 * removed. A change in the cache triggers an intent broadcast, and on exit the thread closes the
 * shared socket and releases the lock.
 */
package com.zenlevan.udp;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zenlevan.bean.Device;
import com.zenlevan.config.ContextSave;
import com.zenlevan.device.DeviceState;
import com.zenlevan.device.DeviceUtil;
import com.zenlevan.tools.AddressUtil;
import com.zenlevan.tools.XMLUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

/**
 * UDP接收线程
 */
public class UDPThread extends Thread {

	/* UDP广播端口 */
	private final int PORT = Integer.getInteger("zenlevan.udp.port", 9024);
	/* UDP套接字 */
	public static DatagramSocket socket = null;
	/* 上下文接口 */
	private Context context = null;
	/* 当前设备mac地址 */
	private String myMacAddress = null;

	public UDPThread(Context context) {
		this.context = context;
	}

	/**
	 * volatile so the loop sees a flag set from another thread.
	 */
	private volatile boolean isInterrupted = false;

	/**
	 * 中断线程
	 */
	public void interrupt() {
		isInterrupted = true;
		super.interrupt();
	}

	@Override
	public void run() {
		// 打开打包能力的锁(必须开启)
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiManager.MulticastLock multicastLock = wifiManager
				.createMulticastLock("just some tag text");
		multicastLock.acquire();

		while (!isInterrupted) {

			try {
				// 65535 bytes covers the largest possible UDP payload.
				byte[] buffer = new byte[65535];
				myMacAddress = AddressUtil.getWifiMacAddress(context).trim();

				if (socket == null) {
					socket = new DatagramSocket(PORT);
				}
				// 定时醒来检查中断
				socket.setSoTimeout(1000);
				DatagramPacket dgram = new DatagramPacket(buffer, buffer.length);
				socket.receive(dgram);
				String content = new String(dgram.getData(), 0,
						dgram.getLength());

				// Own packets are recognised by finding this device's MAC in the raw text after
				// its first character, since UDPSend puts the MAC into its XML.
				if (content.indexOf(myMacAddress.trim()) > 0) {
					// 收到的是本机的广播
				} else {
					Device device = (Device) XMLUtil.getObject(Device.class, XMLUtil
							.decoder(content.trim()));

					if(device.getMacsAddress()!=null)
					{
						// Incoming MAC addresses are trimmed and upper-cased before the device is
						// cached.
						device.setMacsAddress(device.getMacsAddress().trim().toUpperCase());
					}
					
					// 设置设备最后活动时间
					device.setLastRefreshTime(System.currentTimeMillis());

					// 设备发生变化的标识
					boolean changed = false;
					// 新增或刷新了设备
					if (device.getDeviceState().ordinal() == DeviceState.Add
							.ordinal()
							|| device.getDeviceState().ordinal() == DeviceState.Update
									.ordinal()) {
						// 初始化设备信息--绑定和显示字段
						initDevice(device);
						// 缓存集合中添加了元素，即设备有所变化
						changed = DeviceUtil.getInstance().addUpdDevice(
								device);

					} else if (device.getDeviceState().ordinal() == DeviceState.Remove
							.ordinal()) {
						// 缓存集合中删除了元素，即设备有所变化
						changed = DeviceUtil.getInstance().removeUdpDevice(
								device);
					}
					
					
					// 本地缓存设备列表发生变化,发送广播通知ui变化
					if (changed) {
						Intent intent = new Intent();
						intent.setAction("com.rem365.changedevicelist");
						context.sendBroadcast(intent);
					}
				}
			} catch (SocketTimeoutException e) {
				// 无数据，回到循环检查中断
			} catch (Exception e) {
				Log.e("UDPThread", "UDP receive failed", e);
				// It backs off for 2 seconds only when the socket could not be created; other
				// errors retry at once.
				if (socket == null) {
					// 套接字创建失败，稍后重试
					try {
						sleep(2000);
					} catch (InterruptedException ie) {
						break;
					}
				}
			}
		}
		// Clearing the static socket lets UDPSend create a fresh one later.
		if (socket != null) {
			socket.close();
			socket = null;
		}
		// 关闭打包能力的锁
		multicastLock.release();
	}

	/**
	 * 初始化设备信息
	 */
	private void initDevice(Device device) {
		// 设备类型为LOCAL，表示是相同网段下的设备
		device.setType("LOCAL");
		// 设置设备在线标识
		device.setOnLine(true);
		// 设置在线状态
		device.setOnlineState(16);
		// 相同用户名的设备标识为我的设备
		if (device != null && !device.getMacsAddress().trim().equalsIgnoreCase(AddressUtil.getWifiMacAddress(context).trim())) {
			// A device is marked as one of the user's own only when both trimmed user names are
			// non-null and equal; a "pc" device type gets its own label text in this branch.
			if (device.getUsername() != null && ContextSave.unameString != null
					&& device.getUsername().trim().equals(ContextSave.unameString.trim())) {
				device.setMydevice(true);
				device.setDeviceContent("我的设备");
				if (device.getDeviceType().trim().equalsIgnoreCase("pc")) {
					device.setDeviceContent("我的电脑");
				}
			} else {
				device.setMydevice(false);
				device.setDeviceContent("发现设备");
				// Both outcomes set the same label here, so the device type does not change the
				// text.
				if (device.getDeviceType().trim().equalsIgnoreCase("pc")) {
					device.setDeviceContent("发现设备");
				}
			}
		}
	}
}
