/*
 * Client-side calls to the sync server: listing a remote computer's directory, fetching push files
 * and push SMS for a device, acknowledging a pushed SMS, and uploading a file. Each method builds
 * a string map of credentials and posts it through HttpClientUtil, then hands the reply text to
 * the matching model's parse method. The SMS calls differ from the others: they send one "data"
 * field holding a JSON array with an "fn" operation name and an MD5-hashed password. The methods
 * share no state, and failures become null, an empty list or false.
 */
package com.zenlevan.server;

import android.content.Context;
import android.util.Log;

import com.zenlevan.bean.Result;
import com.zenlevan.computerfile.Dir;
import com.zenlevan.pushfile.PushFile;
import com.zenlevan.pushsms.PushSms;
import com.zenlevan.tools.MD5;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.StringUtils;
import com.zenlevan.tools.UrlBroker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

public class SyncServer {
	private static final String LOG_TAG = "Delegate";
	
	/**
	 * Returns null when the post returns null or any exception is thrown. The page size is fixed
	 * at 60 and pageNumb is sent as pageNo. The per-computer pcPassword is read from
	 * MySharedPreferences for the given computerId.
	 */
	public Dir listDir(Context context, String userName, String password, String computerId,String path, int pageNumb) {
		Dir dir = null;
		String url =UrlBroker.getUrlOfFileList();
		String getRes = null;
		try {
			Map<String, String> kv = new HashMap<String, String>();
			kv.put("username", userName);
			kv.put("password", password);
			kv.put("computerId", computerId);
			kv.put("pageSize", String.valueOf(60));
			kv.put("pageNo", String.valueOf(pageNumb));
			kv.put("version", "1");
			kv.put("pcPassword", MySharedPreferences.getComputerPassword(context, computerId));
			kv.put("path", path);
			getRes = HttpClientUtil.post(url, kv, 15000);
			if (getRes != null) {
				System.out.println("list dir result=" + getRes);
				dir = Dir.parse(getRes);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "listDir IOException", e);
		}
		return dir;
	}
	
	/**
	 * Never returns null: a null reply or any exception yields an empty list.
	 */
	public static ArrayList<PushFile> getDevicePushFileList(Context context, String userName, String password, String deviceid) {
		String url =UrlBroker.getUrlDevicePushFileList();
		String getRes = null;
		ArrayList<PushFile> lstPushFile;
		try {
			Map<String, String> kv = new HashMap<String, String>();
			kv.put("username", userName);
			kv.put("password", password);
			kv.put("deviceid", deviceid);
			
			getRes = HttpClientUtil.post(url, kv, 15000);
			if (getRes != null) {
				lstPushFile = PushFile.parse(getRes);
				
			}else{
				lstPushFile =  new ArrayList<PushFile>();
			}
		} catch (Exception e) {
			lstPushFile =  new ArrayList<PushFile>();
			
			Log.e(LOG_TAG, "listDir IOException", e);
		}

		return lstPushFile;
	}
	
	/**
	 * Sends data=[{"fn":"getContent","username":...,"password":md5,"deviceid":...}]. It returns an
	 * empty list when there is no reply or an error.
	 */
	public static ArrayList<PushSms> getDevicePushSmsList(Context context, String userName, String password, String deviceid) {
		String url =UrlBroker.getUrlPushSms();
		String getRes = null;
		ArrayList<PushSms> lstPushSms;
		try {
			JSONArray jsona = new JSONArray();
			JSONObject jsonData = new JSONObject();
			jsonData.put("fn", "getContent");
			jsonData.put("username", userName);
			jsonData.put("password", MD5.getMD5(password));
			jsonData.put("deviceid", deviceid);
			jsona.put(jsonData);
			
			Map<String, String> kv = new HashMap<String, String>();
			kv.put("data",jsona.toString());
			getRes = HttpClientUtil.post(url, kv, 15000);
			if (getRes != null) {
				System.out.println("getDevicePushSmsList result=" + getRes);
				lstPushSms = PushSms.parse(getRes);
				
			}else{
				lstPushSms =  new ArrayList<PushSms>();
			}
		} catch (Exception e) {
			lstPushSms =  new ArrayList<PushSms>();
			
			Log.e(LOG_TAG, "listDir IOException", e);
		}

		return lstPushSms;
	}
	
