package com.zenlevan.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlevan.bean.DeviceInfo;
import com.zenlevan.bean.Result;
import com.zenlevan.config.ContextSave;
import com.zenlevan.server.HttpClientUtil;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.NetworkStatus;
import com.zenlevan.tools.UrlBroker;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity {

	private static final String TAG = "RegisterActivity";
	private EditText usernameEditText, passwordEditText;
	private Button loginButton, registButton;
	private boolean netFlag = false;
	private boolean success = false;
	private String fromwhere=null;
	private Result loginMessage;
  
	private BroadcastReceiver exitApp = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			boolean exit = intent.getBooleanExtra("com.zenlevan.android.EXIT_SYSTEM", false);
			if (exit) {
				RegisterActivity.this.finish();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register);
		init();

		registButton = (Button) findViewById(R.id.login_button_regist);
		loginButton = (Button) findViewById(R.id.login_button_back);
		usernameEditText = (EditText) findViewById(R.id.register_user_id);
		passwordEditText = (EditText) findViewById(R.id.register_user_password);

		loginMessage = new Result();

		DeviceInfo di = new DeviceInfo(this);
		if (null != di.getOem()&&checkCellPhone(di.getOem())) {
			usernameEditText.setText(di.getOem());
		}

		registButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				NetworkStatus networkStatus = new NetworkStatus(RegisterActivity.this);
				if (!networkStatus.isConnected()) {
					AlertDialog.Builder build = new AlertDialog.Builder(RegisterActivity.this);
					build.setTitle("系统提示");
					build.setMessage("当前网络不可用!");
					build.setPositiveButton(RegisterActivity.this.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					build.setNegativeButton(RegisterActivity.this.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					build.create().show();
				}else if (usernameEditText.getText().toString().trim().length() > 0
				          && passwordEditText.getText().toString().trim().length() > 0){
					if (!checkCellPhone(usernameEditText.getText().toString().trim())&&!checkEmailWithSuffix(usernameEditText.getText().toString().trim())) {
						Toast.makeText(getApplicationContext(), getString(R.string.toast_username_valid), Toast.LENGTH_SHORT).show();
					} else if (!checkPwd(passwordEditText.getText().toString().trim())) {
						Toast.makeText(getApplicationContext(), getString(R.string.toast_pwd_valid), Toast.LENGTH_SHORT).show();
					} else {
						registerUser(usernameEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
						
						if (netFlag) {
							Toast.makeText(getApplicationContext(), getString(R.string.toast_register_success), Toast.LENGTH_SHORT).show();
							success = true;
							saveRegisterUser();
							RegisterActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							RegisterActivity.this.finish();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.toast_is_empty), Toast.LENGTH_SHORT).show();

				}
			}

		});

		loginButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				RegisterActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				RegisterActivity.this.finish();
				if(fromwhere==null){
					Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);  
	                startActivity(intent);
				}
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		unregisterReceiver(exitApp);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		String username = prefs.getString("username", null);
		String password = prefs.getString("password", null);
		if (null != username) {
			usernameEditText.setText(username);
		}
		if (null != password) {
			passwordEditText.setText(password);
		}
		Intent intent = this.getIntent();
		fromwhere = intent.getStringExtra("from");
	}

	protected void saveRegisterUser() {
		MySharedPreferences.setUsername(this, usernameEditText.getText().toString().trim());
		MySharedPreferences.setPassword(this, passwordEditText.getText().toString().trim());

		REMApplication application = (REMApplication) getApplication();

		if (success) {
			application.setUsername(usernameEditText.getText().toString().trim());
			ContextSave.unameString = usernameEditText.getText().toString().trim();
			ContextSave.password = passwordEditText.getText().toString().trim();
		}
		MySharedPreferences.setAutoLogin(this, true);

	}

	private String registerUser(String username, String password) {

		String httpUrl = UrlBroker.getUrlOfRegister();
		String register_result = null;

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", username);
			params.put("password", password);
			register_result = HttpClientUtil.post(httpUrl, params);
			Log.e("result", "registerUser=" + register_result);
			loginMessage = Result.parse(register_result);
			if (loginMessage.getCode().equals("SUCCESS"))
				netFlag = true;
			else if (loginMessage.getCode().equals("DUPLICATE_PRINCIPAL")) {
				netFlag = false;
				Toast.makeText(getApplicationContext(), getString(R.string.toast_username_exist), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			netFlag = false;
			Toast.makeText(getApplicationContext(), getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		return register_result;
	}

	private boolean startCheck(String reg, String string) {
		boolean tem = false;
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(string);
		tem = matcher.matches();
		return tem;
	}

	private boolean checkCellPhone(String cellPhoneNr) {
		boolean tem = false;
		String reg = "^[1][\\d]{10}";
		tem = startCheck(reg, cellPhoneNr);
		if (cellPhoneNr.length() == 11) {
			return tem;
		} else
			return false;

	}

	private boolean checkEmailWithSuffix(String email) {
		boolean tem = false;
		String regex = "\\w+(\\.\\w+)*@\\w+\\.(com|cn|com.cn|net|org|gov|gov.cn|edu|edu.cn)";
		tem = this.startCheck(regex, email);
		if (email.length() > 32)
			return false;
		else
			return tem;
	}
	
	private boolean checkPwd(String pwd) {
		if (pwd.length()>16) {
			return false;
		} else if (pwd.length()<6){
			return false;
		} else{
			return true;
		}
		
	}

	private void init() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenlevan.android.CLOSE_APP");
		registerReceiver(exitApp, filter);
	}

}
