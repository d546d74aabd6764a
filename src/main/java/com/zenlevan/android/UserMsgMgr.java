package com.zenlevan.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlevan.config.ContextSave;
import com.zenlevan.tools.Base64;
import com.zenlevan.transBean.TransUserMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存和读取自己的资料: 聊天服务器返回的 TransFriendInformation 以JSON(ActivityMyProfile.objToJSONObject)
 * 按用户名保存
 */
public class UserMsgMgr {
	private static final String PREFERENCES = "usermsg";

	private SharedPreferences getPreferences() {
		Context context = ContextSave.context != null ? ContextSave.context : REMApplication.getInstance();
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public void save(String username, JSONObject json) {
		if (username == null || json == null) {
			return;
		}
		getPreferences().edit().putString(username, json.toString()).commit();
	}

	/**
	 * 读取保存的资料, 没有时返回null; 昵称、地址、签名解码为文字
	 */
	public TransUserMsg load(String username) {
		if (username == null) {
			return null;
		}
		String text = getPreferences().getString(username, null);
		if (text == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			TransUserMsg item = new TransUserMsg();
			item.setId(json.optLong("id"));
			item.setMt(json.optLong("mt"));
			item.setUsername(json.optString("username", null));
			item.setNickname(decode(json.optString("nickname", null)));
			item.setSex(json.optString("sex", null));
			item.setAge(json.optString("age", null));
			item.setPhone(json.optString("phone", null));
			item.setMobile(json.optString("mobile", null));
			item.setEmail(json.optString("email", null));
			item.setAddress(decode(json.optString("address", null)));
			item.setContent(decode(json.optString("content", null)));
			item.setPhoto(json.optString("photo", null));
			return item;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String decode(String value) {
		try {
			return Base64.decodeString2String(value);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}
}
