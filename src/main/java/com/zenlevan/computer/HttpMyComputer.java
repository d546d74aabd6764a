/*
 * Keeps the login state and the list of bound computers current. checkeLogin tries an automatic
 * login through httpLogin when needed. Once logged in, it has loadMyComputers fetch the live list,
 * which is cached per user in OfflinePcMgr and handed to DeviceUtil. httpLogin replays stored
 * credentials through HttpLogin.login, fills ContextSave and REMApplication on success, and shows
 * the cached computers marked offline. List changes are announced with the broadcast action
 * com.rem365.changedevicelist.
 */
package com.zenlevan.computer;

import android.content.Context;
import android.content.Intent;

import com.zenlevan.android.MainActivity;
import com.zenlevan.android.REMApplication;
import com.zenlevan.bean.Computer;
import com.zenlevan.bean.Device;
import com.zenlevan.bean.Result;
import com.zenlevan.config.ContextSave;
import com.zenlevan.device.DeviceUtil;
import com.zenlevan.server.HttpClientUtil;
import com.zenlevan.socket.AndroidSocketManage;
import com.zenlevan.tools.AddressUtil;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.Tools;
import com.zenlevan.tools.UrlBroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述 : 加载设备列表, 筛选出当前用户绑定的服务器, 放入设备列表
 */
public class HttpMyComputer {
	/**
	 * 功能描述 : 校验登录
	 * @param context
	 */
	public static void checkeLogin(Context context) {
		// Auto-login runs only when three things hold: the app is not logged in, the last logout
		// was not a manual one, and Tools.checkHasCount returns true.
		if (!ContextSave.isLogin && !ContextSave.isClickLogout// 如果没有登录, 同时不是单击退出按钮
				&& Tools.checkHasCount(context)) {
			// 没有登录时，先检查网络状态
			if (!Tools.isUseWiFiConnection(context)) { // 如果没有使用wifi网络
				// 连接服务器，并登录
				httpLogin(context);
				// 没有登录，可能是网络不稳定，3秒后再次尝试登录
				if (!ContextSave.isLogin) {
					// Off WiFi a failed first attempt gets one retry after a 3 second sleep, which
					// blocks the calling thread; on WiFi there is a single attempt.
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					httpLogin(context); // 3秒后, 再次尝试登录
				}
			} else {
				// 如果采用的是wifi网络, 连接服务器，并登录
				httpLogin(context);
			}
		}
		if (ContextSave.isLogin) {
			// 获取我的电脑列表
			ArrayList<Device> serverList = loadMyComputers(context,ContextSave.unameString, ContextSave.password);

			// A null list means the request or parsing failed, so the current device list is kept;
			// the broadcast goes out only when updateServerList returns true.
			if (serverList != null) {
				// 更新设备列表，有变化时广播刷新
				boolean chanage = DeviceUtil.getInstance().updateServerList(serverList);
				if (chanage) {
					Intent intent = new Intent();
					intent.setAction("com.rem365.changedevicelist");
					context.sendBroadcast(intent);
				}
			}
		}
	}
	/**
	 * 功能描述 : 加载设备列表, 筛选出当前用户绑定的服务器, 放入设备列表
	 * @param context
	 * @param unameString
	 * @param password
	 * @return 当前用户的电脑列表, 出错时为null
	 */
	private static ArrayList<Device> loadMyComputers(Context context, String unameString,
			String password) {
		ArrayList<Device> myDevices = null;
		try {
			// The list starts empty, so an empty or unparsable-to-empty reply returns an empty
			// list, and only an exception yields null.
			myDevices=new ArrayList<Device>();
	    	//电脑列表地址
	    	String url=UrlBroker.getUrlOfComputerList();
	    	Map<String, String> parMap = new HashMap<String, String>();
	    	parMap.put("username", unameString);
	    	parMap.put("password", password);
	    	parMap.put("mobileIP",AddressUtil.getIPAddress());
	    	parMap.put("PORT", String.valueOf(AndroidSocketManage.COMMAND_PORT));
	    	parMap.put("version", "new");
	    	//请求电脑列表
	    	String temp=HttpClientUtil.post(url, parMap,30000);
	    	
	    	 // Each Computer becomes a Device marked as the user's own pc with connection flag 1.
	    	 // The MAC is trimmed and uppercased, so " 00-1a-2b " becomes "00-1A-2B", and a null
	    	 // MAC stays null.
	    	 List<Computer> myComputers=Computer.parseArray(temp);
	    	 if (myComputers!=null&&!myComputers.isEmpty()) {
		        for (Computer server: myComputers) {
		        	Device device=new Device();
		    		device.setId(server.getId());
		    		device.setUsername(unameString);
		    		device.setBooter(server.getBooter());
					device.setDeviceName(server.getName());//设备名称
					device.setDeviceContent("关联设备");
					device.setType("server");
					if(server.getMacs()!=null){
						device.setMacsAddress(server.getMacs().trim().toUpperCase());//MAC地址 
					}else{
						device.setMacsAddress(server.getMacs());//MAC地址
					}
					device.setOnLine(server.getOnline());
					device.setMydevice(true);//是否是自己的设备
					device.setDeviceType("pc");//设备类型
					device.setOnlineState(1);//连接标志
					device.setLastRefreshTime(System.currentTimeMillis());
					myDevices.add(device);
				}
		        // The fresh list replaces only this user's entry in the offline cache; an empty
		        // reply leaves the cache unchanged.
		        OfflinePcMgr offlinePcMgr = new OfflinePcMgr(context);
		        HashMap<String, ArrayList<Device>> itemMap = offlinePcMgr.get();
		        itemMap.put(unameString, myDevices);
		        offlinePcMgr.save(itemMap);
	    	 }
		} catch (Exception e) {
			myDevices = null;
		}
		return myDevices;
	}


