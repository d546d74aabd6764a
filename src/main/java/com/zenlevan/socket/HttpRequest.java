/*
 * Reads one HTTP request in its constructor and pulls form-style key=value pairs from the body;
 * parserRequestinfo returns each value whose key is "path". Any exception is logged, and the pairs
 * gathered so far are kept.
 */
package com.zenlevan.socket;

import android.util.Log;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpRequest {

	private InputStream inputStream;
	private List<Param> params = new ArrayList<Param>();
	public HttpRequest(InputStream input){
		this.inputStream = input;
		try {
			byte[] datas = new byte[800];
			byte[] alldatas = new byte[50 * 1024];
			int count = 0;
			int count2 = 0;
			String requstHead = null;
			String contentlength = null;
			String datainfo = null;
			// Input piles up in a 50 KB buffer until the stream ends or the body after the blank
			// line is as long in bytes as Content-Length says.
			while(true){
				count = inputStream.read(datas);
				if(count==-1){
					break;
				}
				if(count>0){
					for(int i=0;i<count;i++){
						alldatas[count2] = datas[i];
						count2++;
					}
				}else{
					Thread.sleep(30);
				}
				requstHead = new String(alldatas, 0, count2, "UTF-8");
				if(requstHead.indexOf("\r\n\r\n")>0){
					int headEnd = requstHead.indexOf("\r\n\r\n");
					Matcher m = Pattern.compile("(?i)content-length").matcher(requstHead);
					int datalength = 0;
					if(m.find() && m.start()<headEnd){
						// Content-Length counts only if it appears before the blank line; its
						// value is the text after the colon up to the line end. Without it,
						// datalength stays 0, so an empty body ends the loop.
						contentlength = requstHead.substring(m.start(), headEnd+2).split(":")[1];
						datalength = Integer.parseInt(contentlength.substring(0, contentlength.indexOf("\r\n")).trim());
					}
					datainfo = requstHead.substring(requstHead.indexOf("\r\n\r\n"));
					// datainfo starts with the four blank-line bytes, hence the -4:
					// "\r\n\r\npath=%2Fsdcard%2Fa.txt" matches a Content-Length of 22.
					if(datainfo!=null&&(datainfo.getBytes("UTF-8").length-4)==datalength){
						break;
					}
				}
			}
			if(datainfo!=null){
				// The body is taken after the last newline and split on & and =; pieces without
				// exactly one = are skipped, and values are URL-decoded with "&amp;" turned back
				// into "&".
				String data = datainfo.substring(datainfo.lastIndexOf("\n")+1);
				String[] ps = data.split("&");
				for(int i=0;i<ps.length;i++){
					String[] p = ps[i].split("=");
					if(p.length==2){
						params.add(new Param(p[0], URLDecoder.decode(p[1],"UTF-8").replaceAll("&amp;", "&")));
					}
				}
			}
			
			
			
		} catch (Exception e) {
			Log.e("error", "error", e);
		}
		
	}
	public List<String> parserRequestinfo(){
		// Keys are compared ignoring case, values are trimmed, and request order is kept.
		List<String> list = new ArrayList<String>();
		for(int i=0;i<params.size();i++){
			Param param = params.get(i);
			if(param.getKey().equalsIgnoreCase("path")){
				list.add(param.getValue().trim());
			}
		}
		return list;
	}
	public class Param{
		private String key;
		private String value;
		
		
		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
		public Param() {
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		
	}
}
