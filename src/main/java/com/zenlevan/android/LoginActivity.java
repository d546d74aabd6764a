/*
 * Login screen that checks the account format, runs the HTTP login on a background AsyncTask, and
 * on success fills the app-wide session state and closes. Saved credentials are restored in
 * onResume, which also starts an automatic login when that is enabled, and they are written back
 * in onStop. A broadcast receiver registered in onCreate and released in onDestroy lets another
 * screen close this one. On success it also starts the shared ThreadServer once and marks the
 * user's cached devices offline before announcing a device list change.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.bean.Device;
import com.zenlevan.bean.Result;
import com.zenlevan.computer.HttpLogin;
import com.zenlevan.computer.OfflinePcMgr;
import com.zenlevan.config.ContextSave;
import com.zenlevan.device.DeviceUtil;
import com.zenlevan.thread.ThreadServer;
import com.zenlevan.tools.MySharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends Activity {
	private Button loginButton;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private TextView registerTextView;
	/** Progress dialog shown while the login is processing. */
	private ProgressDialog progressDialog;

	private BroadcastReceiver exitApp = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The CLOSE_APP action alone is not enough; the EXIT_SYSTEM extra must be true for the
			// screen to finish.
			boolean close = intent.getBooleanExtra("com.zenlevan.android.EXIT_SYSTEM", false);
			if (close) {
				LoginActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenlevan.android.CLOSE_APP");
		registerReceiver(exitApp, filter);

		loginButton = (Button) findViewById(R.id.login_button);
		usernameEditText = (EditText) findViewById(R.id.login_user_id);
		passwordEditText = (EditText) findViewById(R.id.login_user_password);
		registerTextView = (TextView) findViewById(R.id.login_to_register);
		registerTextView.setVisibility(View.VISIBLE);
		registerTextView.setOnClickListener(new View.OnClickListener() {
			// 跳转到注册界面
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				// 注册页返回时本页仍在, 不必再打开登录页
				intent.putExtra("from", "login");
				startActivity(intent);
				LoginActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = usernameEditText.getText().toString().trim();
				String password = passwordEditText.getText().toString().trim();
				// Both fields are trimmed first, so input of only whitespace counts as empty.
				if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
					// The third alternative compares two different literals and is false, so only
					// a phone number or an email format passes.
					if (checkCellPhone(username.trim()) || checkEmailWithSuffix(username.trim()) || "".equals("示例平台")) {
						new AuthenticateTask().execute(new String[] { username, password });
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.toast_username_valid), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.toast_is_empty), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitApp);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String username = MySharedPreferences.getUsername(this);
		String password = MySharedPreferences.getPassword(this);
		if (username != null) {
			usernameEditText.setText(username);
		}
		if (password != null) {
			passwordEditText.setText(password);
		}
		// Auto login uses the stored values directly, which are the same values just put into the
		// fields.
		if (MySharedPreferences.getAutoLogin(this)) {
			new AuthenticateTask().execute(new String[] { username, password });
		}
	}

	@Override
	protected void onStop() {
		MySharedPreferences.setUsername(this, usernameEditText.getText().toString().trim());
		// The password is saved untrimmed, while the username is trimmed.
		MySharedPreferences.setPassword(this, passwordEditText.getText().toString());
		super.onStop();
	}

	/**
	 * 验证手机是否符合规则
	 */
	private boolean checkCellPhone(String cellPhoneNr) {
		// matches() needs the whole string to fit the pattern, so this accepts exactly 11 digits
		// starting with 1, such as 13812345678.
		String reg = "^[1][\\d]{10}";
		return startCheck(reg, cellPhoneNr) && cellPhoneNr.length() == 11;
	}

	/**
	 * 验证邮箱是否符合规则
	 * 
	 * @param email
	 * @return
	 */
	private boolean checkEmailWithSuffix(String email) {

		String regex = "\\w+(\\.\\w+)*@\\w+\\.(com|cn|com.cn|net|org|gov|gov.cn|edu|edu.cn)";

		return startCheck(regex, email) && email.length() <= 32;
	}

	private boolean startCheck(String reg, String string) {
		boolean tem = false;
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(string);
		tem = matcher.matches();
		return tem;
	}

	private class AuthenticateTask extends AsyncTask<String, Void, Result> {
		@Override
		protected void onPreExecute() {
			try {
				// Any failure to show the dialog is swallowed, so progressDialog may stay null or
				// keep an earlier dialog; onPostExecute checks for null before dismissing.
				progressDialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.login_inprogress), true);
			} catch (Exception e) {
			}
		}

		@Override
		protected Result doInBackground(String... params) {
			String username = params[0];
			String password = params[1];
			// Runs off the main thread; a null result means the request failed and is reported as
			// a network error.
			return HttpLogin.login(LoginActivity.this, username, password);
		}

		@Override
		protected void onPostExecute(Result result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
				return;
			}
			if ("SUCCESS".equalsIgnoreCase(result.getCode())) {
				// ThreadServer.thread is static, so repeated logins start the server thread only
				// once per process.
				if(ThreadServer.thread == null){
					ThreadServer.thread = new ThreadServer(getApplicationContext());
					ThreadServer.thread.start();
				}
				if (progressDialog != null) {
					progressDialog.setMessage(getString(R.string.toast_login_success));
				}
				// Values are read back from the fields rather than from the task parameters; after
				// an auto login the fields hold the same restored values.
				final String username = usernameEditText.getText().toString().trim();
				final String password = passwordEditText.getText().toString().trim();
				REMApplication app = REMApplication.getInstance();
				app.setUsername(username);
				app.setPassword(password);
				app.setUserId(result.getMessage());
				ContextSave.isLogin = true;
				ContextSave.unameString = username;
				ContextSave.password = password;
				// The success message carries the numeric user id; a non-numeric message makes
				// parseInt throw NumberFormatException.
				ContextSave.userid = Integer.parseInt(result.getMessage());
				ContextSave.isClickLogout = false;
				if (username != null && !username.trim().equals("")) {
					OfflinePcMgr itemMgr = new OfflinePcMgr(getApplicationContext());
					// Cached devices are keyed by username. Every device for this user is set
					// offline before the list goes to DeviceUtil, and the change broadcast is sent
					// even when no devices are cached.
					Map<String, Object> map = itemMgr.get();
					ArrayList<Device> list;
					list = (ArrayList<Device>) map.get(username);
					if (list != null && list.size() > 0) {
						Iterator<Device> it = list.iterator();
						while (it.hasNext()) {
							Device item = it.next();
							item.setOnLine(false);
						}
						DeviceUtil.getInstance().updateServerList(list);
					}
					Intent intent = new Intent();
					intent.setAction("com.rem365.changedevicelist");
					sendBroadcast(intent);
				}
				LoginActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				LoginActivity.this.finish();
			} else if ("INVALID_CREDENTIALS".equalsIgnoreCase(result.getCode()) || ("NOT_EXISTS_PRINCIPAL".equalsIgnoreCase(result.getCode()) && "示例平台".equals(""))) {
				Toast.makeText(getApplicationContext(), getString(R.string.toast_login_error), Toast.LENGTH_SHORT).show();
			} else if ("NOT_EXISTS_PRINCIPAL".equalsIgnoreCase(result.getCode())) {
				Toast.makeText(getApplicationContext(), getString(R.string.toast_username_valid), Toast.LENGTH_SHORT).show();
			} else if("BOUND".equalsIgnoreCase(result.getCode())){
				// For BOUND, the message holds the account the user must log in with.
				Toast.makeText(getApplicationContext(), "绑定错误!请使用:"+result.getMessage()+"登录!", Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(getApplicationContext(), getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
		}
	}
}
