/*
 * Static tip screen with a custom title bar whose back label closes it through back(View).
 */
package com.zenlevan.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class NotDeviceTipActivity extends Activity {

	private TextView back;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, and setFeatureInt after it, hence
		// this order.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_not_device_tip);
		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_left);
		// 自定义标题
		back=(TextView) findViewById(R.id.title_back_tv);
		title=(TextView) findViewById(R.id.title_tv);
		back.setText(R.string.get_back);
		title.setText("My Device");
	}
	public void back(View v)
	{
		finish();
	}

}
