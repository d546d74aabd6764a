/*
 * Lets the user switch sync on or off for contacts, SMS and call log, set a Wi-Fi mode, and rename
 * the device. Each switch stores a mode string in shared preferences: "0", "1" or "2", which the
 * prompts show as hand_backup, automatic_backup and wifi_backup. The four boolean flags mirror
 * whether each stored mode is non-"0". getStatus reloads them on every onResume, and onResume also
 * reattaches the click listeners. The name is edited in ActivityEditMsg through
 * startActivityForResult. A changed name is saved, copied to Config and followed by a fresh
 * HttpLogin.login.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.computer.HttpLogin;
import com.zenlevan.config.Config;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.StringUtils;

public class ActivityDeviceSettings extends Activity {
	
	public ImageView contacts_switch,sms_switch,callog_switch,wifi_switch;
	/**
	 * The click handlers read these flags to choose the direction of a toggle, so they must match
	 * the stored modes. getStatus keeps them in step.
	 */
	private boolean isContactsBrewing = false;
	private boolean isSmsBrewing = false;
	private boolean isCallogBrewing = false;
	private boolean isWifiBrewing = false;
	private TextView back,title,device_name;
	private RelativeLayout setting_device_name_rl;
	
	/**
	 * Preference keys shared by every read and write in this class.
	 */
	public static final String SETTING_DEVICE_NAME = "setting_device_name";
	public static final String CONTACT_SYNCMODE = "contact_syncmode";
	public static final String SMS_SYNCMODE = "sms_syncmode";
	public static final String CALLOG_SYNCMODE = "callog_syncmode";
	public static final String WIFI_SYNCMODE = "wifi_syncmode";
	
	/**
	 * Application context, used for each MySharedPreferences call.
	 */
	private Context context = null;
	
	/**
	 * These hold the last values read by getStatus. deviceName is also passed to the editor as its
	 * starting text.
	 */
	private String contact,sms,callog,wifi,deviceName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_device_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_custom_left);
		this.context = getApplicationContext();
		findView();
		back.setText(R.string.setting);
		title.setText(R.string.syncnization_setting);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		registerReceiver(closeReceiver, filter);
	}

	/**
	 * status 1 to 4 selects the contacts, SMS, call log or Wi-Fi flag. Any other value only
	 * changes the image.
	 */
	public void startView(ImageView image, int status) {
		image.setImageResource(R.drawable.switch_on);
		switch (status) {
			case 1:
				isContactsBrewing = true;
				break;
			case 2:
				isSmsBrewing = true;
				break;
			case 3:
				isCallogBrewing = true;
				break;
			case 4:
				isWifiBrewing = true;
				break;
		}
	}

	public void stopView(ImageView image,int status) {
		image.setImageResource(R.drawable.switch_off);
		switch (status) {
			case 1:
				isContactsBrewing = false;
				break;
			case 2:
				isSmsBrewing = false;
				break;
			case 3:
				isCallogBrewing = false;
				break;
			case 4:
				isWifiBrewing = false;
				break;
		}
	}
	
	private void findView() {
		back = (TextView)findViewById(R.id.title_back_tv);
		title = (TextView)findViewById(R.id.title_tv);
		device_name = (TextView)findViewById(R.id.setting_device_name);
		contacts_switch = (ImageView)findViewById(R.id.contacts_switch);
		sms_switch = (ImageView)findViewById(R.id.sms_switch);
		callog_switch = (ImageView)findViewById(R.id.callog_switch);
		wifi_switch = (ImageView)findViewById(R.id.wifi_switch);
        setting_device_name_rl = (RelativeLayout)findViewById(R.id.setting_device_name_rl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getStatus();
		// The listeners are set again on every resume. Each setOnClickListener call replaces the
		// previous one, so a view never holds two listeners.
		contacts_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching off stores "0". Switching on stores "2" if Wi-Fi mode is on, otherwise
				// "1". Example: Wi-Fi on and contacts off; a tap stores "2" and shows the contacts
				// text plus the wifi_backup text.
				if (isContactsBrewing) {
					showPrompt(1, 0);
					isContactsBrewing = false;
					MySharedPreferences.setStringValue(context, CONTACT_SYNCMODE, "0");
					contacts_switch.setImageResource(R.drawable.switch_off);
				} else{
					isContactsBrewing = true;
					if (isWifiBrewing) {
						showPrompt(1, 2);
						MySharedPreferences.setStringValue(context, CONTACT_SYNCMODE, "2");
					} else {
						showPrompt(1, 1);
						MySharedPreferences.setStringValue(context, CONTACT_SYNCMODE, "1");
					}
					contacts_switch.setImageResource(R.drawable.switch_on);
				}
			}
		});
        
        sms_switch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isSmsBrewing) {
					isSmsBrewing = false;
					MySharedPreferences.setStringValue(context, SMS_SYNCMODE, "0");
					sms_switch.setImageResource(R.drawable.switch_off);
					showPrompt(2, 0);
				} else{
					isSmsBrewing = true;
					if (isWifiBrewing) {
						showPrompt(2, 2);
						MySharedPreferences.setStringValue(context, SMS_SYNCMODE, "2");
					} else {
						showPrompt(2, 1);
						MySharedPreferences.setStringValue(context, SMS_SYNCMODE, "1");
					}
					sms_switch.setImageResource(R.drawable.switch_on);
				}
			}
		});
		
		callog_switch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isCallogBrewing) {
					isCallogBrewing = false;
					showPrompt(3, 0);
					MySharedPreferences.setStringValue(context, CALLOG_SYNCMODE, "0");
					callog_switch.setImageResource(R.drawable.switch_off);
				} else{
					isCallogBrewing = true;
					if (isWifiBrewing) {
						showPrompt(3, 2);
						MySharedPreferences.setStringValue(context, CALLOG_SYNCMODE, "2");
					} else {
						showPrompt(3, 1);
						MySharedPreferences.setStringValue(context, CALLOG_SYNCMODE, "1");
					}
					callog_switch.setImageResource(R.drawable.switch_on);
				}
			}
		});
		
		// The Wi-Fi switch overwrites all four keys at once. Turning it off writes "0" everywhere,
		// so contacts, SMS and call log turn off with it. Turning it on writes "2" everywhere,
		// which turns all three on in Wi-Fi mode.
		wifi_switch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isWifiBrewing) {
					showPrompt(4, 4);
					isWifiBrewing = false;
					MySharedPreferences.setStringValue(context, CONTACT_SYNCMODE, "0");
					MySharedPreferences.setStringValue(context, SMS_SYNCMODE, "0");
					MySharedPreferences.setStringValue(context, CALLOG_SYNCMODE, "0");
					MySharedPreferences.setStringValue(context, WIFI_SYNCMODE, "0");
					contacts_switch.setImageResource(R.drawable.switch_off);
					sms_switch.setImageResource(R.drawable.switch_off);
					callog_switch.setImageResource(R.drawable.switch_off);
					wifi_switch.setImageResource(R.drawable.switch_off);
				} else {
					showPrompt(4, 3);
					isWifiBrewing = true;
					MySharedPreferences.setStringValue(context, CONTACT_SYNCMODE, "2");
					MySharedPreferences.setStringValue(context, SMS_SYNCMODE, "2");
					MySharedPreferences.setStringValue(context, CALLOG_SYNCMODE, "2");
					MySharedPreferences.setStringValue(context, WIFI_SYNCMODE, "2");
					contacts_switch.setImageResource(R.drawable.switch_on);
					sms_switch.setImageResource(R.drawable.switch_on);
					callog_switch.setImageResource(R.drawable.switch_on);
					wifi_switch.setImageResource(R.drawable.switch_on);
				}
				// Re-reading the values just written brings all four flags back in line with
				// storage, because only isWifiBrewing was set directly above.
				getStatus();
			}
		});
        
        setting_device_name_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityDeviceSettings.this, ActivityEditMsg.class);
				intent.putExtra("title", getString(R.string.setting_device_name));
				intent.putExtra("content", deviceName);
				startActivityForResult(intent, 0);
			}
		});
	}
	

	
	/**
	 * A mode that is null or "0" counts as off, and any other string counts as on. An empty stored
	 * name falls back to Build.MODEL for display only; the fallback is not written back.
	 */
	private void getStatus(){
		contact = MySharedPreferences.getStringValue(context, CONTACT_SYNCMODE);
		sms = MySharedPreferences.getStringValue(context, SMS_SYNCMODE);
		callog = MySharedPreferences.getStringValue(context, CALLOG_SYNCMODE);
		wifi = MySharedPreferences.getStringValue(context, WIFI_SYNCMODE);
		deviceName = MySharedPreferences.getStringValue(context, SETTING_DEVICE_NAME);
		System.out.println("------------------------------------------------------");
		System.out.println("contact = "+contact);
		System.out.println("sms = "+sms);
		System.out.println("callog = "+callog);
		System.out.println("wifi = "+wifi);
		System.out.println("------------------------------------------------------");
		if (StringUtils.isEmpty(deviceName)) {
			deviceName = Build.MODEL;
		}
		device_name.setText(deviceName);
		if (wifi!=null && !wifi.equals("0")) {
			wifi_switch.setImageResource(R.drawable.switch_on);
			isWifiBrewing = true;
		} else {
			wifi_switch.setImageResource(R.drawable.switch_off);
			isWifiBrewing = false;
		}
		if (contact!=null && !contact.equals("0")) {
			contacts_switch.setImageResource(R.drawable.switch_on);
			isContactsBrewing = true;
		} else {
			contacts_switch.setImageResource(R.drawable.switch_off);
			isContactsBrewing = false;
		}
		if (sms!=null && !sms.equals("0")) {
			sms_switch.setImageResource(R.drawable.switch_on);
			isSmsBrewing = true;
		} else {
			sms_switch.setImageResource(R.drawable.switch_off);
			isSmsBrewing = false;
		}
		if (callog!=null && !callog.equals("0")) {
			callog_switch.setImageResource(R.drawable.switch_on);
			isCallogBrewing = true;
		} else {
			callog_switch.setImageResource(R.drawable.switch_off);
			isCallogBrewing = false;
		}
	}
	
	/**
	 * The editor returns result code 0 with no "data" on back, which leaves the name as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the device-name edit started from the name row.
		super.onActivityResult(requestCode, resultCode, data);
		String value;
		switch (requestCode) {
			case 0:  //设备名称
				value = data.getStringExtra("data");
				if (value == null) {
					break;
				}
				if (value == null || value.equals("")) {
					// An empty returned string resets the name to the device model.
					deviceName = Build.MODEL;
				} else {
					deviceName = value;
				}
				// Only a name that differs from Config.getDeviceName() is saved, shown and copied
				// to Config. The client then logs in again with the stored username and password.
				if (!Config.getDeviceName().equals(deviceName)) {
					MySharedPreferences.setStringValue(context, SETTING_DEVICE_NAME, deviceName);
					device_name.setText(deviceName);
					Config.deviceName = deviceName;
					String username = MySharedPreferences.getUsername(this);
					String password = MySharedPreferences.getPassword(this);
					HttpLogin.login(this, username, password);
				}
				// deviceName takes the raw returned value here. onResume runs after this callback,
				// and its getStatus reloads the name from preferences.
				deviceName = value;
				break;

			default:
				break;
		}
	}
	
	public void back(View v){
		finish();
	}
	
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}
	
	/**
	 * type (1 to 4) picks the subject text and syncType (0 to 4) picks the status text. The two
	 * are joined and shown as a short toast. Example: showPrompt(4, 3) shows wifi_sync followed by
	 * start_using. An unmatched value leaves its part empty.
	 */
	private void showPrompt(int type,int syncType) {
		String content = "";
		String content_status = "";
		switch (type) {
			case 1:
				content =getString(R.string.contacts);
				break;
			case 2:
				content =getString(R.string.sms);
				break;
			case 3:
				content =getString(R.string.call);
				break;
			case 4:
				content =getString(R.string.wifi_sync);
				break;
		}
		switch (syncType) {
			case 0:
				content_status = getString(R.string.hand_backup);
				break;
			case 1:
				content_status = getString(R.string.automatic_backup);
				break;
			case 2:
				content_status = getString(R.string.wifi_backup);
				break;
			case 3:
				content_status = getString(R.string.start_using);
				break;
			case 4:
				content_status = getString(R.string.close);
				break;

			default:
				break;
		}
		Toast.makeText(this, content+content_status, Toast.LENGTH_SHORT).show();
	}
}
