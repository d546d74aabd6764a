/*
 * Shows a screen whose text control opens the system wireless settings and closes this screen.
 * ContextSave.wifiContext points to this activity only between onResume and onPause, so other code
 * sees it only while it is in the foreground.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.zenlevan.config.ContextSave;

public class OpenWifiActivityDialog extends Activity {
	private TextView open_setting = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_state);
		open_setting = (TextView)findViewById(R.id.open_setting2);
		open_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkNetworkInfo();
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Cleared before super.onPause so the shared reference is gone before the activity leaves
		// the foreground.
		ContextSave.wifiContext = null;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		ContextSave.wifiContext = this;
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void checkNetworkInfo() {
		Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        startActivity(wifiSettingsIntent); 
        // Finishing after startActivity means leaving settings does not return to this screen.
        finish();
	}
}
