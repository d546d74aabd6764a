/*
 * Collects a free-text suggestion and an optional email and posts them to a feedback endpoint.
 * onCreate builds the custom-title screen, fills the email field from saved login data, wires the
 * send button, and registers a receiver that closes the screen on a broadcast; onDestroy
 * unregisters it. The send click reads the fields and calls feedback, which base64-encodes the
 * content, posts all three values through NetUtil.onWorker and returns the server text or null.
 * The screen finishes only on an empty suggestion or a reply containing SUCCESS.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.server.HttpClientUtil;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.NetUtil;
import com.zenlevan.tools.StringUtils;
import com.zenlevan.tools.UrlBroker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ActivityFeedbackMain extends Activity {
	private TextView backTV, titleTV;
	private EditText suggest;
	private EditText email;
	private TextView send;
	/**
	 * Saved account name, sent as the username parameter; it may be null or empty when nothing is
	 * stored.
	 */
	private String username=null;
	

	
    /**
     * Lets other screens close this one by broadcasting the close action that is registered at the
     * end of onCreate.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
    	  public void onReceive(Context arg0, Intent arg1) {
    		finish();
    	  }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_feedback);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_right_text);
		initView();
		backTV.setText(R.string.get_back);
		titleTV.setText(R.string.feedback);
		send.setText(R.string.send);
		
		//Get username from SharedPreferences.
		username = MySharedPreferences.getUsername(ActivityFeedbackMain.this);
		//If user logins and input an email address, set the value in EditText
		if (MySharedPreferences.getAutoLogin(ActivityFeedbackMain.this) && !StringUtils.isEmpty(username) 
				&& username.indexOf("@")>=0) {
			email.setText(username);
		} 
		
        // Send feed back
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	String s = suggest.getText().toString();
            	// An empty suggestion sends nothing and just closes the screen.
            	if(s!=null && !s.equals("")) {
                	String result = feedback(username, email.getText().toString(), s);
                	// A null result from a network error, or a reply without SUCCESS, keeps the
                	// screen open so the user can try again.
                	if (result!=null && result.contains("SUCCESS")) {
                		Toast.makeText(getApplicationContext(), getString(R.string.toast_feedback_success), Toast.LENGTH_SHORT).show();
                		finish();
                	}
            	}else{
            		finish();
            	}
            }
        });
		
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rem365.closeActivity");
        registerReceiver(closeReceiver, filter);
        
	}
	
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; skipping it would leave the receiver registered
        // for a destroyed activity.
        unregisterReceiver(closeReceiver);
    }

    private void initView() {
		backTV = (TextView)findViewById(R.id.title_back_tv);
		titleTV = (TextView)findViewById(R.id.title_tv);
		suggest = (EditText) findViewById(R.id.setting_editText_suggest);
		email = (EditText) findViewById(R.id.setting_editText_email);
		send = (TextView) findViewById(R.id.title_ok_btn);
	}
	
	/**
	 * Click handler referenced from the layout; it closes the screen without sending.
	 */
	public void back(View v) {
		finish();
	}
	
	private String feedback(String account, String email, String content) {
		final String url=UrlBroker.getUrlOfFeedback();
		String result=null;
		try{
				final Map<String, String> params = new HashMap<String, String>(); 
				params.put("username", account);
				// Only the content is base64-encoded; username and email go as plain values, and a
				// null username is put into the map as null.
				params.put("content", Base64.encodeString2String(content));
				params.put("email", email);
				// The HTTP post runs inside a Callable given to NetUtil.onWorker, whose return
				// value is taken as the server's reply text.
				result=NetUtil.onWorker(new Callable<String>() {
					public String call() throws Exception {
						return HttpClientUtil.post(url, params);
					}
				});
		} catch (Exception e) {
			// Any failure shows a toast and leaves result null.
			Toast.makeText(getApplicationContext(), getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
		}
		return result;
	}
}
