/*
 * Posts the username, password and device details to the authentication URL and parses the reply
 * into a Result. A reply whose code is SUCCESS in any letter case sets ContextSave.isLogin and
 * saves the username, password, auto-login flag and user id in MySharedPreferences. Any exception
 * is printed and makes the method return null.
 */
package com.zenlevan.computer;

import android.content.Context;

import com.zenlevan.bean.Result;
import com.zenlevan.config.Config;
import com.zenlevan.config.ContextSave;
import com.zenlevan.server.HttpClientUtil;
import com.zenlevan.socket.AndroidSocketManage;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.Tools;
import com.zenlevan.tools.UrlBroker;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述 : 本地登录验证
 */

public class HttpLogin {

    public static Result login(Context context, String username, String password) {
    	Result result = null;
        try {
           // 访问服务器，提交登录信息
        	//登录地址
        	String url=UrlBroker.getUrlOfAuthenticate();
        	Map<String, String> parMap = new HashMap<String, String>();
        	parMap.put("username", username);
        	parMap.put("password", password);
        	parMap.put("mobileip",HttpClientUtil.getAndroidIpAddress(context));
        	parMap.put("port", String.valueOf(AndroidSocketManage.COMMAND_PORT));
        	parMap.put("deviceid", Tools.getDeviceId(context));//设备信息deviceid
        	parMap.put("devicetype","android");//设备类型
        	parMap.put("devicename", Base64.encodeString2String(Config.getDeviceName()));//设备名称
        	//httpclient检验登录
        	String temp=HttpClientUtil.post(url, parMap);
        	// A null parse result takes the else branch and clears auto-login. An exception from
        	// post or parse skips both branches, so the stored auto-login flag keeps its old
        	// value. On success the message is read as the numeric user id. A non-numeric message
        	// throws into the catch after isLogin and the credentials are already written, and the
        	// method then returns null.
        	result = Result.parse(temp);
    		// 登录状态验证
        	if(result!=null&&result.getCode().equalsIgnoreCase("SUCCESS")){
        		// 登录 验证成功
        		ContextSave.isLogin=true;
        		// 保存用户名
        		MySharedPreferences.setUsername(context, username);
        		// 保存密码
    			MySharedPreferences.setPassword(context, password);
        		//记录验证成功状态
				MySharedPreferences.setAutoLogin(context, true);
				// 保存用户id
				MySharedPreferences.setUserid(context, Integer.parseInt(result.getMessage()));
        	}else{
        		//记录验证失败状态
				MySharedPreferences.setAutoLogin(context, false);
        	}
        	
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
