package com.zenlevan.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

/**
 * SkyDrive登录：打开时先查是否已经登录过，已登录就直接进入SkyDriveMain，否则等用户按登录按钮。
 * 登录成功后先设置SkyDriveMain.session(SkyDriveMain只在onCreate里读它一次)，再打开SkyDriveMain并关闭本界面。
 */
public class SkyDriveLogin extends Activity {

	/** SkyDriveMain的注销菜单用它退出登录 */
	public static LiveAuthClient mAuthClient = null;

	private TextView statusText;
	private Button loginButton;

	private final LiveAuthListener authListener = new LiveAuthListener() {
		@Override
		public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
			if (status == LiveStatus.CONNECTED && session != null) {
				openDrive(session);
			} else {
				statusText.setText("请登录SkyDrive");
				loginButton.setEnabled(true);
			}
		}

		@Override
		public void onAuthError(LiveAuthException exception, Object userState) {
			statusText.setText(exception.getMessage());
			loginButton.setEnabled(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skydrive_login);
		statusText = (TextView) findViewById(R.id.skydrive_login_status);
		loginButton = (Button) findViewById(R.id.skydrive_login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginButton.setEnabled(false);
				statusText.setText("正在登录...");
				mAuthClient.login(SkyDriveLogin.this, authListener);
			}
		});

		// 用Application的Context：mAuthClient是静态的，比这个界面活得久
		mAuthClient = new LiveAuthClient(getApplicationContext());
		loginButton.setEnabled(false);
		statusText.setText("正在检查登录状态...");
		mAuthClient.initialize(authListener);
	}

	private void openDrive(LiveConnectSession session) {
		SkyDriveMain.session = session;
		startActivity(new Intent(this, SkyDriveMain.class));
		finish();
	}
}
