/*
 * Manages lists of inclusive byte ranges for a file transfer and computes transfer progress from
 * them. Ranges are counted from 1, so a new file of length n starts as the single range 1..n,
 * either as a Block list or as the JSON text [{"s":1,"e":n}]. convertListToString writes a list to
 * JSON under the keys uuid, s, e, wait and waittime, and convertBlockStringToList reads those keys
 * back. getPercent measures what is still outstanding against the total and returns a score out of
 * SocketRequestFile.FINISH.
 */
package com.zenlevan.chatfile;

import com.zenlevan.tools.JsonTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockMgr {
	public static String createBlockJsonString(long length){
		String json = "";
		try{
			json = "";
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("s", 1);
			jsonObject.put("e", length);
			jsonArray.put(jsonObject);
			json = jsonArray.toString();
		}
		catch(JSONException e){
			e.printStackTrace();
			// If the library call throws, the same one-range array is written by hand so callers
			// still get JSON text.
			json = "[{\"s\":1,\"e\":"+length+"}]";
		}
		return json;
	}
	
	

	public static ArrayList<Block> createBlockList(long length) {
		ArrayList<Block> list = new ArrayList<Block>();
		Block b = new Block(1,length);
		list.add(b);
		
		return list;
	}


	public static String convertListToString(ArrayList<Block> list) {
		JSONArray jsonArray = new JSONArray();
		try {
			for(Block b : list){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("uuid", b.getUuid());
				jsonObject.put("s", b.getStart());
				jsonObject.put("e", b.getEnd());
				jsonObject.put("wait", b.isWait());
				jsonObject.put("waittime", b.getWaitTime());
				jsonArray.put(jsonObject);
			}
			return jsonArray.toString();
		} 
		catch (JSONException e) {
			e.printStackTrace();
			// Serialising failures return null, not partial text.
			return null;
		}
	}



	public static ArrayList<Block> convertBlockStringToList(String block) {
		ArrayList<Block> list = new ArrayList<Block>();
		try{
			JSONArray jsonArray = new JSONArray(block);

			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				long start = JsonTool.getJsonLong(jsonObject, "s");
				long end = JsonTool.getJsonLong(jsonObject, "e");
				String uuid = JsonTool.getJsonString(jsonObject, "uuid");
				boolean iswait = JsonTool.getJsonBoolean(jsonObject, "wait");
				long waittime = JsonTool.getJsonLong(jsonObject, "waittime");
				
				// Reversed pairs are swapped so every Block has start <= end; s=500, e=1 becomes
				// 1..500.
				if(start>end){
					long temp = start;
					start = end;
					end = temp;
				}
				
				Block b = new Block(start,end,uuid);
				b.setWait(iswait);
				b.setWaitTime(waittime);
				list.add(b);
			}
		}
		catch(JSONException e){
			// Elements parsed before the failure stay in the returned list.
			e.printStackTrace();
		}
		return list;
	}
	
	
	public static int getPercent(ArrayList<Block> remainBlockList,long totalLength){
		long remainLength = 0;
		for(Block b : remainBlockList){
			// Ranges are inclusive at both ends, so 1..250 counts 250 bytes.
			remainLength += (b.getEnd()-b.getStart()+1);
		}
		
		// A zero total counts as complete and also avoids dividing by zero.
		if(totalLength == 0){
			return SocketRequestFile.FINISH;
		}
		// The result is on a 0..10000 scale. With total 1000 and remaining 1..250, 750 bytes are
		// done and 750*10000/1000 = 7500. The multiply happens in long before the cast.
		int percent = (int)((totalLength-remainLength)*10000/totalLength);
		return percent;
	}
}
