/*
 * Maps socket command JSON to and from message objects, using the "fn" field to pick login,
 * upload, download or exit. parse matches fn case-insensitively and fills a SocketLogin,
 * SocketUpload or SocketDownload with that message's fields. It throws for blank input or an
 * unknown fn. build goes the other way and returns JSON text, and an exit message carries only its
 * fn. Each direction uses its own field set: login is built with credentials but parsed only for
 * code and desc, and download is built with a block list but parsed for a single block.
 */
package com.zenlevan.chatfile;

import com.zenlevan.tools.JsonTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketJsonPaser {
	public static final String FN_LOGIN = "login";
	public static final String FN_UPLOAD = "upload";
	public static final String FN_DOWNLOAD = "download";
	public static final String FN_EXIT = "exit";
	
	public static Object parse(String data) throws Exception{
		System.out.println("HttpJsonParser data="+data);
		Object obj = null;
		// Null, empty or whitespace-only input throws before any JSON parsing.
		if(data==null || data.trim().equals(""))
			throw new Exception("parameter is null!");

		try{
			JSONObject jsonObject = new JSONObject(data);
			String fn = JsonTool.getJsonString(jsonObject, "fn");
			if(fn.equalsIgnoreCase(FN_LOGIN)){
				obj = new SocketLogin();
				SocketLogin o = (SocketLogin)obj;
				o.setCode(JsonTool.getJsonInteger(jsonObject, "code"));
				o.setDesc(JsonTool.getJsonString(jsonObject, "desc"));				
			}
			else if(fn.equalsIgnoreCase(FN_UPLOAD)){
				obj = new SocketUpload();
				SocketUpload o = (SocketUpload)obj;
				// uuid and md5 are uppercased, so later comparisons see a single case.
				o.setUuid(JsonTool.getJsonString(jsonObject, "uuid").toUpperCase());
				o.setMd5(JsonTool.getJsonString(jsonObject, "md5").toUpperCase());
				o.setLength(JsonTool.getJsonLong(jsonObject, "length"));

				JSONObject block = JsonTool.getJsonObject(jsonObject, "block");
				if(block!=null){
					long s = JsonTool.getJsonLong(block, "s");
					long e = JsonTool.getJsonLong(block, "e");
					
					// A block is kept only when both ends are nonzero, so {"s":0,"e":0} leaves the
					// message without a block.
					if(s!=0 && e!=0)
						o.setBlock(new Block(s,e));
				}
				
				o.setPercent(JsonTool.getJsonInteger(jsonObject, "percent"));
				o.setCode(JsonTool.getJsonInteger(jsonObject, "code"));
				o.setDesc(JsonTool.getJsonString(jsonObject, "desc"));
			}
			else if(fn.equalsIgnoreCase(FN_DOWNLOAD)){
				obj = new SocketDownload();
				SocketDownload o = (SocketDownload)obj;
				o.setUuid(JsonTool.getJsonString(jsonObject, "uuid").toUpperCase());
				
				o.setCode(JsonTool.getJsonInteger(jsonObject, "code"));
				JSONObject block = JsonTool.getJsonObject(jsonObject, "block");
				if(block!=null){
					long s = JsonTool.getJsonLong(block, "s");
					long e = JsonTool.getJsonLong(block, "e");
					
					if(s!=0 && e!=0)
						o.setBlock(new Block(s,e));
				}
			}
			else 
				throw new Exception("fn not support!");
			
			return obj;
		}
		catch(RuntimeException e){
			e.printStackTrace();
			String message = "";
			if(e!=null)
				message = e.getMessage();
			
			throw new Exception("runtime Exception!message="+message);			
		}
	}
	
	public static String build(Object obj){
		String json = "";
		try{
			JSONObject jsonObject;
			if(obj instanceof SocketLogin){
				SocketLogin o = (SocketLogin)obj;
				jsonObject = new JSONObject();
				
				jsonObject.put("fn", FN_LOGIN);
				jsonObject.put("username", o.getUsername());
				// The password is uppercased before it is sent.
				jsonObject.put("password", o.getPassword().toUpperCase());
				jsonObject.put("appcode", o.getAppCode());
				
				json = jsonObject.toString();
			}
			else if(obj instanceof SocketUpload){
				SocketUpload o = (SocketUpload)obj;
				jsonObject = new JSONObject();
				
				jsonObject.put("fn", FN_UPLOAD);				
				jsonObject.put("code", o.getCode());
				
				// The block object is written only when one is set; otherwise the key is absent.
				if(o.getBlock()!=null){
					JSONObject block = new JSONObject();
					block.put("s", o.getBlock().getStart());
					block.put("e", o.getBlock().getEnd());
					jsonObject.put("block", block);
				}
				jsonObject.put("uuid", o.getUuid());
				jsonObject.put("percent", o.getPercent());
				jsonObject.put("desc", o.getDesc());
				jsonObject.put("md5", o.getMd5());
				jsonObject.put("length", o.getLength());
				
				json = jsonObject.toString();
			}
			else if(obj instanceof SocketDownload){
				SocketDownload o = (SocketDownload)obj;
				jsonObject = new JSONObject();
				
				jsonObject.put("fn", FN_DOWNLOAD);
				
				JSONArray jsonArray = new JSONArray();
				for(Block b : o.getList()){
					JSONObject block = new JSONObject();
					block.put("s", b.getStart());
					block.put("e", b.getEnd());
					jsonArray.put(block);
				}
				// The list is stored as JSON text rather than as a nested array, so a receiver
				// sees "list":"[{\"s\":1,\"e\":100}]" and has to parse that string again.
				jsonObject.put("list", jsonArray.toString());
								
				jsonObject.put("uuid", o.getUuid());
				
				json = jsonObject.toString();
			}
			else if(obj instanceof SocketExit){
				jsonObject = new JSONObject();
				
				jsonObject.put("fn", FN_EXIT);
				
				json = jsonObject.toString();		
			}
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		
		// Unsupported object types, and a JSONException, give an empty string.
		return json;
	}
}
