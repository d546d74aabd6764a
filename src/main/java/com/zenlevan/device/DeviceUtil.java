/*
 * Keeps one shared registry of known devices from four sources: a server-supplied list, devices
 * and PCs heard over UDP, and devices connected over TCP, plus a fixed net-drive entry. Callers
 * feed it through the add, remove and update methods and read a merged snapshot from getDevices,
 * which also marks server entries online when a UDP PC with a matching MAC is present. Entries are
 * matched by MAC address throughout. UDP entries expire after 30 seconds without a refresh in
 * resetDevices, and a TCP connection takes precedence over UDP for the same MAC. Most methods are
 * synchronized on the singleton, so list changes are serialized.
 */
package com.zenlevan.device;

import android.content.Context;

import com.zenlevan.bean.Device;
import com.zenlevan.tools.NetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * serverList is replaced only through updateServerList and cleared by logout and RemoveAll;
 * udpDeviceList and udpPcList are split by the device type "PC"; tcpList entries stay until
 * removeTcpDevice. netDriveList holds the single entry made in the constructor and no method here
 * clears it, so it appears in every getDevices result.
 */
public final class DeviceUtil {
	/** 维护设备列表 */
	public List<Device> serverList = new ArrayList<Device>();

	/**
	 * 云盘
	 */
	public List<Device> netDriveList = new ArrayList<Device>();

	/**
	 * UDP协议 近期更新过的设备列表,超时必须删除掉,此为设备列表,不包括电脑
	 */
	private List<Device> udpDeviceList = new ArrayList<Device>();

	/**
	 * UDP协议 近期更新过的电脑列表,超时必须删除掉 只是电脑
	 */
	private List<Device> udpPcList = new ArrayList<Device>();

	/** TCP协议 上线后 被放入 该 list ; 下线后 被删除 ; 不会自动的删除 */
	private List<Device> tcpList = new ArrayList<Device>();

	/**
	 * 静态单例对象
	 */
	private static final DeviceUtil DEVICE_UTIL = new DeviceUtil();

	/**
	 * Private so the eagerly created DEVICE_UTIL returned by getInstance is the only instance.
	 */
	private DeviceUtil() {
		super();

		// 添加一个 netDevice
		Device netDevice = new Device();
		netDevice.setNetDrive(true);
		netDevice.setDeviceName("云  盘");
		netDriveList.add(netDevice);

	}

	/**
	 * 获得静态单例对象
	 */
	public static DeviceUtil getInstance() {
		return DEVICE_UTIL;
	}

	/**
	 * 退出时 清空
	 */
	public synchronized void RemoveAll() {
		// Leaves netDriveList untouched, so the net-drive entry survives a reset.
		serverList.clear();
		udpDeviceList.clear();
		udpPcList.clear();
		tcpList.clear();
	}

	/**
	 * 获得设备列表
	 */
	public synchronized ArrayList<Device> getDevices() {
		// Builds a new list on each call, ordered as servers, net drive, UDP PCs not matched to a
		// server, then TCP devices and UDP devices; with no servers the order is net drive, all
		// UDP PCs, TCP, UDP devices.
		final ArrayList<Device> result = new ArrayList<Device>();
		if (serverList.size() > 0) {
			if (udpPcList.size() != 0) {
				// 有服务端列表,同时有udp的电脑列表 ,需要 进行动态比较
				List<Device> others = new ArrayList<Device>();
				// Works on a copy so matched PCs can be dropped from the result without removing
				// them from udpPcList.
				others.addAll(udpPcList);

				Device server;
				Device other;

				netdrive: for (int i = 0; i < others.size(); i++) {
					other = others.get(i);
					for (int j = 0; j < serverList.size(); j++) {
						server = serverList.get(j);

						if (compareMacAddress(server.getMacsAddress(),
								other.getMacsAddress())) {
							// A UDP PC whose MAC matches a server entry marks that server online
							// and sets the 0x10 bit in its state, and the PC is then not listed
							// again as its own row.
							if (!server.getOnLine()) {
								server.setOnLine(true);
							}
							server.setOnlineState(server.getOnlineState()
									| 0x10);
							others.remove(other);
							// Steps back because the removal shifted the next element into index
							// i; the labelled continue then skips the remaining servers.
							i--;
							continue netdrive;
						}
					}
				}
				result.addAll(serverList);
				result.addAll(netDriveList);
				result.addAll(others);
			} else {
				result.addAll(serverList);
				result.addAll(netDriveList);
			}
		} else {
			// 没有服务端列表,看有没有udp的电脑列表
			result.addAll(netDriveList);
			result.addAll(udpPcList);
		}

		// 不管如何都会有tcp和udp的设备列表
		result.addAll(tcpList);
		result.addAll(udpDeviceList);

		return result;
	}

