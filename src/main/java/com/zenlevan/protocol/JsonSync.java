/*
 * Converts between the server's JSON protocol and bean objects in both directions. parse reads a
 * top-level array in which each object's "function" field (login, contact, sms, calllog or query,
 * case-insensitive) picks the object it produces. build and buildCore turn a list of beans into
 * one JSON object per item, in list order. Text fields such as names, numbers, addresses and
 * bodies are Base64 strings on the wire, and dates are strings in the "yyyy-MM-dd HH:mm:ss SSS"
 * pattern. Errors are absorbed: bad input to parse gives an empty or shorter list, and a failed
 * build gives an empty string.
 */
package com.zenlevan.protocol;

import com.zenlevan.bean.CallLog;
import com.zenlevan.bean.Contact;
import com.zenlevan.bean.ContactData;
import com.zenlevan.bean.Login;
import com.zenlevan.bean.Sms;
import com.zenlevan.contact.MimeType;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.JsonTool;
import com.zenlevan.tools.Tools;
import com.zenlevan.transmission.TransCallLog;
import com.zenlevan.transmission.TransContact;
import com.zenlevan.transmission.TransQuery;
import com.zenlevan.transmission.TransSms;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonSync {
	
	/**
	 * 解析从server返回的json 
	 * @param jsonStr json字符串
	 * @return 解析得到的对象列表
	 */
	static public ArrayList<Object> parse(String jsonStr) {
		ArrayList<Object> list = new ArrayList<Object>();
		JSONArray jsons = null;
		// Input that is not a JSON array is replaced by an empty array, so parse returns an empty
		// list instead of throwing.
		try {
			jsons = new JSONArray(jsonStr);
		} catch (Exception e) {
			jsons = new JSONArray();
			e.printStackTrace();
		}
		
		for (int i = 0; i < jsons.length(); i++) {
			// Each element has its own try block. A malformed element, for example one that is not
			// a JSONObject, is skipped while the others are still parsed. A failure partway
			// through an element drops all of it, because its object is added to the list only at
			// the end.
			try{
				JSONObject jsonObject = (JSONObject) jsons.get(i);
				//function字段
				String function = JsonTool.getJsonString(jsonObject,"function");
				// Objects whose function value matches none of these branches are skipped
				// silently.
				if( "login".equalsIgnoreCase(function) ){
					Login login = new Login();
					
					int code = JsonTool.getJsonInteger(jsonObject, "code");
					String desc = JsonTool.getJsonString(jsonObject, "desc");
					
					login.setCode(code);
					login.setDesc(desc);
					list.add(login);
				}else if( "contact".equalsIgnoreCase(function)){
					int method = JsonTool.getJsonInteger(jsonObject,"method");
					int version = JsonTool.getJsonInteger(jsonObject, "version");
					int result = JsonTool.getJsonInteger(jsonObject, "result");
					
					TransContact tc = new TransContact();
					tc.setMethod(method);
					tc.setVerion(version);
					tc.setResult(result);
					
					// A contact reply nests two levels: params holds the contacts, and each
					// contact has its own params array of data rows.
					JSONArray contacts = JsonTool.getJsonArray(jsonObject, "params");
					
					for (int j = 0; j < contacts.length(); j++) {
						JSONObject contactJsonObject = (JSONObject) contacts.get(j);
						
						String displayName = Base64.decodeString2String(JsonTool.getJsonString(contactJsonObject,"displayname"));
						
						
						// 去掉联系人名称前后的空格
						displayName = displayName.trim();
						
						Contact contact = new Contact();
						
						contact.setDisplayName(displayName);
						
						JSONArray params = JsonTool.getJsonArray(contactJsonObject, "params");
						
						for (int k = 0; k < params.length(); k++) {
							
							JSONObject contactDataJsonObject = (JSONObject) params.get(k);
							int mimeType = JsonTool.getJsonInteger(contactDataJsonObject,"mimetype");
							String valueStr = JsonTool.getJsonString(contactDataJsonObject, "value");
							
							// 如果是图片，就不用替换字符串了！
							if(mimeType != MimeType.TYPE_PHOTO){
								valueStr = JsonTool.format(valueStr, true);
							}
							
							System.out.println("parse mimetype="+mimeType+", value="+valueStr);
							String base64 = JsonTool.getJsonString(contactDataJsonObject, "data");
							
							
							boolean del = JsonTool.getJsonBoolean(contactDataJsonObject, "del");
							
							// Rows with a negative mimetype are dropped. A contact is kept only if
							// at least one row survives, but the TransContact itself is always
							// added, even when it ends up empty.
							if(mimeType>=0){
								ContactData cd = new ContactData();
								cd.setMimeType(mimeType);
								cd.setValue(valueStr);
								cd.setData(base64);
								cd.setDel(del);
								
								contact.getDataList().add(cd);
							}
						}
						
						if(contact.getDataList().size() > 0){
							tc.getList().add(contact);
						}
					}
					
					list.add(tc);
				}else if( "sms".equalsIgnoreCase(function)){
					//method
					int method = JsonTool.getJsonInteger(jsonObject,"method");
					//result
                    int result = JsonTool.getJsonInteger(jsonObject, "result");
                    
                    TransSms ts = new TransSms();
                    ts.setMethod(method);
                    ts.setResult(result);
                    
                    //params字段
                    JSONArray contacts = JsonTool.getJsonArray(jsonObject, "params");
                    
                    // A new formatter is made per message because SimpleDateFormat keeps internal
                    // state. It parses in the device's default time zone, and "SSS" takes the
                    // milliseconds after a space.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
                    for (int j = 0; j < contacts.length(); j++) {
                        JSONObject contactJsonObject = (JSONObject) contacts.get(j);
                        //address
                        String address = Base64.decodeString2String(JsonTool.getJsonString(contactJsonObject,"address"));
                        //body
                        String body = Base64.decodeString2String(JsonTool.getJsonString(contactJsonObject,"body"));
                        //date
                        String date = JsonTool.getJsonString(contactJsonObject,"date");
                        // An unparsable date leaves 0, the epoch, and the message is still added.
                        long date_long = 0l;
                        try{
        					date_long = simpleDateFormat.parse(date).getTime();
        				}catch(Exception e){
        					e.printStackTrace();
        				}
        				
        				//type
        				int type = JsonTool.getJsonInteger(contactJsonObject,"type");
        				int read = JsonTool.getJsonInteger(contactJsonObject,"read");
        				// The key is "displayName" in camel case here, unlike the contact's
        				// "displayname". Keys must match the server's spelling exactly.
        				String displayName = Base64.decodeString2String(JsonTool.getJsonString(contactJsonObject,"displayName"));
                        
        				
        				Sms sms = new Sms();
        				
        				sms.setAddress(address);
        				sms.setBody(body);
        			    sms.setDate(date_long);
        			    sms.setType(type);
        			    sms.setRead(read);
        			    sms.setDisplayName(displayName);
        				    
        				ts.getList().add(sms);
                    }
                    
                    list.add(ts);
				}else if( "calllog".equalsIgnoreCase(function)){
					//method
					int method = JsonTool.getJsonInteger(jsonObject,"method");
					//result
                    int result = JsonTool.getJsonInteger(jsonObject, "result");
                    
                    TransCallLog ts = new TransCallLog();
                    ts.setMethod(method);
                    ts.setResult(result);
                    
                    //params字段
                    JSONArray contacts = JsonTool.getJsonArray(jsonObject, "params");
                    
                    // Call logs use the same date pattern and the same fallback to 0 as messages.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
                    for (int j = 0; j < contacts.length(); j++) {
                        JSONObject contactJsonObject = (JSONObject) contacts.get(j);
                        //number
                        String address = Base64.decodeString2String(JsonTool.getJsonString(contactJsonObject,"number"));
                        //date
                        String date = JsonTool.getJsonString(contactJsonObject,"date");
                        long date_long = 0l;
                        try{
        					date_long = simpleDateFormat.parse(date).getTime();
        				}catch(Exception e){
        					e.printStackTrace();
        				}
        				
        				//duration
        				int duration = JsonTool.getJsonInteger(contactJsonObject,"duration");
        				//type
        				int type = JsonTool.getJsonInteger(contactJsonObject,"type");
        				//new
        				int _new = JsonTool.getJsonInteger(contactJsonObject,"_new");
        				//name
        				String name = Base64.decodeString2String(JsonTool.getJsonString(contactJsonObject,"name"));
        				//numbertype
        				String numbertype = Base64.decodeString2String(JsonTool.getJsonString(contactJsonObject,"numbertype"));
        				//numberlabel
        				String numberlabel = Base64.decodeString2String(JsonTool.getJsonString(contactJsonObject,"numberlabel"));
        						
        				CallLog callLog = new CallLog();
        				callLog.setNumber(address);
        				callLog.setDate(date_long);
        				callLog.setDuration(duration);
        				callLog.setType(type);
        				callLog.set_new(_new);
        				callLog.setName(name);
        				callLog.setNumberType(numbertype);
        				callLog.setNumberLabel(numberlabel);
        				    
        				ts.getList().add(callLog);
                    }
                    
                    list.add(ts);
				}else if( "query".equalsIgnoreCase(function)){
					
					// A query reply has no params array. The counts are read from top-level keys
					// into the TransQuery's data-count object.
					TransQuery tq = new TransQuery();
					tq.getDataCount().setContact_current(JsonTool.getJsonInteger(jsonObject,"contact_current"));
					tq.getDataCount().setContact_recycle(JsonTool.getJsonInteger(jsonObject,"contact_recycle"));
					tq.getDataCount().setContact_version(JsonTool.getJsonInteger(jsonObject,"contact_version"));
					
					tq.getDataCount().setSms_current(JsonTool.getJsonInteger(jsonObject,"sms_current"));
					tq.getDataCount().setSms_recycle(JsonTool.getJsonInteger(jsonObject,"sms_recycle"));
					
					tq.getDataCount().setCalllog_current(JsonTool.getJsonInteger(jsonObject,"calllog_current"));
					tq.getDataCount().setCalllog_recycle(JsonTool.getJsonInteger(jsonObject,"calllog_recycle"));
					
					list.add(tq);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} 
		return list;
	}
	
	
	/**
	 * 将对象列表生成发送给server的json
	 * @param list 待发送的对象列表
	 * @return json字符串，出错时为空字符串
	 */
	static public String build(ArrayList<Object> list) {
		// Any exception in buildCore throws away the whole output and returns "". An empty input
		// list gives "[]".
		String json = "";
		
		try {
			json = buildCore(list).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	static private JSONArray buildCore(ArrayList<Object> list) throws Exception{
		
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			// A login request sends username and password, while parse reads code and desc from
			// the reply. The two directions use different fields.
			if( obj instanceof Login){
				Login login = (Login) obj;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("function", "login");
				jsonObject.put("username", login.getUsername());
				jsonObject.put("password", login.getPassword());
				jsonArray.put(jsonObject);
			}
			else if( obj instanceof TransContact ){
				TransContact tc = (TransContact) obj;
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("function", "contact");
				jsonObject.put("method",tc.getMethod());
				jsonObject.put("version",tc.getVerion());
				// A contact request sends version and deviceid but no result, unlike the sms and
				// calllog requests below.
				jsonObject.put("deviceid",tc.getDeviceId());
				
				JSONArray contactJsonArray = new JSONArray();
				for (int j = 0; j < tc.getList().size(); j++) {
					
					Contact contact = tc.getList().get(j);
					
					JSONObject contactJsonObject = new JSONObject();
					contactJsonObject.put("displayname", Base64.encodeString2String(contact.getDisplayName()));
					
					JSONArray contactDataJsonArray = new JSONArray();
					for (int k = 0; k < contact.getDataList().size(); k++) {
						ContactData cd = contact.getDataList().get(k);
						int mimeType = cd.getMimeType();
						String value = cd.getValue();
						String data = cd.getData();
						
						JSONObject contactDataJsonObject = new JSONObject();
						
						contactDataJsonObject.put("mimetype", mimeType);
						// Photo values are Base64-decoded, run through Tools.formatBitmap with 90,
						// and re-encoded. A row marked deleted gets no "value" key at all, while
						// non-photo values are sent unchanged.
						if(mimeType == MimeType.TYPE_PHOTO){
							if(!cd.isDel()){
								byte[] bytes= Base64.decode(value);
								value = Base64.encodeBytes(Tools.formatBitmap(bytes,90));
								
								contactDataJsonObject.put("value", value);
							}
						}else{
							contactDataJsonObject.put("value", value);
						}
						
						
						// data and del are written for every row, whether or not a value was
						// written.
						contactDataJsonObject.put("data", data);
						
						contactDataJsonObject.put("del", cd.isDel());
						
						contactDataJsonArray.put(contactDataJsonObject);
						
					}
					contactJsonObject.put("params", contactDataJsonArray);
					
					contactJsonArray.put(contactJsonObject);
				}
				
				jsonObject.put("params", contactJsonArray);
				
				jsonArray.put(jsonObject);
				
			}else if( obj instanceof TransSms ){
				TransSms ts = (TransSms) obj;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("function", "sms");
				jsonObject.put("method",ts.getMethod());
				jsonObject.put("result",ts.getResult());
				
				JSONArray params = new JSONArray();
				
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
				
				for( Sms sms : ts.getList() ){
					JSONObject smsJsonObject = new JSONObject();
					smsJsonObject.put("address", Base64.encodeString2String(sms.getAddress()));
					smsJsonObject.put("body", Base64.encodeString2String(sms.getBody()));
					// SimpleDateFormat.format(Object) accepts a Number as milliseconds since the
					// epoch, so the boxed long date is formatted in the default time zone.
					smsJsonObject.put("date", simpleDateFormat.format(sms.getDate()));
					smsJsonObject.put("type", sms.getType());
					smsJsonObject.put("read", sms.getRead());
					smsJsonObject.put("displayName", Base64.encodeString2String(sms.getDisplayName()));
					
					params.put(smsJsonObject);
				}
				
				jsonObject.put("params", params);
				
				jsonArray.put(jsonObject);
				
			}else if( obj instanceof TransCallLog ){
				TransCallLog ts = (TransCallLog) obj;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("function", "calllog");
				jsonObject.put("method",ts.getMethod());
				jsonObject.put("result",ts.getResult());
				
				JSONArray params = new JSONArray();
				
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
				
				for( CallLog callLog : ts.getList() ){
					JSONObject smsJsonObject = new JSONObject();
					smsJsonObject.put("number", Base64.encodeString2String(callLog.getNumber()));
					// Call-log dates use the same pattern and the same Number-to-date formatting
					// as messages.
					smsJsonObject.put("date", simpleDateFormat.format(callLog.getDate()));
					smsJsonObject.put("duration", callLog.getDuration());
					smsJsonObject.put("type", callLog.getType());
					smsJsonObject.put("name", Base64.encodeString2String(callLog.getName()));
					smsJsonObject.put("numbertype", Base64.encodeString2String(callLog.getNumberType()));
					smsJsonObject.put("numberlabel", Base64.encodeString2String(callLog.getNumberLabel()));
					
					params.put(smsJsonObject);
				}
				
				jsonObject.put("params", params);
				
				jsonArray.put(jsonObject);
				
			}else if( obj instanceof TransQuery ){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("function", "query");
				
				jsonArray.put(jsonObject);
				
			}
				
		}
		return jsonArray;
	}
	
}
