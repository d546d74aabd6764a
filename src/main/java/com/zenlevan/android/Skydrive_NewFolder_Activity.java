/*
 * Collects a folder name and an optional description and returns them as "folderName" and
 * "folderDescribe" with result code 1. An empty name keeps the dialog open, and dialogNo finishes
 * without setting a result.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class Skydrive_NewFolder_Activity extends Activity {

	private EditText folderNameET=null;
	private EditText folderDescribeET=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skydrive_new_folder_);
		folderNameET=(EditText) findViewById(R.id.nameEditText);
		folderDescribeET=(EditText) findViewById(R.id.descriptionEditText);
	}
	
	public void dialogYes(View v)
	{
		String folderName=folderNameET.getText().toString();
		String folderDescribe=folderDescribeET.getText().toString();
		// Only the name is required; the description is passed on as typed, even when empty.
		if (!folderName.equals("")) {
			Intent intent=new Intent();
			intent.putExtra("folderName",folderName);
			intent.putExtra("folderDescribe", folderDescribe);
			setResult(1, intent);
			finish();
		}
	}
	public void dialogNo(View v)
	{
		finish();
	}

}
