package cn.sybedor.android.sdk.net;

import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImgLoader {
	
	public interface ImgLoadListener {
		void onSuccess(Drawable image);
		void onFail(Exception e);
	}
	
	private String url;
	private ImgLoadListener listener;
	
	public ImgLoader(String url, ImgLoadListener listener){
		this.url = url;
		this.listener = listener;
	}
	
	/**
	 * Runs on the calling thread. A non-200 status, a network error or an exception thrown from
	 * onSuccess all end in onFail.
	 */
	public void load(){
		try {
			Drawable img = Drawable.createFromStream(doGet(), "imgCode");
			listener.onSuccess(img);
		} catch (Exception e) {
			listener.onFail(e);
		}
	}
	
	private InputStream doGet() throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("GET");
		int code = con.getResponseCode();
		if (code == 200) {
			return con.getInputStream();
		} else {
			// The status code becomes the message, e.g. 404 gives "404".
			throw new Exception(code+"");
		}
	}
}