	/**
	 * 增加UDP协议设备
	 */
	public synchronized boolean addUpdDevice(Device d) {

		// Returns true only when a new entry was added or a known entry's name changed, so callers
		// can tell when the visible list needs refreshing.
		boolean flag = false;
		// A MAC already connected over TCP (compared ignoring case) wins, and the UDP announcement
		// is dropped.
		if (tcpList.size() > 0) {
			for (Device device : tcpList) {
				if (device.getMacsAddress().equalsIgnoreCase(
						d.getMacsAddress())) {
					return false;
				}
			}
		}
		if (d.getDeviceType().equalsIgnoreCase("PC")) {
			if (addUdpPcList(d)) {
				flag = true;
			}
		} else {
			if (addUdpDeviceList(d)) {
				flag = true;

			}
		}
		return flag;

	}

	/**
	 * 如果有的话,只更新更新时间,没有就添加
	 */
	private synchronized boolean addUdpPcList(Device d) {
		// Example: an announcement for a known MAC with the same name only refreshes the timestamp
		// and returns false; with a new name it renames the entry and returns true; an unknown MAC
		// is appended and returns true.
		boolean flag = true;
		for (Device device : udpPcList) {
			if (d.getMacsAddress().equals(device.getMacsAddress())) {
				device.setLastRefreshTime(System.currentTimeMillis());
				if (!d.getDeviceName().equals(device.getDeviceName())) {
					device.setDeviceName(d.getDeviceName());
				} else {
					flag = false;
				}
				return flag;
			}
		}
		udpPcList.add(d);
		return flag;
	}

	/**
	 * UDP 里的设备列表 如果有的话,只更新更新时间,没有就添加
	 */
	private synchronized boolean addUdpDeviceList(Device d) {
		// Same rules as addUdpPcList, applied to non-PC devices.
		boolean flag = true;
		for (Device device : udpDeviceList) {
			if (d.getMacsAddress().equals(device.getMacsAddress())) {
				device.setLastRefreshTime(System.currentTimeMillis());
				if (!d.getDeviceName().equals(device.getDeviceName())) {
					device.setDeviceName(d.getDeviceName());
				} else {
					flag = false;
				}
				return flag;
			}
		}
		udpDeviceList.add(d);
		return flag;
	}

