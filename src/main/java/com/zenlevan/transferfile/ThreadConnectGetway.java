/*
 * Keeps trying to reach the gateway while Config.systemRuning is true, pausing 10 seconds between
 * attempts. On a successful connection, GetwayRequestHandler.run executes on this thread, and then
 * exit sends a remove-device notice and closes the socket. On any other exception, close also
 * drops the device from GetwayRequestHandler.map and from DeviceUtil. It broadcasts a device-list
 * change when that removal succeeds, and discards the handler so the next attempt creates a new
 * one.
 */
package com.zenlevan.transferfile;

import android.content.Intent;

import com.zenlevan.bean.Device;
import com.zenlevan.config.Config;
import com.zenlevan.config.ContextSave;
import com.zenlevan.device.DeviceUtil;

import java.net.Socket;

public class ThreadConnectGetway extends Thread {

	private Socket socket = null;

	private GetwayRequestHandler getway = null;

	public void run() {

		while (Config.systemRuning) {

			if (getway == null) {
				getway = new GetwayRequestHandler();
			}

			try {
				socket = getway.connectGetway();
				if (socket != null) {
					getway.run();
					this.exit();
				}

			} catch (InterruptedException e) {
				// An interrupt while connecting or running also sends the remove-device notice and
				// closes the socket before the loop ends.
				this.exit();
				break;
			}catch(Exception e){
				this.close();
			}

			try {
				sleep(10000);
			} catch (InterruptedException e) {
				// An interrupt during the pause ends the thread without calling exit or close.
				break;
			}
		}

	}

	public void exit() {
		if (socket != null) {
			getway.sendRemoveDevice();
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void close() {
		if (socket != null) {
			getway.sendRemoveDevice();
			
			Device device = getway.getDevice();
			
			if(device!=null){
				// The map is keyed by the device's MAC address.
				GetwayRequestHandler.map.remove(device.getMacsAddress());
				if(DeviceUtil.getInstance().removeTcpDevice(device)){
					Intent i = new Intent();
					i.setAction("com.rem365.changedevicelist");
					ContextSave.context.sendBroadcast(i);
				}
			}

			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			getway = null;
		}
		
	}

}