	/**
	 * 功能描述 :连接服务器，并登录
	 * @param context
	 */
	private static void httpLogin(Context context) {
			// 从SharedPreferences中获取username，password
			if (MySharedPreferences.getAutoLogin(context)) {
				// Runs only when the stored auto-login flag is true, which HttpLogin.login sets on
				// success and clears on a rejected login.
				String username = MySharedPreferences.getUsername(context);
				String password = MySharedPreferences.getPassword(context);
				Result loginerror = HttpLogin.login(context,username,password);
				if (loginerror != null&& loginerror.getCode().equalsIgnoreCase("SUCCESS")) {
					REMApplication.getInstance().setUsername(username);
					REMApplication.getInstance().setPassword(password);
					REMApplication.getInstance().setUserId(loginerror.getMessage());
					ContextSave.isLogin=true;
					ContextSave.unameString=username;
					ContextSave.password=password;
					// HttpLogin.login already parsed this same message, and it returns null if the
					// message is not numeric, so the parse here sees a value that has already been
					// parsed once.
					ContextSave.userid=Integer.parseInt(loginerror.getMessage());
					ContextSave.isClickLogout=false;//未主动退出
					if (MainActivity.titleHandler != null) {						
						//刷新标题
						MainActivity.titleHandler.sendMessage(MainActivity.titleHandler.obtainMessage(0,username));
					}
					// 加载离线保存的电脑列表
					OfflinePcMgr offlinePcMgr = new OfflinePcMgr(context);
			        HashMap<String, ArrayList<Device>> itemMap = offlinePcMgr.get();
			        // Cached devices are shown marked offline right after login, so a list appears
			        // before checkeLogin fetches the live one. The broadcast here is sent whenever
			        // the cache holds entries, without checking what updateServerList returns.
			        ArrayList<Device> offlineDevices = itemMap.get(username);
			        if(offlineDevices!=null&&offlineDevices.size()>0){
			        	//设置离线
				        for (Device device : offlineDevices) {
							device.setOnLine(false);
						}
				    	DeviceUtil.getInstance().updateServerList(offlineDevices);
						Intent intent = new Intent();
						intent.setAction("com.rem365.changedevicelist");
						context.sendBroadcast(intent);
			        }
				}

			}
	}
}
