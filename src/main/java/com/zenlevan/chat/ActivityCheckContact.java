/*
 * Lets the user type the verification code for a phone number received in the launching Intent,
 * and hands it off for checking. Pressing the button puts a TransOpenContact request on the shared
 * send queue and shows a loading dialog. The reply comes back through the handler published in
 * ChatStaticVariables as an OPEN_CONTACTS message. Success opens AddF_CheckSucceedActivity, and
 * the two failure codes show a dialog that leads back to ActivityGetSMSCode. The close broadcast
 * registered in onCreate finishes the screen from elsewhere.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.tools.CustomDialog;
import com.zenlevan.tools.Tools;
import com.zenlevan.transBean.TransOpenContact;

/**
 * 填写验证码页面
 */
public class ActivityCheckContact extends Activity {

	private TextView backTV, titleTV;
	private EditText editText;
	private Button btn;
	private String countrycode;
	private String mobile;
	private Dialog dialog;
	private TextView count_down,title_hintTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_checkcontact_fail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_left);
		// Publishing the handler in the shared static field is how the reply to sendVerifyCode
		// reaches this screen, and onDestroy clears it again.
		ChatStaticVariables.handlerCheckContact = handler;
		// Created once here, shown by each sendVerifyCode call and cancelled when any
		// OPEN_CONTACTS reply arrives.
		dialog = Tools.creatLoadingTopDialog(this, R.string.start_in_auto);
		backTV = (TextView) findViewById(R.id.title_back_tv);
		titleTV = (TextView) findViewById(R.id.title_tv);
		
		count_down = (TextView) findViewById(R.id.count_down);
		title_hintTV = (TextView) findViewById(R.id.title_hint);
		editText = (EditText) findViewById(R.id.inputValiyCode_EditText);
		btn = (Button) findViewById(R.id.checkContact_btn);
		
		backTV.setText(R.string.get_back);
		
		titleTV.setText(R.string.textview_verCode);
		Intent intent = getIntent();
		countrycode = intent.getStringExtra("countrycode");
		mobile = intent.getStringExtra("mobile");
		// 设置手机号
		title_hintTV.setText(getString(R.string.verification1) + " +" + countrycode + mobile + " " + getString(R.string.verification2));
		/*
		 * 点击确定发送验证码给对方。
		 */
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String verification = editText.getText().toString();
				sendVerifyCode(verification);
			}
		});
		
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		// Registration here must stay paired with unregisterReceiver in onDestroy.
		registerReceiver(closeReceiver, filter);
		
	}	
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			
			finish();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		// The identity check leaves the field alone if a newer instance has already replaced it
		// with its own handler.
		if (ChatStaticVariables.handlerCheckContact == handler) {
			ChatStaticVariables.handlerCheckContact = null;
		}
		// Drops queued replies so none of them touches the dialog or starts an activity after this
		// screen is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	
	
	public void back(View v) {
		finish();
	}

	/*
	 * 发送验证码
	 */
	private void sendVerifyCode(String verification) {
		// The dialog stays up until the handler receives OPEN_CONTACTS.
		dialog.show();
		TransOpenContact temp = new TransOpenContact();
		temp.setCoutrycode(countrycode);
		temp.setMobile(mobile);
		temp.setVerifyCode(verification);
		// 发送队列里面去
		try {
			// The request only goes onto the queue here, and the result arrives later and
			// asynchronously through handler.
			ChatStaticVariables.sendQueue.put(temp);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 显示确认对话框，两个按钮都跳转到重新获取验证码页面
	private void showToast(int message) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(R.string.verification3).setMessage(message)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						skip();
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						skip();
					}
				});
		Dialog customDialog = customBuilder.create();
		Window window = customDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// The dialog is made 90% of the screen width; for example, a 1080 px wide display gives
		// 972.
		lp.width = (int) (0.9 * wm.getDefaultDisplay().getWidth());
		customDialog.show();
	}

	/**
	 * Restarts the SMS-code step with the same country code and number, and finishes so Back does
	 * not return to this screen.
	 */
	private void skip() {
		Intent intent = new Intent(this, ActivityGetSMSCode.class);
		intent.putExtra("countrycode", countrycode);
		intent.putExtra("mobile", mobile);
		this.startActivity(intent);
		finish();
	}
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ChatMsg.OPEN_CONTACTS:
				dialog.cancel();
				// In arg1, 0 means success, while 1 and 2 show different messages that both end in
				// skip; any other value only removes the loading dialog.
				if(msg.arg1 == 0){
					Intent intent = new Intent(ActivityCheckContact.this, AddF_CheckSucceedActivity.class);
					startActivity(intent);
					finish();
				}else if(msg.arg1 == 1){
					showToast(R.string.verification4);
				}else if (msg.arg1 == 2) {
					showToast(R.string.verification5);
				}
				break;

			default:
				break;
			}
		}
		
	};
}
