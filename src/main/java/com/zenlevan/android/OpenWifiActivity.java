/*
 * Shows a screen with a text control that opens the system wireless settings when neither mobile
 * data nor wifi is connected or connecting. While the screen is started, a worker thread keeps
 * polling NetworkStatus, and once it reports a connection, it opens MainActivity and finishes this
 * screen. The back key is consumed and opens a confirmation dialog instead. Confirming broadcasts
 * a close request, then ends the whole process.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenlevan.tools.NetworkStatus;

public class OpenWifiActivity extends Activity{
	private TextView open_setting = null;
	private OpenWifi openWifi = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_wifi);
		open_setting = (TextView)findViewById(R.id.open_setting);
		open_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkNetworkInfo();
			}
		});
	}
	private void checkNetworkInfo() {
		// When the mobile NetworkInfo is null, mobile counts as DISCONNECTED.
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// mobile data network
		State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? State.DISCONNECTED
				: conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		// wifi
		State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		// open the wireless settings only when neither mobile data nor wifi is up
		if (mobile != State.CONNECTED && mobile != State.CONNECTING
				&& wifi != State.CONNECTED && wifi != State.CONNECTING) {
			Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			startActivity(wifiSettingsIntent);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each onStart starts another thread, and onStop ends it.
		openWifi = new OpenWifi();
		openWifi.start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (openWifi != null) {
			// Ends this start's polling loop; the thread started by the next onStart has its own
			// flag.
			openWifi.isClose = false;
		}
	}
	
	class OpenWifi extends Thread{
		/**
		 * True means keep polling, and both onStop and a found connection set it false. It is
		 * volatile so the worker sees onStop's write from the main thread.
		 */
		volatile boolean isClose = true;
		@Override
		public void run() {
			// Polls without pausing until NetworkStatus reports a connection, then opens
			// MainActivity and finishes; a connection or onStop ends the loop.
			while(isClose){
				NetworkStatus networkStatus = new NetworkStatus(OpenWifiActivity.this);
				// The flag is checked again because onStop may have cleared it while the status
				// was being read; without this, MainActivity could open after the screen stopped.
				if(networkStatus.isConnected() && isClose){
					isClose = false;
					Intent intent = new Intent(OpenWifiActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// Reacting only to the first down event of the back key means holding the key opens one
		// dialog. Returning true stops the default back handling, so the screen is not closed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {	
			closeConfirm();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	private void closeConfirm() {
		Builder builder = new Builder(OpenWifiActivity.this);
		builder.setMessage(R.string.dialog_message_exitconfirm).setTitle(
				R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						// Sends the close action with the exit extra to any registered receivers
						// before System.exit ends the process.
						intent.setAction("com.zenlevan.android.CLOSE_APP");
						intent.putExtra("com.zenlevan.android.EXIT_SYSTEM", true);
						sendBroadcast(intent);
						System.exit(0);
					}
				});
		builder.setNegativeButton(R.string.dialog_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

}
