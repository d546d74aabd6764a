package cn.sybedor.android.sdk.net;

import cn.sybedor.client.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class KPResponse {
	
	private HttpURLConnection conn;
	private String contentString;
	
	public KPResponse(HttpURLConnection conn) {
		this.conn = conn;
	}
	
	public int getContentLength() {
		return conn.getContentLength();
	}
	
	public int getResponseCode() {
		// 500 is returned when reading the status throws IOException.
		int responseCode = 500;
		try {
			responseCode = conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseCode;
	}
	
	public String getResponseProperty(String name) {
		return conn.getHeaderField(name);
	}
	
	public boolean isSuccess() {
		return 200 == this.getResponseCode()? true : false;
	}
	
	public InputStream getContent(){
		InputStream is = null;
		// A non-200 response reads the error stream. Any failure here returns null instead of a
		// stream.
		try {
			is = !this.isSuccess()?
					new BufferedInputStream(conn.getErrorStream()):
					new BufferedInputStream(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}
	
	public String getContentString(){
		// The body is read once and cached, since the stream cannot be read twice. Later calls
		// return the same string.
		if(contentString == null){
			contentString = StringUtil.getStringFromStream(getContent());
		}
		
		return contentString;
	}
	
	/**
	 * 获取结果中某个字段的值，如果返回状态不是200，会抛出异常
	 * @param field 字段名
	 * @return 字段的值
	 */
	public String getValueOrThrowNetException(String field){
		// A non-200 response turns the JSON msg field into a KPException via parse. Unmatched text
		// becomes unknown.
		if(!this.isSuccess()){
			throw KPException.parse(StringUtil.getStringFromJson("msg", this.getContentString()));
		}
		return StringUtil.getStringFromJson(field, this.getContentString());
	}
}
