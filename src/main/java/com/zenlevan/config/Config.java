/*
 * Collects app-wide settings: feature switches, server addresses, the transfer block size and a
 * few mutable globals. It also has helpers that derive the device name and a server host name.
 */
package com.zenlevan.config;

import android.os.Build;
import android.os.Handler;

import com.zenlevan.tools.MySharedPreferences;

public class Config {
	
	public static final boolean openRegister = true;// 开启注册功能
	public final static boolean isUsedCa=false;//开启数字证书认证功能
	public final static int CONTACT_PICTURE_SIZE=90;//头像大小图片大小
	// 系统属性 zenlevan.rome 可改同步服务器地址 (在本机运行时用)
	public final static String ROME_SERVER = System.getProperty("zenlevan.rome", "http://rome-server.datalink.example");
    public final static String SYNC_SERVER = "http://sync.datalink.example";
    public final static String urlBooter = SYNC_SERVER+"/pc/do_remWakeup";
    public static boolean systemRuning = true;
    
    public static final String SMS_URI="content://sms";
    /**
     * One block is 1024 * 1024 = 1,048,576 bytes.
     */
    public static final int DEFAULT_BLOCK_SIZE = 1024 * 1024;// 传文件时一个数据块的最大长度

    
    public static Handler handlerSyncActivity = null;
    //是否是子系统
    public static boolean isChildSystem = false;
    public static String deviceName; 

    public static final String childSystemName = "";
    public static String getDeviceName() {
    	// The name is computed once and cached while it is non-empty. A name saved in preferences
    	// wins; otherwise Build.MODEL is used. If this first runs while ContextSave.context is
    	// null, MODEL is cached and the preference is not consulted on later calls.
    	if(Config.deviceName ==null || Config.deviceName.equals("")){
    		if(ContextSave.context==null){
    			Config.deviceName = android.os.Build.MODEL;
    		}else{
    			String brand = MySharedPreferences.getDeviceName(ContextSave.context);
    			if(brand.equals("")){
    				Config.deviceName = android.os.Build.MODEL;
    			}else{
    				Config.deviceName = brand;
    			}
    		}
    		
    	}
		return  Config.deviceName;
	}
    public static String getServerName(){
   		String port_url = SYNC_SERVER.substring(SYNC_SERVER.indexOf(".")+1, SYNC_SERVER.length());
    	int index = port_url.indexOf(":");
    	if(index>=0){
    		port_url = port_url.substring(0, index);
    	}
    	return port_url;
    }

}
