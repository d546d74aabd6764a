package com.zenlevan.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.bean.Device;
import com.zenlevan.bean.Result;
import com.zenlevan.config.ContextSave;
import com.zenlevan.device.DeviceUtil;
import com.zenlevan.server.HttpClientUtil;
import com.zenlevan.tools.UrlBroker;

import java.util.HashMap;
import java.util.Map;

public class RemDialog extends Activity {

	private Button okbutButton;
	private Button cancelButton;
	private TextView tishiClosePc;
	private TextView showCloseInfo;
	private ProgressBar progressBar;
	Handler myHandler = new Handler();
    ProgressBarThread progressBarThread=null;
    
    private long deviceId;
	private String deviceName;
	
	private Device deviceObj;
	
	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.confirmdialog);
		
		Intent intent = getIntent();
		deviceId = Long.valueOf(intent.getStringExtra("deviceId"));
		deviceName = intent.getStringExtra("deviceName");
		deviceObj = (Device)intent.getSerializableExtra("device");
		
		okbutButton = (Button) findViewById(R.id.close_PC);
		cancelButton = (Button)findViewById(R.id.cancel_close_PC);
		progressBar = (ProgressBar)findViewById(R.id.waitClosePC);
		
		tishiClosePc = (TextView)findViewById(R.id.tishiClosePc);
		tishiClosePc.setText(getString(R.string.shutdown_computermessage)+"\n "+deviceName+" ?");
		
		okbutButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				new ShutdownComputerTask().execute(String.valueOf(deviceId));
				tishiClosePc.setText("");
				showCloseInfo = (TextView)findViewById(R.id.showclosepctextinfo);
				showCloseInfo.setVisibility(View.VISIBLE);
				okbutButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				progressBarThread = new ProgressBarThread();
				myHandler.post(progressBarThread);
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				  
		         finish();
		        
			}
		});
		
	}
	
	class ProgressBarThread extends Thread{
	      public int i=0; 
	      public void run(){
	         if(i==0){
	        	 progressBar.setVisibility(View.VISIBLE);
	         }else if(i<progressBar.getMax()){
	        	 progressBar.setProgress(i);//更新 
	        	 progressBar.setSecondaryProgress(i+3);
	        	
	         }else{
	        	 finish();  
	         }
	         i++;
	         myHandler.postDelayed(this,900);
	      }
	   }
	
	
	private class ShutdownComputerTask extends AsyncTask<Object, Void, Result> {
		private boolean isException = false;

		protected Result doInBackground(Object... params) {
			Result ret = null;
			String httpUrl = UrlBroker.getUrlOfComputerShutdown();

			try {
				REMApplication application = (REMApplication) getApplicationContext();
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", application.getUsername());
				map.put("password", application.getPassword());
				map.put("computerId", (String) params[0]);

				String response = HttpClientUtil.post(httpUrl, map, 60*1000);

				ret = Result.parse(response);
				
			} catch (Exception e) {
				isException = true;

			}
			return ret;
		}
		
		protected void onPostExecute(Result result) {
			
			if (isException){
				Toast.makeText(RemDialog.this, RemDialog.this.getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
				
			}else {
				Toast.makeText(RemDialog.this, RemDialog.this.getString(R.string.closePC_OK), Toast.LENGTH_SHORT).show();
				
				boolean chanage = DeviceUtil.getInstance().shutdownDevice(deviceObj);
				if(chanage){
        			Intent intent = new Intent();
        			intent.setAction("com.rem365.changedevicelist");
        			ContextSave.context.sendBroadcast(intent);
        		}
				
			}
			
			 progressBarThread.i=progressBar.getMax();
			 myHandler.postDelayed(progressBarThread,1000);
			
		}
	}
}
