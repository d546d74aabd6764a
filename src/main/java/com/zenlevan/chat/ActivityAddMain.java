/*
 * Shows the "add" menu of the contacts tab, with three entries that each open another screen:
 * ActivityAddFromSearch, ActivityAddFromContacts, or ActivityMassSelectPartner, which also closes
 * this menu. A broadcast receiver, registered in onCreate through init, closes the screen on the
 * "com.rem365.closeActivity" action and is unregistered in onDestroy.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevan.android.R;

public class ActivityAddMain extends Activity {
	private TextView backTV;
	private TextView titleTV;
	private RelativeLayout search_friend;
	private RelativeLayout find_friend;
	private RelativeLayout mass_massage;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.item_1);
		this.getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE,
				com.zenlevan.android.R.layout.title_custom_left);
		// findView must run before the title texts and click listeners below are set, since it
		// fills the view fields they use.
		this.findView();
		this.init();
		this.backTV.setText(com.zenlevan.android.R.string.tab_content_contact);
		this.titleTV.setText(com.zenlevan.android.R.string.add);

		search_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityAddMain.this,ActivityAddFromSearch.class);
				ActivityAddMain.this.startActivity(intent);
			}
		});
		
		mass_massage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityAddMain.this,ActivityMassSelectPartner.class);
				ActivityAddMain.this.startActivity(intent);
				// Unlike the other two entries, this one closes the menu, so going back from the
				// mass-message screen does not return here.
				ActivityAddMain.this.finish();
			}
		});
		find_friend.setClickable(false);
		find_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityAddMain.this,ActivityAddFromContacts.class);
				ActivityAddMain.this.startActivity(intent);
			}
		});
	}
	private void init(){
		context = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		// Paired with the unregisterReceiver call in onDestroy, since onCreate calls init once per
		// instance.
		this.registerReceiver(closeReceiver, filter);
	}

	private void findView() {
		backTV = (TextView) findViewById(com.zenlevan.android.R.id.title_back_tv);
		titleTV = (TextView) findViewById(com.zenlevan.android.R.id.title_tv);
		search_friend = (RelativeLayout) findViewById(cn.sybedor.sdk.R.id.relativelayout_password);
		find_friend = (RelativeLayout) findViewById(cn.sybedor.sdk.R.id.relativelayout_verCode);
		mass_massage = (RelativeLayout) findViewById(cn.sybedor.sdk.R.id.relativelayout_username);
	}
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			ActivityAddMain.this.finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(closeReceiver);
	}

	/**
	 * Public with a View parameter so it can act as a click handler; it only closes the screen.
	 */
	public void back(View v) {
		finish();
	}
}
