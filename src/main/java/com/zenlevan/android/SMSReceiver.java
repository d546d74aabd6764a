package com.zenlevan.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (SyncService.hanlder == null) {

			Intent i = new Intent(context, SyncService.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 3);
			i.putExtras(bundle);
			context.startService(i);
		}
	}
}