	/**
	 * tcp 连接过后 添加设备
	 */
	public synchronized boolean addTcpDevice(Device d) {
		boolean flag = false;
		// contains relies on Device.equals; the MAC loop below additionally refuses a second entry
		// for an already connected MAC.
		if (!tcpList.contains(d)) {
			for (Device device : tcpList) {
				if (device.getMacsAddress().equals(d.getMacsAddress())) {
					return flag;
				}
			}
			d.setType("getway");
			tcpList.add(d);
			flag = true;
			// 把udp里的给删除掉
			for (Device device : udpDeviceList) {
				if (device.getMacsAddress().equalsIgnoreCase(d.getMacsAddress())) {
					udpDeviceList.remove(device);
					break;
				}
			}
			for (Device device : udpPcList) {
				if (device.getMacsAddress().equalsIgnoreCase(d.getMacsAddress())) {
					udpPcList.remove(device);
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * tcp 移除设备列表
	 */
	public synchronized boolean removeTcpDevice(Device d) {
		boolean flag = false;
		Device device;
		// Removes every entry with d's MAC, not just the first; i-- keeps the index on the element
		// shifted into slot i.
		for (int i = 0; i < tcpList.size(); i++) {
			device = tcpList.get(i);
			if (device.getMacsAddress().equals(d.getMacsAddress())) {
				tcpList.remove(device);
				flag = true;
				i--;
			}
		}
		return flag;
	}

	/**
	 * udp 移除设备列表
	 */
	public synchronized boolean removeUdpDevice(Device d) {
		// Dispatches on the device type exactly as addUpdDevice does, so a device is looked for in
		// the same list it was added to.
		if (d.getDeviceType().equalsIgnoreCase("PC")) {
			return removeUdpPcList(d);
		} else {
			return removeUdpDeviceList(d);
		}

	}

	/**
	 * udp 里电脑 的 remote
	 */
	private synchronized boolean removeUdpPcList(Device d) {
		// Reports true as soon as any entry with d's MAC is found.
		for (Device device : udpPcList) {
			if (device.getMacsAddress().equals(d.getMacsAddress())) {
				udpPcList.remove(d);
				return true;
			}
		}
		return false;
	}

	/**
	 * udp 里设备 的 remote
	 */
	private synchronized boolean removeUdpDeviceList(Device d) {
		for (Device device : udpDeviceList) {
			if (device.getMacsAddress().equals(d.getMacsAddress())) {
				udpDeviceList.remove(d);
				return true;
			}
		}
		return false;
	}

	/**
	 * 将内网服务器设备全部设为不在线
	 */
	public synchronized boolean setWifiNoneServerComputerNotOnLine() {
		// Returns true only if at least one server entry was online before the call.
		boolean isChange = false;
		for (Device device : serverList) {
			if (device.getOnLine()) {
				device.setOnLine(false);
				isChange = true;
			}
		}
		return isChange;
	}

	/**
	 * 内网其它服务器 服务端 获取 设备列表 更新
	 * 
	 * @param deviceList
	 *            ：服务端传过来的设备列表
	 * @return true 如果设备列表有改变
	 */
	public synchronized boolean updateServerList(List<Device> deviceList) {
		// Three outcomes by size: empty input clears a non-empty list; a different non-zero size
		// replaces the list and returns true; an equal size runs the per-MAC merge below.
		boolean deviceListChanged = true;
		int modeo = deviceList != null ? deviceList.size() : 0;// server
		// 服务器列表
		int myo = serverList.size();

		if (modeo == 0) {
			if (myo != 0) {
				serverList.clear();
			} else {
				deviceListChanged = false;
			}
		} else {
			if (myo == 0) {
				serverList.addAll(deviceList);
			} else {
				if (modeo == myo) {
					deviceListChanged = false;
				} else {
					serverList.clear();
					serverList.addAll(deviceList);
					return deviceListChanged;
				}
				// countDiff counts incoming MACs absent locally; any such entry, or any accepted
				// online change, forces the list to be replaced with the incoming one.
				int countDiff = 0;
				for (Device device : deviceList) {
					boolean find = false;
					for (Device device2 : serverList) {
						if (device.getMacsAddress().equals(
								device2.getMacsAddress())) {
							find = true;
							// When the online flags differ, the later refresh time wins. Example:
							// local entry offline at time 500 and incoming entry online at 300, so
							// the incoming object is rewritten to offline/500 and no change is
							// flagged.
							if (device2.getOnLine() == device.getOnLine()) {
							} else {
								// 本地状态更新得更晚时保留本地状态
								if (device.getLastRefreshTime() < device2
										.getLastRefreshTime()) {
									device.setOnLine(device2.getOnLine());
									device.setLastRefreshTime(device2
											.getLastRefreshTime());
								} else {
									deviceListChanged = true;
								}
							}
							// The booter value is always copied from the server's entry, even when
							// the list itself is kept.
							device2.setBooter(device.getBooter());
							break;
						}
					}
					if (!find) {
						countDiff++;
					}
				}

				// Keeping the current list here means only booter values were refreshed; otherwise
				// the incoming objects, already carrying any newer local states, replace it.
				if (!deviceListChanged && countDiff <= 0
						&& deviceList.size() == serverList.size()) {
					return deviceListChanged;
				}
				serverList.clear();
				serverList.addAll(deviceList);
			}
		}
		return deviceListChanged;
	}

	/**
	 * 下线
	 */
	public synchronized boolean logout() {
		boolean flag = false;
		// Returns true only if there were server entries to clear; the UDP and TCP lists are left
		// as they are.
		if (serverList.size() > 0) {
			serverList.clear();
			flag = true;
		}
		return flag;
	}

	/**
	 * 内网 网络状态发生变化
	 * 
	 * @return true: 设备列表发生变化
	 */
	public synchronized boolean resetDevices(Context context) {
		boolean devicesChanged = false;
		// With Wi-Fi off or no network, servers are kept but marked offline, while both UDP lists
		// are emptied.
		if (!NetUtil.isWifiEnabled(context)
				|| !NetUtil.isNetworkAvailable(context)) {
			if (serverList.size() > 0) {
				for (Device d : serverList) {
					d.setOnLine(false);
				}
				devicesChanged = true;
			}
			if (udpDeviceList.size() > 0) {
				udpDeviceList.clear();
				devicesChanged = true;
			}
			if (udpPcList.size() > 0) {
				udpPcList.clear();
				devicesChanged = true;
			}
			return devicesChanged;
		}
		// Otherwise UDP entries expire: an entry refreshed at time t is removed once now exceeds t
		// + 30000 ms; i-- compensates for the shift after each removal.
		for (int i = 0; i < udpDeviceList.size(); i++) {
			Device device = udpDeviceList.get(i);
			if (device.getLastRefreshTime() + 30000L < System
					.currentTimeMillis()) {
				udpDeviceList.remove(device);
				i--;
				devicesChanged = true;
			}
		}
		for (int i = 0; i < udpPcList.size(); i++) {
			Device device = udpPcList.get(i);
			if (device.getLastRefreshTime() + 30000L < System
					.currentTimeMillis()) {
				udpPcList.remove(device);
				i--;
				devicesChanged = true;
			}
		}
		return devicesChanged;
	}

	/**
	 * shutdown 操作
	 * 
	 * @return 是否list有变化
	 */
	public synchronized boolean shutdownDevice(Device device) {
		boolean devicesChanged = false;
		for (Device serverDevice : serverList) {
			if (device.getMacsAddress().equals(serverDevice.getMacsAddress())) {
				serverDevice.setOnLine(false);
				// Stamping the refresh time 240000 ms into the future makes updateServerList keep
				// this offline state against server reports with older refresh times, for about
				// four minutes.
				serverDevice.setLastRefreshTime(System.currentTimeMillis()
						+ 240000L);// 4分钟
				devicesChanged = true;
				break;
			}
		}
		return devicesChanged;
	}

	/**
	 * 比较两个mac地址
	 */
	private boolean compareMacAddress(String mac1, String mac2) {
		// MAC fields may hold comma-separated lists. A single MAC matches a list when it occurs as
		// a substring of it, e.g. "aa" against "aa,bb" is true; two lists match if any trimmed
		// items are equal, e.g. "aa, bb" against "cc,bb" is true; null on either side is false.
		boolean result = true;
		if (mac1 == null || mac2 == null) {
			result = false;
		} else {
			if (mac1.equals(mac2)) {
			} else {

				if (mac1.indexOf(",") != -1 || mac2.indexOf(",") != -1) {
					if (mac1.indexOf(",") == -1) {
						if (mac2.indexOf(mac1) == -1) {
							result = false;
						}
					} else if (mac2.indexOf(",") == -1) {
						if (mac1.indexOf(mac2) == -1) {
							result = false;
						}
					} else {
						final String[] to = mac1.split(",");
						final String[] ta = mac2.split(",");
						for (String mac1Tmp : to) {
							mac1Tmp = mac1Tmp.trim();
							for (String mac2Tmp : ta) {
								mac2Tmp = mac2Tmp.trim();
								if (mac1Tmp.equals(mac2Tmp)) {
									return true;
								}
							}
						}
						result = false;
					}
				} else {
					result = mac1.equals(mac2);
				}
			}
		}
		return result;
	}
}
