/*
 * Confirmation dialog whose "state" extra picks the prompt: -1 for exit and 1 for logout. On yes,
 * that state is returned as the result code. On no, it finishes without setting a result.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class LogoutDialogActivity extends Activity{
	
	private int state = 0;
	private TextView tv;
	private int resultCode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logout_dialog);
		state = getIntent().getIntExtra("state", 0);
		tv = (TextView)findViewById(R.id.tv_prompt_content);
		resultCode = state;
		// Any other state leaves the layout's own prompt text. Yes still returns that state as the
		// result code.
		switch(state){
		case -1:
			tv.setText(R.string.dialog_message_exitconfirm);
			break;
		case 1:
			tv.setText(R.string.dialog_message_logoutconfirm);
			break;
		}
	}

	
	public void yes(View v){
        Intent intent = new Intent();
        this.setResult(resultCode, intent);
        finish();
	}
	
	public void no(View v){
		finish();
	}
}
