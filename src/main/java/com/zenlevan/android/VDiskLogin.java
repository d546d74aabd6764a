package com.zenlevan.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.vdisk.SHA;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 微盘登录：帐号、密码和“用微博帐号登录”从偏好里读出填好。登录在后台线程向微盘取token：
 * POST API_URL + "account/get_token"，表单 account、password、appkey、app_type(weibo或vdisk)、
 * time(秒)、signature = SHA.getHMACKey("account=..&appkey=..&password=..&time=..", APP_SECRET)；
 * 应答 {"err_code":0,"data":{"token":"..."}}，失败时 err_code 非0、err_msg 是原因。
 * 成功后保存帐号、密码和勾选状态，token留在VDiskLogin.token里。注册按钮打开微盘的注册网页。
 */
public class VDiskLogin extends Activity {

	/** 微盘接口地址；系统属性vdisk.api.url可以把它指到别的服务器 */
	private static final String API_URL = System.getProperty("vdisk.api.url", "https://vdisk.zenlevan.com/api/");

	private static final String APP_KEY = "YOUR_VDISK_APP_KEY";
	private static final String APP_SECRET = "YOUR_VDISK_APP_SECRET";

	/** 最近一次登录得到的token */
	public static String token = null;

	private EditText usernameEdit;
	private EditText passwordEdit;
	private CheckBox weiboCheck;
	private Button loginButton;
	private View indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vdisk_login);
		usernameEdit = (EditText) findViewById(R.id.username_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		weiboCheck = (CheckBox) findViewById(R.id.weibo);
		loginButton = (Button) findViewById(R.id.vdisk_user_login);
		indicator = findViewById(R.id.indicator);

		usernameEdit.setText(MySharedPreferences.getVdiskUsername(this));
		passwordEdit.setText(MySharedPreferences.getVdiskPassword(this));
		weiboCheck.setChecked(MySharedPreferences.getVdiskCheckWeibo(this));

		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.vdisk_user_register).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(API_URL + "register")));
			}
		});
	}

	private void login() {
		final String username = usernameEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString();
		final boolean weibo = weiboCheck.isChecked();
		if (username.length() == 0 || password.length() == 0) {
			Toast.makeText(this, "帐号和密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		setBusy(true);
		new Thread(new Runnable() {
			public void run() {
				try {
					final String newToken = getToken(username, password, weibo);
					runOnUiThread(new Runnable() {
						public void run() {
							setBusy(false);
							token = newToken;
							MySharedPreferences.saveVdiskUsername(VDiskLogin.this, username);
							MySharedPreferences.saveVdiskPassword(VDiskLogin.this, password);
							MySharedPreferences.saveVdiskCheckWeibo(VDiskLogin.this, weibo);
							Toast.makeText(VDiskLogin.this, "登录成功", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							setBusy(false);
							Toast.makeText(VDiskLogin.this, "登录失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	private void setBusy(boolean busy) {
		loginButton.setEnabled(!busy);
		indicator.setVisibility(busy ? View.VISIBLE : View.GONE);
	}

	private String getToken(String account, String password, boolean weibo) throws Exception {
		String time = Long.toString(System.currentTimeMillis() / 1000L);
		String signature = SHA.getHMACKey("account=" + account + "&appkey=" + APP_KEY + "&password=" + password
				+ "&time=" + time, APP_SECRET);
		String body = "account=" + URLEncoder.encode(account, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8")
				+ "&appkey=" + URLEncoder.encode(APP_KEY, "UTF-8")
				+ "&app_type=" + (weibo ? "weibo" : "vdisk")
				+ "&time=" + time
				+ "&signature=" + signature;

		HttpURLConnection con = (HttpURLConnection) new URL(API_URL + "account/get_token").openConnection();
		try {
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();

			int code = con.getResponseCode();
			InputStream in = code == HttpURLConnection.HTTP_OK ? con.getInputStream() : con.getErrorStream();
			String text = "";
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
				in.close();
				text = new String(bytes.toByteArray(), "UTF-8");
			}
			JSONObject result;
			try {
				result = new JSONObject(text);
			} catch (Exception e) {
				throw new Exception("服务器返回 " + code);
			}
			if (code != HttpURLConnection.HTTP_OK || result.optInt("err_code", -1) != 0) {
				throw new Exception(result.optString("err_msg", "服务器返回 " + code));
			}
			return result.getJSONObject("data").getString("token");
		} finally {
			con.disconnect();
		}
	}
}
