/*
 * Sends a text payload to a fixed sync endpoint as a gzip-compressed POST and returns the reply
 * decoded as UTF-8. zipData compresses the request body for both transports: postByHttpConnection
 * (also reached through post2) uses HttpURLConnection, and postByCa uses Apache HttpClient over
 * HTTPS and calls unZipData when the reply is gzip-encoded. The class keeps no mutable state; the
 * timeouts and endpoint URI are constants that both transports share.
 */
package com.zenlevan.server;

import com.zenlevan.config.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpConnectionParams;

public class RomeServer {
	//连接超时10秒
	private static final int timeoutConnection = 10000;
	//读取超时5分钟
	private static final int timeoutSocket = 300000;
	/**
	 * Both transports post to this URI; postByCa switches its scheme to https before using it.
	 */
	private static final String SERVER_URI = Config.ROME_SERVER + "/servlet/SyncJson";
	
	/**
	 * 
	 * 说明: 上传数据 
	 */
	public static String post2(String strdata) throws Exception {
		 // Delegates to the HttpURLConnection transport, so it returns an empty string for non-200
		 // replies.
		 return postByHttpConnection(strdata);
	}
	
	/**
	 * 
	 * 说明: 上传数据 
	 */
	public static String postByHttpConnection(String strdata) throws Exception {
		String serverUri = SERVER_URI;

		// Stays empty when the status is not 200, because no exception is thrown for other codes.
		String resultStr = "";
		OutputStream out = null;
		InputStream in = null;
		// Compressed first so that Content-Length below can be set from the gzip length, not from
		// the string length.
		byte[] bys = zipData(strdata);
		
		URL url = new URL(serverUri);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setDoOutput(true);
		httpConn.setRequestMethod("POST");
		httpConn.setConnectTimeout(timeoutConnection);
		httpConn.setReadTimeout(timeoutSocket);
		httpConn.setRequestProperty("Content-Type", "application/ziptext; charset=\"utf-8\"");
		httpConn.setRequestProperty("Content-Encoding", "gzip");
		// Asking for a gzip reply is why the reply is checked for a gzip Content-Encoding below.
		httpConn.setRequestProperty("Accept-Encoding", "gzip");
		httpConn.setRequestProperty("Content-Length", String.valueOf(bys.length));
		httpConn.setRequestProperty("Cache-Control", "no-store");
		// Writing and closing the body sends the request; getResponseCode then blocks for the
		// reply, up to the read timeout.
		out = httpConn.getOutputStream();
		out.write(bys);
		out.flush();
		out.close();
		if (httpConn.getResponseCode() == 200) {
			in = httpConn.getInputStream();
			// The match is case-sensitive, so "gzip" or "x-gzip" triggers decompression but "GZIP"
			// does not.
			if (httpConn.getContentEncoding() != null && httpConn.getContentEncoding().indexOf("gzip") > -1) {
				GZIPInputStream gunzip = new GZIPInputStream(in);
				byte[] buffer = new byte[20480];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int n;
				while ((n = gunzip.read(buffer)) != -1) {
					baos.write(buffer, 0, n);
				}
				gunzip.close();
				// Bytes are decoded only after the whole body is collected, so a multi-byte UTF-8
				// character split across two 20480-byte reads stays intact.
				resultStr = new String(baos.toByteArray(),"UTF-8");
				baos.close();
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] b1 = new byte[20480];
				int n;
				while ((n = in.read(b1)) != -1) {
					baos.write(b1, 0, n);
					baos.flush();
				}
				resultStr = new String(baos.toByteArray(), "UTF-8");
				baos.close();
			}
			in.close();
		}
		return resultStr;
	}
	
	/**
	 * 
	 * 说明: 压缩数据 
	 */
	public static byte[] zipData(String strdata){
		byte[] senddata = null;
		GZIPOutputStream gzipout = null;
		ByteArrayOutputStream baos = null;
		
		try {
			baos = new ByteArrayOutputStream();
			gzipout = new GZIPOutputStream(baos);
			gzipout.write(strdata.getBytes("utf-8"));
			gzipout.flush();
			// close must come before toByteArray, because closing writes the gzip trailer; without
			// it the receiver would get a truncated stream.
			gzipout.close();
			gzipout = null;
			senddata = baos.toByteArray();
			baos.close();
			baos = null;
		} catch (IOException e) {
			e.printStackTrace();
			senddata = null;
		}
		return senddata;
	}
	
	/**
	 * 
	 * 说明: 解压缩数据 
	 */
	public static String unZipData(byte[] bytes) {
		ByteArrayInputStream bais = null;
		ByteArrayOutputStream baos = null;
		GZIPInputStream gis = null;
		String data = null;
		try {
			bais = new ByteArrayInputStream(bytes);
			gis = new GZIPInputStream(bais);
			baos = new ByteArrayOutputStream();
			byte[] buffer =new byte[20480];
			int n;
			while((n=gis.read(buffer))!=-1){
				baos.write(buffer, 0, n);
			}
			gis.close();
			// Each stream is set to null after a normal close, so the finally block closes only
			// those left open by an exception.
			gis=null;
			bais.close();
			bais=null;
			data = baos.toString("utf-8");
			baos.close();
			baos=null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			
			if(gis !=null){
				try {
					gis.close();
				}catch (IOException e){
					e.printStackTrace();
				}
			}
			
			if(bais !=null){
				try {
					bais.close();
				}catch (IOException e){
					e.printStackTrace();
				}
			}
			
			if(baos !=null){
				try {
					baos.close();
				}catch (IOException e){
					e.printStackTrace();
				}
			}
		}
		
		return data;
	}
	
	/**
	 * 通过 HTTPS 上传数据
	 * 
	 * @param strdata
	 * @return
	 * @throws Exception
	 */
	public static String postByCa(String strdata) throws Exception {
        byte[] bys = zipData(strdata);
		
		// Maps https to port 443 with the default SSL socket factory and http to port 80 with
		// plain sockets.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("https", sf, 443));
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// This first client only supplies a params object carrying the timeouts; the client that
		// executes is built from it and the single-connection manager.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(),timeoutConnection);
		HttpConnectionParams.setSoTimeout(client.getParams(), timeoutSocket);
		SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), schemeRegistry);
		DefaultHttpClient httpClient = new DefaultHttpClient(mgr, client.getParams());
		
		String serverUri = SERVER_URI.replace("http://", "https://");
		HttpPost serverRequest = new HttpPost(serverUri);
		serverRequest.setHeader("Content-Type", "application/ziptext; charset=\"utf-8\"");
		serverRequest.setHeader("Content-Encoding", "gzip");
		serverRequest.setHeader("Accept-Encoding", "gzip");
		serverRequest.setHeader("Cache-Control", "no-store");
		// ByteArrayEntity supplies the content length, so unlike the other transport no
		// Content-Length header is set by hand.
		serverRequest.setEntity(new ByteArrayEntity(bys));
		
		HttpResponse httpResponse = httpClient.execute(serverRequest);
		StatusLine status = httpResponse.getStatusLine();
		if(status.getStatusCode() == 200) {
			HttpEntity responseEntity = httpResponse.getEntity();
			// The whole body is buffered first because unZipData needs the complete byte array.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b1 = new byte[20480];
			int n;
			InputStream in = responseEntity.getContent();
			while ((n = in.read(b1)) != -1) {
				baos.write(b1, 0, n);
			}
			in.close();
			in = null;
			String strResult = null;
			// Lower-cased before matching, so this path also accepts "GZIP".
			if (responseEntity.getContentEncoding() != null && responseEntity.getContentEncoding().getValue().toLowerCase().indexOf("gzip") > -1) {
				strResult = unZipData(baos.toByteArray());
			}else{
				strResult = baos.toString("utf-8");
			}
			baos.close();
			baos = null;
			return strResult;
		}else{
			// Unlike postByHttpConnection, a non-200 status here is reported as an IOException.
			throw new IOException("server statusLine.getStatusCode()=" + status.getStatusCode());
		}
	}

}
