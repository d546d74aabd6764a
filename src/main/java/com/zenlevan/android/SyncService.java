/*
 * Long-running service that watches contacts, SMS and call-log content and starts a background
 * sync when that kind of data changes and its sync mode preference is "1". Both changes and start
 * intents become Message codes 2, 3 and 4, handled on a background HandlerThread through the
 * static handler. At most one ThreadSync runs at a time; a new change while it runs resets its
 * start time. The service also keeps one ThreadSms, which makes sure a ThreadPushSmsListener is
 * started about every 30 seconds.
 */
package com.zenlevan.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import com.zenlevan.pushsms.ThreadPushSmsListener;
import com.zenlevan.thread.ThreadSync;
import com.zenlevan.tools.MySharedPreferences;

import java.util.Date;

public class SyncService extends Service {
	/**
	 * This is static so onStartCommand and other code can post to it. It is null before onCreate
	 * and after onDestroy, so callers check for null.
	 */
	public static ServiceHandler hanlder = null;

	private Looper mServiceLooper;
	private RemObserver contactsObserver = null;
	private RemObserver smsObserver = null;
	private RemObserver calllogObserver = null;
	
	public void onCreate() {
		
		Log.d(this.getClass().getName(), "SyncService is onCreate!");

		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();


		mServiceLooper = thread.getLooper();
		hanlder = new ServiceHandler(mServiceLooper);


		// The codes 2, 3 and 4 given to the observers are the same values ServiceHandler switches
		// on.
		contactsObserver = new RemObserver(new Handler(), 2);
		this.getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, contactsObserver);
		
		smsObserver = new RemObserver(new Handler(), 3);
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);

		// 监听通话记录中数据库的动作
		calllogObserver = new RemObserver(new Handler(), 4);
		this.getContentResolver().registerContentObserver(CallLog.CONTENT_URI, true, calllogObserver);
		
		// Only one ThreadSms is kept across service instances, through its static field.
		if (ThreadSms.thread == null){
			ThreadSms.thread = new ThreadSms(this);
			ThreadSms.thread.start();
		}

	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY restarts can deliver a null intent, hence the check. A missing "type" extra
		// reads as 0, which no handler case acts on.
		if (intent != null && intent.getExtras() != null) {
			int type = intent.getExtras().getInt("type");

			if (hanlder != null) {
				hanlder.sendEmptyMessage(type);
			}
		}

		return START_STICKY;
	}

	public void onDestroy() {
		this.getContentResolver().unregisterContentObserver(contactsObserver);
		this.getContentResolver().unregisterContentObserver(smsObserver);
		this.getContentResolver().unregisterContentObserver(calllogObserver);
		
		// The handler is cleared before its looper quits so callers that check for null stop
		// posting to it.
		hanlder = null; 
		mServiceLooper.quit();
		
		if (ThreadSms.thread != null){
			ThreadSms.thread.interrupt();
			ThreadSms.thread = null;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	// Handler that receives messages from the thread
	public final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

		    String rs =null;
			switch (msg.what) {
			case 2:
				rs =MySharedPreferences.getStringValue(getApplicationContext(), "contact_syncmode");
				// Only sync mode "1" starts or extends a sync. The static ThreadSync.thread keeps
				// at most one sync running for all three kinds.
				if(rs.equals("1")){
					if(ThreadSync.thread==null){
						ThreadSync.thread = new ThreadSync(getApplicationContext(),msg.what);
						ThreadSync.thread.start();
					}else{
						//reset time for next thread check
						ThreadSync.thread.setStartTime((new Date()).getTime());
					}
				}
				break;
			case 3:
				rs =MySharedPreferences.getStringValue(getApplicationContext(), "sms_syncmode");
				if(rs.equals("1")){
					if(ThreadSync.thread==null){
						ThreadSync.thread = new ThreadSync(getApplicationContext(),msg.what);
						ThreadSync.thread.start();
					}else{
						//reset time for next thread check
						ThreadSync.thread.setStartTime((new Date()).getTime());
					}
				}
				break;
			case 4:
				rs =MySharedPreferences.getStringValue(getApplicationContext(), "callog_syncmode");
				if(rs.equals("1")){
					if(ThreadSync.thread==null){
						ThreadSync.thread = new ThreadSync(getApplicationContext(),msg.what);
						ThreadSync.thread.start();
					}else{
						//reset time for next thread check
						ThreadSync.thread.setStartTime((new Date()).getTime());
					}
				}
				break;
			}

		}
	}
	
	/**
	 * Loops until interrupted. When the shared lastRefreshTime is more than 30 s old, it starts a
	 * ThreadPushSmsListener if none exists and stamps the time; otherwise it sleeps 30 s.
	 */
	public static class ThreadSms extends Thread{
		public static ThreadSms thread = null;
		
		private Context context;
		
		private boolean run = true;
		
		public ThreadSms(Context context){
			this.context = context;
		}
		
		public void run(){

			while (run) {
				if (( ThreadPushSmsListener.lastRefreshTime + 30000L ) < System.currentTimeMillis()) {
					 
					if(ThreadPushSmsListener.thread==null){
						ThreadPushSmsListener.thread = new ThreadPushSmsListener(context);
						ThreadPushSmsListener.thread.start();	
					}
					
					ThreadPushSmsListener.lastRefreshTime = System.currentTimeMillis();
				}else {
					try {
						Thread.sleep(30000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			// The static field is cleared only if it still points at this thread, so a newer
			// ThreadSms stored there is kept.
			if (thread == this) {
				thread = null;
			}
		}
		
		/**
		 * Clears the loop flag before interrupting. A sleep cut short by InterruptedException is
		 * caught, then the loop sees run is false and exits.
		 */
		public void interrupt(){
			
			run = false;
			
			super.interrupt();
		}
	}
	
}
