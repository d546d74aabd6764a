/*
 * Shows an about screen with a custom title bar, the app's version text and a tappable link, and
 * closes when the app-wide close broadcast arrives. onCreate binds the views, registers the close
 * receiver, reads the version name and code from the package manager, builds the version text and
 * then fills the views. onDestroy unregisters the receiver. A tap on the link first tries the
 * stock browser activity, then any app that can view it.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.zenlevan.config.Config;

public class ActivityAbout extends Activity {

	private TextView version;
	private String versionCode = null;
	private TextView title_back_tv;
	private TextView title_tv;
	private TextView url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView; the custom title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_about);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_custom_left);
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		// The receiver is registered here and unregistered in onDestroy, so it is bound to this
		// activity's lifetime.
		registerReceiver(closeReceiver, filter);
		PackageManager pm = getPackageManager();
		PackageInfo pi = null;
		try {
		    pi = pm.getPackageInfo(getPackageName(),0);
		} catch (NameNotFoundException e) {
		    e.printStackTrace();
		}
		// Example: versionName "1.2" and versionCode 5 give " V1.2(5)". When Config.isChildSystem
		// is false, the about_version string goes in front of it.
		if (Config.isChildSystem) {
			versionCode = " V"+pi.versionName+"("+pi.versionCode+")";
		} else {
			versionCode = getString(R.string.about_version)+" V"+pi.versionName+"("+pi.versionCode+")";
		}
		// fillData needs initView to have bound the views and versionCode to be built first.
		fillData();
		url.setOnClickListener(turnOnUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}
	
	private void fillData() {
		title_back_tv.setText(R.string.get_back);
		title_tv.setText(R.string.about);
		version.setText(versionCode);
	}

	private void initView() {
		version = (TextView)findViewById(R.id.version_code);
		title_back_tv = (TextView) findViewById(R.id.title_back_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		url = (TextView) findViewById(R.id.about_url);
	}
	
	public void back(View v){
		finish();
	}
	
	private OnClickListener turnOnUrl = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor.example"));     
			// Pinning the class name sends the link only to that browser activity; where it is
			// absent, the link goes to any app that can view it.
			it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");     
			try {
				startActivity(it);
			} catch (ActivityNotFoundException e) {
				// Clearing the component turns the explicit intent into an implicit ACTION_VIEW
				// intent, which the system resolves to any matching viewer.
				it.setComponent(null);
				startActivity(it);
			}
		}
	};
	
	/**
	 * Finishing on the shared close action lets one broadcast close every screen that registered
	 * for it.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
}
