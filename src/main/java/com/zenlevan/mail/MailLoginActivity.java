/*
 * Shows the mail login screen under a custom title bar whose back and title labels come from
 * string resources; tapping back finishes the activity.
 */
package com.zenlevan.mail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenlevan.android.R;

/**
 * 登陆界面
 * 
 */
public class MailLoginActivity extends Activity {
	// 保存
	private TextView save;
	// 标题
	private TextView titleTV;
	// 返回
	private TextView backTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and setFeatureInt
		// then installs the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mail_login);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_right_text);
		findView();
		init();
	}

	/***********************************
	 * 查找控件
	 **********************************/
	private void findView() {
		// These three views belong to the custom title layout, so the lookup runs after that
		// layout is installed in onCreate.
		save = (TextView) findViewById(R.id.title_ok_btn);
		titleTV = (TextView) findViewById(R.id.title_tv);
		backTV = (TextView) findViewById(R.id.title_back_tv);
	}

	// 初始化
	private void init() {
		backTV.setText(R.string.get_back);
		titleTV.setText(R.string.mail_login_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Public with a single View parameter, the signature an android:onClick attribute needs;
	 * closes this screen.
	 */
	public void back(View v) {
		finish();
	}
}
