/*
 * Confirm dialog that shows the update message from the "msg" extra. Both buttons finish with
 * result code 1024: "code" is 1 for yes and 0 for no. ActivitySettings starts the download only on
 * 1.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DialogUpdate extends Activity{

	private String msg = null;
	private TextView msgTV = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update);

		msg = getIntent().getStringExtra("msg");
		msgTV = (TextView)findViewById(R.id.tv_message);
		msgTV.setText(msg);
		
	}
	
	public void dialogYes(View v){
		Intent intent = new Intent();
		intent.putExtra("code", 1);
		setResult(1024, intent);
		finish();
	}
	
	public void dialogNo(View v){
		Intent intent = new Intent();
		intent.putExtra("code", 0);
		setResult(1024, intent);
		finish();
	}
	
}
