package com.zenlevan.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlevan.tools.MySharedPreferences;

/**
 * 微盘帐号：帐号、密码和“用微博帐号登录”从偏好(MySharedPreferences的vdisk项)里读出填好。
 * 按登录时帐号或密码为空则提示并留在本界面，否则把三项存回偏好并关闭本界面。
 */
public class VDiskLogin extends Activity {

	private EditText usernameEdit;
	private EditText passwordEdit;
	private CheckBox weiboCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vdisk_login);
		usernameEdit = (EditText) findViewById(R.id.username_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		weiboCheck = (CheckBox) findViewById(R.id.weibo);

		usernameEdit.setText(MySharedPreferences.getVdiskUsername(this));
		passwordEdit.setText(MySharedPreferences.getVdiskPassword(this));
		weiboCheck.setChecked(MySharedPreferences.getVdiskCheckWeibo(this));

		findViewById(R.id.vdisk_user_login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = usernameEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString();
				if (username.length() == 0 || password.length() == 0) {
					Toast.makeText(VDiskLogin.this, "帐号和密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				MySharedPreferences.saveVdiskUsername(VDiskLogin.this, username);
				MySharedPreferences.saveVdiskPassword(VDiskLogin.this, password);
				MySharedPreferences.saveVdiskCheckWeibo(VDiskLogin.this, weiboCheck.isChecked());
				Toast.makeText(VDiskLogin.this, "帐号已保存", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
