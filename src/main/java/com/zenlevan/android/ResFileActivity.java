package com.zenlevan.android;

import android.app.ListActivity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.tools.Task;
import com.zenlevan.tools.Tasks;

import java.text.MessageFormat;
import java.util.ArrayList;

public class ResFileActivity extends ListActivity {
	
	public static CheckBox chkall = null;
	

	private Button cancel = null;
	private Button submit = null;
	
	private Task task = null;
	
	private TextView resfilebeizhucontent;
	
	ResFileAdapter adapter = null;
	
	private ArrayList<String> fileNames = new ArrayList<String>();
	private ArrayList<String> fileSizes = new ArrayList<String>();
	
	private String remarks = null;

	private TextView headinfo = null;
	
	private long currentTime = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.resfile_list);
		
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.resfile);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
        mediaPlayer.start();
		
		cancel = (Button) findViewById(R.id.notButtonresfile_list);
		headinfo = (TextView) findViewById(R.id.headinfo);
		chkall = (CheckBox) findViewById(R.id.chkall);
		
		submit = (Button) findViewById(R.id.submitresfile_list);
		
		Intent intent = this.getIntent();
		String taskId = (String) intent.getSerializableExtra("taskId");
		task = Tasks.getTaskById(taskId.trim());
		
		String message = MessageFormat.format(this.getString(R.string.resfile_message), task.getMachineName());
		headinfo.setText("  " + message);
		
		fileNames = intent.getExtras().getStringArrayList("fileNames");
		fileSizes = intent.getExtras().getStringArrayList("fileSizes");
		remarks = intent.getExtras().getString("remarks");
		
		resfilebeizhucontent = (TextView) findViewById(R.id.resfilebeizhu_content);
		if(remarks != null && !"".equals(remarks.trim())){
			
			resfilebeizhucontent.setVisibility(View.VISIBLE);
			resfilebeizhucontent.setText(getString(R.string.remarksText) + "\n" + remarks);
		}
		
		chkall.setChecked(true);
		
		chkall.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				
				if (cb.isChecked()) {

					for (int i = 0; i < adapter.checks.size(); i++) {
						adapter.checks.set(i, true);
					}
					adapter.notifyDataSetChanged();
				} else {

					for (int i = 0; i < adapter.checks.size(); i++) {
						adapter.checks.set(i, false);
					}
					adapter.notifyDataSetChanged();
				}

			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				task.setIsres(true);
				ResFileActivity.this.finish();

			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
				if(System.currentTimeMillis() - currentTime <= 57000){
					for (int i = 0; i < adapter.checks.size(); i++) {
						if (adapter.checks.get(i)) {
							task.getResults().add(adapter.datas.get(i));
						}
					}
					task.setIsres(true);
				}else{
					Toast.makeText(ResFileActivity.this.getApplicationContext(), ResFileActivity.this.getString(R.string.cancel_sendfile),
							Toast.LENGTH_LONG).show();
				}
				
				ResFileActivity.this.finish();

			}
		});
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		currentTime = System.currentTimeMillis();
		
		adapter = new ResFileAdapter(this);
		adapter.datas = fileNames;
		adapter.sizes = fileSizes;
		ArrayList<Boolean> checks = new ArrayList<Boolean>();
		for(int i = 0;i<fileNames.size();i++){
			checks.add(true);
		}
		adapter.checks = checks;
		setListAdapter(adapter);
	}
	
}
