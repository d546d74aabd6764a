/*
 * Shows a fixed password-recovery web page inside a WebView under a custom title bar. onCreate
 * loads the page, keeps link navigation inside the view via MyWebViewClient, enables JavaScript
 * and built-in zoom, then hides the on-screen zoom buttons through reflection. The title back
 * button and the hardware back key both step through the view's history, and the activity is left
 * when there is nothing earlier to show.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Field;

/**
 * Activity which displays a web page.
 *
 */
public class ActivityForgotPsw extends Activity {
	private WebView webview;
	private TextView backTV, titleTV;
	/**
	 * Start page; back compares the current URL against it to decide when to finish.
	 */
	private static final String URL = "https://www.app-service.example/forgot_password";

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_forgot_psw);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_left_small);
		backTV = (TextView)findViewById(R.id.title_back_tv);
		titleTV = (TextView)findViewById(R.id.title_tv);
		backTV.setText(R.string.get_back);
		titleTV.setText(R.string.forgot_password);
		
        webview = (WebView) findViewById(R.id.webview);
        webview.loadUrl(URL);
        webview.setWebViewClient(new MyWebViewClient());
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        WebSettings webSettings = webview.getSettings();
        // set zoomable support
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        
        setZoomControlGone(webview);
    }
    
    /**
     * Loading the URL in the same view and returning true keeps followed links inside this screen
     * instead of handing them to another app.
     */
    public class MyWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
    
	public void back(View v) {
		webview.goBack();
		// If the view is still on the start page after going back, there was no earlier page, so
		// the activity finishes.
		if(URL.equals(webview.getUrl())) {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the web history first; only when there is no history does the default
		// handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void setZoomControlGone(View view) {
		Field mZoomControl;
		try {
			// Replaces WebView's private zoom controller field with one whose controls are hidden,
			// so built-in zoom keeps working while the buttons stay invisible; if the field is
			// absent or inaccessible, the stack trace is printed and the default controls remain.
			mZoomControl = WebView.class.getDeclaredField("mZoomButtonsController");
			mZoomControl.setAccessible(true);
			ZoomButtonsController mZoomController;
			mZoomController = new ZoomButtonsController(view);
			mZoomController.getZoomControls().setVisibility(View.GONE);
			try {
				mZoomControl.set(view, mZoomController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) { 
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
}
