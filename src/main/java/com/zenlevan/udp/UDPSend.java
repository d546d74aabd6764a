/*
 * Announces this device on the local network by UDP broadcast. Every 2 seconds while a network is
 * available, it sends an XML Device record, marked Add the first time and Update after that. Once
 * the thread has run for more than 20 seconds, each cycle also asks DeviceUtil to reset the cached
 * device list and broadcasts an intent if the list changed. Sending uses the static DatagramSocket
 * of UDPThread, so both threads share one local port.
 */
package com.zenlevan.udp;

import android.content.Context;
import android.content.Intent;

import com.zenlevan.bean.Device;
import com.zenlevan.config.Config;
import com.zenlevan.config.ContextSave;
import com.zenlevan.device.DeviceState;
import com.zenlevan.device.DeviceUtil;
import com.zenlevan.tools.AddressUtil;
import com.zenlevan.tools.NetUtil;
import com.zenlevan.tools.StringUtils;
import com.zenlevan.tools.Tools;
import com.zenlevan.tools.XMLUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP发送线程
 */
public class UDPSend extends Thread {

	/* 刷新时间间隔 2秒 */
	private final int REFRESHTIME = 1000 * 2;
	/* 局域网广播地址 (系统属性 zenlevan.udp.broadcast 可改, 在本机运行时用) */
	private final String IP_ADDRESS = System.getProperty("zenlevan.udp.broadcast", "255.255.255.255");
	private Context context = null;

	public UDPSend(Context context) {
		this.context = context;
	}

	/**
	 * 中断线程
	 */
	public void interrupt() {
		// The flag is set before super.interrupt, so the loop also stops when the interrupt
		// arrives outside sleep.
		isInterrupted = true;
		super.interrupt();
	}

	/* UDP广播端口 (系统属性 zenlevan.udp.port 可改本机端口, zenlevan.udp.peerPort 可改对方端口) */
	private final int PORT = Integer.getInteger("zenlevan.udp.port", 9024);
	/**
	 * Defaults to the local port, so instances send to the same port number they listen on.
	 */
	private final int PEER_PORT = Integer.getInteger("zenlevan.udp.peerPort", PORT);
	/**
	 * Cleared only after a send with network available, so the Add announcement goes out on the
	 * first cycle that has a network.
	 */
	private boolean isFirst = true;
	private boolean isInterrupted = false;

	@Override
	public void run() {
		long time = System.currentTimeMillis();
		while (!isInterrupted) {
			// 首次登陆发送新增设备广播
			if (NetUtil.isNetworkAvailable(context)) {
				if (isFirst) {
					sendBroadcast(DeviceState.Add, ContextSave.unameString);
					isFirst = false;
				} else {
					sendBroadcast(DeviceState.Update, ContextSave.unameString);
				}
			}

			// time is never reset, so after the first 20 seconds resetDevices runs on every
			// 2-second cycle.
			if(System.currentTimeMillis() - time > 1000*20){
				// 更新缓存中的设备列表信息
				boolean changed = DeviceUtil.getInstance().resetDevices(context);
				// 本地缓存设备列表发生变化,发送广播通知ui变化
				if (changed) {
					Intent intent = new Intent();
					intent.setAction("com.rem365.changedevicelist");
					context.sendBroadcast(intent);
				}
			}
			
			// 间隔线程
			try {
				sleep(REFRESHTIME);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/**
	 * 发送广播信息
	 * 
	 * @param deviceState
	 *            状态添加设备或删除设备
	 */
	public void sendBroadcast(DeviceState deviceState, String username) {
		// A null message (no Wi-Fi IP address) sends nothing.
		String sendMessage = getDevice(deviceState, username);
		if (sendMessage != null) {
			try {
				byte[] sendData = sendMessage.getBytes("UTF-8");
				// Creates the shared socket bound to PORT if the receiver has not yet done so;
				// UDPThread closes and clears it when it stops.
				if (UDPThread.socket == null) {
					UDPThread.socket = new DatagramSocket(PORT);
				}
				UDPThread.socket.setBroadcast(true);
				DatagramPacket sendPacket = new DatagramPacket(sendData,
						sendData.length,
						InetAddress.getByName(IP_ADDRESS), PEER_PORT);
				UDPThread.socket.send(sendPacket);
			} catch (Exception e) {
				// Send errors are only printed, and the next cycle tries again.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取当前设备XML内容
	 */
	private String getDevice(DeviceState deviceState, String username) {
		String content = null;
		// Without a Wi-Fi IP address no Device is built and null is returned.
		String ipaddress = AddressUtil.getWifiIPAddress(context);
		if (!StringUtils.isEmpty(ipaddress)) {
			Device device = new Device();
			device.setIpAddress(ipaddress);
			device.setMacsAddress(AddressUtil.getWifiMacAddress(context));
			device.setPort(PORT);
			device.setDeviceName(Config.getDeviceName());
			device.setMaxRefreshTime(REFRESHTIME);
			device.setDeviceState(deviceState);
			// 客户端标识，固定为安卓系统
			device.setDeviceType("Android");
			//设备编号
			device.setDeviceid(Tools.getDeviceId(context));

			// Null or blank user names are left out of the record.
			if (username != null) {
				if (!username.trim().equals("")) {
					device.setUsername(username);
				}
			}
			content = XMLUtil.save(device);
		}
		return content;
	}
}
