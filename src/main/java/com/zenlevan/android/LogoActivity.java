/*
 * Shows a full-screen splash screen, starts app-wide background workers, then opens MainActivity
 * after a delay. onResume starts the workers, guarded by static fields in ContextSave and
 * ThreadServer so later resumes reuse them, then runs NetTask. When NetTask's wait ends,
 * onPostExecute may start a Register thread and posts message 0, which the handler turns into
 * navigation. onPause cancels the task and drops any queued message 0. Register reports the
 * market, device name and version code to a tracking URL and saves the market only when the server
 * answers "success".
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zenlevan.chat.ThreadChatListener;
import com.zenlevan.config.Config;
import com.zenlevan.config.ContextSave;
import com.zenlevan.server.HttpClientUtil;
import com.zenlevan.thread.ThreadCacheImage;
import com.zenlevan.thread.ThreadServer;
import com.zenlevan.tools.NetUtil;
import com.zenlevan.tools.Tools;
import com.zenlevan.tools.UrlBroker;
import com.zenlevan.udp.UDPSend;
import com.zenlevan.udp.UDPThread;

import java.net.URLEncoder;

public class LogoActivity  extends Activity{
	private NetTask netTask;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Only code 0 is
	 * handled; CLEAR_TOP removes any activities above an existing MainActivity in the task.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case 0:
				Intent intent = new Intent(LogoActivity.this,MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and the no-title feature are set before setContentView, because
		// requestWindowFeature fails once content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.shujutonglogo);
		super.onCreate(savedInstanceState);
		
		Config.systemRuning = true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		Tools.setShowWellcomePage(getApplicationContext(), false);
		// Clears the saved reference after finishing, so a later resume does not finish the same
		// activity again.
		if(ContextSave.impSystemActivity!=null ){
			ContextSave.impSystemActivity.finish(); 
			ContextSave.impSystemActivity=null;
		}
		ContextSave.context = this.getApplicationContext();
		// Unlike the guarded workers below, a new ThreadCacheImage is started on every resume.
		ThreadCacheImage tci = new ThreadCacheImage(this);
		tci.start();
		// The static isstart flag limits startAll to one call for as long as the flag stays true.
		if(!ContextSave.isstart){
			ContextSave.isstart=true;
			ContextSave.asm.startAll();
		}
		if(ContextSave.udpThread==null){
			ContextSave.udpThread = new UDPThread(this.getApplicationContext());
			ContextSave.udpThread.start();
		}
		if(ContextSave.udpSend==null){
			ContextSave.udpSend = new UDPSend(this.getApplicationContext());
			ContextSave.udpSend.start();
		}
		
		if(ThreadServer.thread==null){
			ThreadServer.thread = new ThreadServer(this.getApplicationContext());
			ThreadServer.thread.start();
		}
		ThreadChatListener.startService(this.getApplicationContext());
		
		// Runs on every resume. onPause cancels any pending delay and navigation message, so only
		// the current one navigates.
		netTask = new NetTask();
		netTask.execute();
	}
	private class NetTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... parms) {
			// Splash delay: 3 s when online or offline, 15 s while the network state is undetermined
			long froms = System.currentTimeMillis();
			// The middle branch runs only when both network checks return false. Each loop sleeps
			// in 200 ms steps and swallows interrupts, so cancel(true) does not shorten the wait.
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so it does not
			// navigate.
			if (NetUtil.isNetworkAvailable(ContextSave.context)) {
				while (System.currentTimeMillis() - froms < 3000) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
			} else if (!NetUtil.isNotNetworkAvailable(ContextSave.context)) {
				while (System.currentTimeMillis() - froms < 15000) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
			} else {
				while (System.currentTimeMillis() - froms < 3000) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Example: online, the registration check runs and then message 0 is sent; offline,
			// message 0 is sent directly.
			if(NetUtil.isNetworkAvailable(ContextSave.context)){
				logInvoke(); 
			}
			handler.sendEmptyMessage(0);
		}
	}
	private void logInvoke(){
		try {
			PackageInfo  info=ContextSave.context.getPackageManager().getPackageInfo(ContextSave.context.getPackageName(), 0);
			String market = getString(R.string.market);
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(ContextSave.context);
			String prefsMarket = prefs.getString("market", null);
			// Registration runs when no market is stored or the stored one differs from the
			// resource, ignoring case. For example, a stored "abc" against a resource "ABC" skips
			// it.
			if (prefsMarket==null || !market.equalsIgnoreCase(prefsMarket)) {
				Register register = new Register(info, prefs);
				register.start();
			}
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}	
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(netTask!=null){
			netTask.cancel(true);
			netTask=null;
		}
		// Drops a navigation message that onPostExecute queued just before the pause.
		handler.removeMessages(0);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	class Register extends Thread{
		PackageInfo info = null;
		SharedPreferences prefs = null;
		public Register(PackageInfo info, SharedPreferences prefs){
			this.info = info;
			this.prefs = prefs;
		}
		public void run(){
			try {
				String market = getString(R.string.market);
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String url = UrlBroker.getUrlOfTracelog();
				// tm.getDeviceId needs phone-state permission; a SecurityException or any other
				// failure ends in the catch below. Only deviceName is URL-encoded, using the
				// one-argument encode with the platform default charset.
				String deviceName = Build.BRAND+"-"+Build.MODEL+"-"+tm.getDeviceId();
				String urlString = url + "?market=" + market + "&device_name=" + URLEncoder.encode(deviceName) + "&version=" + String.valueOf(info.versionCode);
				String content = HttpClientUtil.get(urlString);
				// Any other reply leaves the preference unset, so the next online launch sends the
				// report again.
				if (content != null && content.equalsIgnoreCase("success")) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("market",market);
					editor.commit();
				}
				
			}catch (Exception e) {
				Log.e("exception>>", "exception>>>", e);
			}
		}
	}
}
