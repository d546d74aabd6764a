package com.zenlevan.pushsms;

import com.zenlevan.tools.JsonTool;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器推送给本机代发的一条短信.
 * 服务器(/sms)的应答是一个json数组, 每个元素的params中是短信:
 * [{"fn":"getContent","code":0,"params":[{"id":"12","phone":"13800138000,13900139000","content":"..."}]}]
 * phone中多个号码以逗号或分号分隔. 发送后用 fn=sendResult 和 id 回复服务器.
 */
public class PushSms implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String phone = "";
	private String content = "";

	public String getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getContent() {
		return content;
	}

	/**
	 * 收件号码列表
	 */
	public ArrayList<String> getPhoneList() {
		ArrayList<String> list = new ArrayList<String>();
		for (String number : phone.split("[,;]")) {
			number = number.trim();
			if (!number.equals("")) {
				list.add(number);
			}
		}
		return list;
	}

	/**
	 * 解析服务器的应答; 格式不对时返回空列表(不会返回null)
	 */
	public static ArrayList<PushSms> parse(String text) {
		ArrayList<PushSms> list = new ArrayList<PushSms>();
		try {
			JSONArray array = new JSONArray(text.trim());
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				JSONArray params = json.optJSONArray("params");
				if (params == null) {
					continue;
				}
				for (int j = 0; j < params.length(); j++) {
					JSONObject item = params.getJSONObject(j);
					PushSms sms = new PushSms();
					sms.id = JsonTool.getJsonString(item, "id");
					sms.phone = JsonTool.getJsonString(item, "phone");
					sms.content = JsonTool.getJsonString(item, "content");
					if (!sms.id.equals("")) {
						list.add(sms);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
