/*
 * Holds process-wide mutable state as public static fields that any class reads and writes
 * directly. This covers login flags and credentials, the app context, the UDP and socket helpers,
 * and some activity references.
 */
package com.zenlevan.config;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.zenlevan.android.OpenWifiActivityDialog;
import com.zenlevan.socket.AndroidSocketManage;
import com.zenlevan.udp.UDPSend;
import com.zenlevan.udp.UDPThread;

import java.io.File;

/**
 * ContextSave.java 功能描述 : 保存程序全局变量
 */
public class ContextSave {
	public static boolean isstart = false;
    public static boolean isDNSReg = false;//是否完成DNS流程
    /**
     * While this is null, Config.getDeviceName falls back to Build.MODEL.
     */
    public static Context context = null;//上下文
    public static boolean isSendPC = false;//是否可以发包
    public static OpenWifiActivityDialog wifiContext = null;//警告界面
    
    public static int contastCountByServer = -1;//记录的同步时服务器端的通讯录的人数
    public static int contastCountByLocal = -1;//记录同步是手机端的通讯录人数

	//udp
	public static UDPThread udpThread=null;
	public static UDPSend udpSend=null;

	public static boolean isShowProgressDialog = true;
	public static String unameString = null;//登录用户名
	public static String password = null;//登录密码
	public static int userid = 0;//userid
	public static Activity impSystemActivity = null;
	/**
	 * Built once when the class loads, from the external storage directory plus a download folder
	 * and an app folder, and ends with a separator.
	 */
	public static String path = Environment.getExternalStorageDirectory() +File.separator+"download"+File.separator+"数据通"+File.separator;
    // socket 连接管理
	public static AndroidSocketManage asm = new AndroidSocketManage();
	public static boolean isClickLogout = false;//全局变量记录是自动退出还是手动退出的
	public static Activity mainActivity = null;
	/**
	 * HttpLogin.login sets this on success; checkeLogin reads it together with isClickLogout.
	 */
	public static boolean isLogin = false;//是否登录
}
