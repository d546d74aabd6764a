/*
 * Single-choice dialog with up to two radio options, taken from the "title" and "items" extras. On
 * confirm it returns result code 1 with the chosen index and the original title. Cancel finishes
 * without setting a result, so the caller gets Android's default RESULT_CANCELED.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class DialogSync extends Activity {
	private String title = null;
	private String[] items = null;
	private RadioGroup group = null;
	private TextView title_tv = null;
	private RadioButton radioButton1 = null;
	private RadioButton radioButton2 = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sync);
		
		title = getIntent().getStringExtra("title");
		items = getIntent().getStringArrayExtra("items");
		
		title_tv = (TextView) findViewById(R.id.dialogSyncTitle);
		title_tv.setText(title);
		
		group = (RadioGroup) findViewById(R.id.dialogSyncGroup);
		radioButton1 = (RadioButton) findViewById(R.id.dialogSyncRadio1);
		radioButton2 = (RadioButton) findViewById(R.id.dialogSyncRadio2);
		
		// items needs at least one entry, and anything past the second is not shown. With a single
		// item the second radio button is hidden.
		if(items.length > 1){
			radioButton1.setText(items[0]);
			radioButton2.setText(items[1]);
		}else{
			radioButton1.setText(items[0]);
			radioButton2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns code 0 for the first option and 1 for the second. It returns -1 when neither option
	 * is checked.
	 */
	public void dialogYes(View v){
		int code = -1;
		if(group.getCheckedRadioButtonId() == R.id.dialogSyncRadio1){
			code = 0;
		}else if(group.getCheckedRadioButtonId() == R.id.dialogSyncRadio2){
			code = 1;
		}
		Intent intent = new Intent();
		// The caller receives the title it sent along with the chosen index.
		intent.putExtra("title", title);
		intent.putExtra("code", code);
		setResult(1, intent);
		
		finish();
	}
	
	public void dialogNo(View v){
		finish();
	}
}
