/*
 * Drives the settings screen: it shows the login state and whether a newer version is known, opens
 * the sub-screens, and handles login, logout and the manual update check. onResume redraws the
 * account section and the update badge every time the screen comes back, so changes made on other
 * screens show up here. An update check runs in this order: updateListener creates a fresh
 * AutoUpdate, checkVersion calls checkupdate on a background thread, and showUpdateDialog opens
 * DialogUpdate with request 1024. onActivityResult then downloads from the downloadUrl that
 * showUpdateDialog saved. closeReceiver lets any sender of the "com.rem365.closeActivity"
 * broadcast close this screen.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.bean.Device;
import com.zenlevan.config.ContextSave;
import com.zenlevan.device.DeviceUtil;
import com.zenlevan.thread.ThreadServer;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.NetworkStatus;
import com.zenlevan.update.AutoUpdate;

import java.util.ArrayList;

public class ActivitySettings extends Activity implements OnClickListener{

	private TextView back,title;
	private TextView setting_account;
	private RelativeLayout setting_myprofile_rl,setting_account_rl,setting_sync_setting_rl,setting_about_rl,setting_feedback_rl,setting_check_update_rl;
	/**
	 * Holds the account label's text color as read in initView, before onResume recolors that
	 * label.
	 */
	private int tv_Color;
	private Button settings_btn;
	/**
	 * A new AutoUpdate is created on each tap of the update row. onActivityResult uses that same
	 * instance for the download.
	 */
	private AutoUpdate autoUpdate = null;
	/**
	 * Set by showUpdateDialog and read in onActivityResult, so the download always uses the URL of
	 * the version the dialog offered.
	 */
	private String downloadUrl = null;
	private NetworkStatus networkStatus;
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title has to be requested before setContentView, and its layout can only be
		// installed with setFeatureInt after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_settings);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_left);
		
		networkStatus = new NetworkStatus(this);

		// The fields that initView fills are used right below and in every later callback, so it
		// has to run before anything else touches a view.
		initView();
		back.setText(R.string.tab_content_device);
		title.setText(R.string.setting);
		bingingListener();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		// This registration is paired with the unregister in onDestroy. Unregistering a receiver
		// that was never registered throws IllegalArgumentException, so the two must stay
		// together.
		registerReceiver(closeReceiver, filter);
	}

	
	public void back(View v){
		finish();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	/**
	 * The about, sync and feedback rows share this activity's onClick, and the update row gets its
	 * own listener. The account and profile rows are wired in onResume because their behavior
	 * depends on the login state.
	 */
	private void bingingListener(){
		setting_about_rl.setOnClickListener(this);
		setting_sync_setting_rl.setOnClickListener(this);
		setting_feedback_rl.setOnClickListener(this);
		setting_check_update_rl.setOnClickListener(updateListener);
	}

	protected void onResume() {
		TextView tip = (TextView)findViewById(R.id.setting_check_update_tip);
		ImageView noread = (ImageView)findViewById(R.id.setting_check_update_noread);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			int localCode = info.versionCode;
			int resultCode = MySharedPreferences.getVersionCode(this);
			// Example: installed versionCode 12 and stored code 14 show the unread badge and "V"
			// plus the stored version name. A stored code of 12 or lower shows the up-to-date text
			// and hides the badge.
			if(resultCode>localCode){
				noread.setVisibility(View.VISIBLE);
				tip.setText("V"+MySharedPreferences.getVersionName(this));
			}else {
				tip.setText(R.string.new_version);
				noread.setVisibility(View.GONE);
			}
		} catch (PackageManager.NameNotFoundException e) {
			tip.setText(0);
			noread.setVisibility(View.GONE);
			e.printStackTrace();
		}

		// The auto-login flag serves as the "logged in" test here and in loginListener.
		if (MySharedPreferences.getAutoLogin(this)) {
			setting_account.setText(MySharedPreferences.getUsername(getApplicationContext()));
			setting_account.setTextColor(getResources().getColor(R.color.gray_a6a6a6a));
			settings_btn.setText(R.string.logout);
			settings_btn.setBackgroundResource(R.drawable.common_btn_red);
			settings_btn.setTextColor(0xffffffff);
			// Logout clears all login state, then finishes this screen and starts a new copy of
			// it. The fresh instance goes through onCreate and onResume again, so it draws the
			// logged-out branch without any listeners left over from this one.
			settings_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					logoutConfirm();
					finish();
					Intent intent = new Intent(ActivitySettings.this, ActivitySettings.class);
					startActivity(intent);
				}
			});
			setting_myprofile_rl.setOnClickListener(this);
		}else {
			setting_account.setTextColor(this.getResources().getColor(R.color.text_color_red_to_white));
			setting_account.setText(R.string.notlogin);
			// The account row and the bottom button share loginListener, so both open the login
			// screen.
			setting_account_rl.setOnClickListener(loginListener);
			settings_btn.setText(R.string.login);
			settings_btn.setTextColor(0xffffffff);
			settings_btn.setBackgroundResource(R.drawable.btn_style_blue);
			settings_btn.setOnClickListener(loginListener);
		}
		
		super.onResume();
	}
	
	private void initView(){
		back=(TextView)findViewById(R.id.title_back_tv);
		title = (TextView) findViewById(R.id.title_tv);
		setting_account = (TextView)findViewById(R.id.setting_account);
		tv_Color = setting_account.getCurrentTextColor();
		
		setting_account_rl = (RelativeLayout)findViewById(R.id.setting_account_rl);
		setting_myprofile_rl = (RelativeLayout)this.findViewById(R.id.setting_myProfile_rl);
		setting_sync_setting_rl = (RelativeLayout) findViewById(R.id.setting_sync_rl);
		setting_feedback_rl = (RelativeLayout)findViewById(R.id.setting_feedback_rl);
		setting_check_update_rl = (RelativeLayout)findViewById(R.id.setting_check_update_rl);
		setting_about_rl = (RelativeLayout)findViewById(R.id.setting_about_rl);
		settings_btn = (Button)findViewById(R.id.settings_btn);
	}

	/**
	 * Turns off auto-login, clears the logged-in account kept in memory, interrupts the background
	 * thread if one exists, and empties the server device list. It then broadcasts
	 * "com.rem365.changedevicelist" so receivers reload the now-empty list.
	 */
	private void logoutConfirm() {
		MySharedPreferences.setAutoLogin(this, false);
		ContextSave.isClickLogout = true;
		ContextSave.isLogin = false;
		ContextSave.unameString = null;
		ContextSave.password = null;
		ContextSave.userid = 0;
		REMApplication app = REMApplication.getInstance();
		app.setUsername(null);
		app.setPassword(null);
		app.setUserId(null);
		if(ThreadServer.thread!=null){
			ThreadServer.thread.interrupt();
		}
		// Passing an empty list makes the server device list empty rather than null for anything
		// that reads it after logout.
		ArrayList<Device> list = new ArrayList<Device>();
		DeviceUtil.getInstance().updateServerList(list);
		Intent intent = new Intent();
		intent.setAction("com.rem365.changedevicelist");
		sendBroadcast(intent);
	}

	private OnClickListener finishListener=new OnClickListener(){
		public void onClick(View v) {
			finish();
		}
	};
	
	private OnClickListener updateListener=new OnClickListener(){
		public void onClick(View v) {
			autoUpdate = new AutoUpdate(ActivitySettings.this);
			checkVersion();
		}
	};
	
	/**
	 * Opens LoginActivity only while auto-login is off, so a tap does nothing once the user is
	 * logged in.
	 */
	private OnClickListener loginListener = new OnClickListener() {
		public void onClick(View v) {
			if(!MySharedPreferences.getAutoLogin(ActivitySettings.this)){
			Intent it = new Intent(ActivitySettings.this, LoginActivity.class);
			startActivity(it);
			}
		}
    };
    /**
     * The check runs off the main thread. Looper.prepare is required because Toast.makeText throws
     * on a thread without a Looper, and loop() keeps that thread alive to process the toast; once
     * a toast has had its time (at most 3.5 seconds) the loop quits and the thread ends.
     */
    public void checkVersion() {
    	new Thread(){
			@Override
			public void run() {
				Looper.prepare();
				checkupdate();
				// new Handler() binds to the Looper just prepared on this worker thread, so the
				// delayed quit runs on this thread and ends its loop.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Looper.myLooper().quit();
					}
				}, 5000);
				Looper.loop();
			}
		}.start();
	}
	/**
	 * Runs on the checkVersion worker thread. When there is no connection it shows a toast asking
	 * the user to connect and never calls AutoUpdate.
	 */
	private void checkupdate(){
		if(networkStatus.isConnected()){
			showUpdateDialog(autoUpdate.checkUpdate());
		}else{
			Toast.makeText(this, getString(R.string.open_conn), Toast.LENGTH_SHORT).show();
		}
	}
	public void showUpdateDialog(final AutoUpdate.VersionInfo versionInfo){
		// A null VersionInfo means no newer version was found, so the user only gets a toast.
		if (versionInfo == null) {
			Toast.makeText(this, R.string.toast_version_is_new,Toast.LENGTH_SHORT).show();
		} else {
			downloadUrl = versionInfo.downloadUrl;
			Intent i=new Intent(this,DialogUpdate.class);
			i.putExtra("msg", versionInfo.versionInfo);
			// Request code 1024 matches the result code DialogUpdate returns from both of its
			// buttons.
			startActivityForResult(i,1024);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the main screen with the custom title bar sets titleRight_btn; the plain one leaves it null.
		if (MainActivity.titleRight_btn != null) {
			MainActivity.titleRight_btn.setVisibility(View.GONE);
		}
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 1024)
		{
			// DialogUpdate sends code 1 for yes and 0 for no. -1 is used if the extra is missing,
			// and only 1 starts the download.
			int code = data.getIntExtra("code", -1);
			if (code == 1) {
				autoUpdate.downloadTheFile(downloadUrl,this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
			case R.id.setting_myProfile_rl:
				intent.setClass(this, ActivityMyProfile.class);
				break;
			case R.id.setting_sync_rl:
				intent.setClass(this, ActivityDeviceSettings.class);
				break;
			
			case R.id.setting_feedback_rl:
				intent.setClass(this, ActivityFeedbackMain.class);
				break;
			
			case R.id.setting_about_rl:
				intent.setClass(this, ActivityAbout.class);
				break;
		}
		
		startActivity(intent);
	}
}