	/**
	 * Sends fn "sendResult" with params [{"id": id}] to name the pushed SMS. The reply is parsed
	 * as a PushSms list, which is empty on a null reply or an error.
	 */
	public static ArrayList<PushSms> replayDevicePushSms(Context context, String userName, String password, String deviceid,String id) {
		String url =UrlBroker.getUrlPushSms();
		String getRes = null;
		ArrayList<PushSms> lstPushSms;
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("fn", "sendResult");
			jsonData.put("username", userName);
			jsonData.put("password", MD5.getMD5(password));
			jsonData.put("deviceid", deviceid);
			JSONArray jsonParams = new JSONArray();
			JSONObject jsonPParam = new JSONObject();
			jsonPParam.put("id", id);
			jsonParams.put(jsonPParam);
			
			jsonData.put("params", jsonParams);
			JSONArray jsona = new JSONArray();
			jsona.put(jsonData);
			
			Map<String, String> kv = new HashMap<String, String>();
			kv.put("data",jsona.toString());
			getRes = HttpClientUtil.post(url, kv, 15000);
			if (getRes != null) {
				System.out.println("replayDevicePushSms result=" + getRes);
				lstPushSms = PushSms.parse(getRes);
				
			}else{
				lstPushSms =  new ArrayList<PushSms>();
			}
		} catch (Exception e) {
			lstPushSms =  new ArrayList<PushSms>();
			
			Log.e(LOG_TAG, "listDir IOException", e);
		}

		return lstPushSms;
	}
	
	/**
	 * Makes up to three attempts. The first non-empty reply ends the loop, returning true only
	 * when the Result code equals "SUCCESS" ignoring case. An empty reply or an IOException leads
	 * to another attempt.
	 */
	public boolean uploadFile(String userName, String password,String computerId, File file) {
		String url =UrlBroker.getUrlOfFileUpload();
		String post;
		for (int i = 0; i < 3; i++) {
			try {
				Map<String, String> kv = new HashMap<String, String>();
				kv.put("username", userName);
				kv.put("password", password);
				kv.put("computerId", computerId);
				
				post = HttpClientUtil.post(url, kv, file);
				if (!StringUtils.isEmpty(post)) {
					Result rsp = Result.parse(post);
					return "SUCCESS".equalsIgnoreCase(rsp.getCode());
				}
			} catch (ClientProtocolException e1) {
				Log.e(LOG_TAG, e1.getMessage());
				return false;
			} catch (IOException e1) {
				Log.e(LOG_TAG, e1.getMessage());
			}
		}

		return false;
	}
	
	/**
	 * Same retry and success rules as the other uploadFile, with an extra fileType form field.
	 */
	public boolean uploadFile(String userName, String password,String computerId, String fileType, File file) {
		String url =UrlBroker.getUrlOfFileUpload();
		String post;
		for (int i = 0; i < 3; i++) {
			try {
				Map<String, String> kv = new HashMap<String, String>();
				kv.put("username", userName);
				kv.put("password", password);
				kv.put("computerId", computerId);
				kv.put("fileType", fileType);
				
				post = HttpClientUtil.post(url, kv, file);
				if (!StringUtils.isEmpty(post)) {
					Result rsp = Result.parse(post);
					return "SUCCESS".equalsIgnoreCase(rsp.getCode());
				}
			} catch (ClientProtocolException e1) {
				Log.e(LOG_TAG, e1.getMessage());
				return false;
			} catch (IOException e1) {
				Log.e(LOG_TAG, e1.getMessage());
			}
		}

		return false;
	}

}
