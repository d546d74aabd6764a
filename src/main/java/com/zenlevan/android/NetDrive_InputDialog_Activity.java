/*
 * Dialog activity that asks for a name, with its title taken from the "title" extra and its field
 * prefilled from "rename" when that extra is non-empty. A non-empty name is returned under
 * "folderName".
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class NetDrive_InputDialog_Activity extends Activity {

	private EditText folderNameET=null;
	private TextView title_tv=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vdisk_new_folder_);
		
		String title=getIntent().getStringExtra("title");
		String rename=getIntent().getStringExtra("rename");
		folderNameET=(EditText) findViewById(R.id.nameEditText);
		
		title_tv=(TextView) findViewById(R.id.dialog_activity_title);
		title_tv.setText(title);
		if (rename!=null&&!rename.equals("")) {
			folderNameET.setText(rename);
		}
	}
	
	public void dialogYes(View v)
	{
		String folderName=folderNameET.getText().toString();
		// An empty field leaves the dialog open. Only a non-empty name finishes with result code 1
		// (RESULT_FIRST_USER). dialogNo finishes without setting a result.
		if (!folderName.equals("")) {
			Intent intent=new Intent();
			intent.putExtra("folderName",folderName);
			setResult(1, intent);
			finish();
		}
	}
	public void dialogNo(View v)
	{
		finish();
	}
}
