/*
 * Starts SyncService on any broadcast this receiver gets, whatever the intent's action.
 */
package com.zenlevan.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartUp extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		 Intent i = new Intent(context, SyncService.class);   
         i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
         context.startService(i);
	}
	

}
