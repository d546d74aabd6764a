/*
 * Shows the shared download task list, keeps it redrawn while the screen is visible, and opens
 * finished files. A background MyThread posts message 0 to the main-thread handler about every 900
 * ms, and the handler calls refresh so progress changes in the static list reach DownloadAdapter.
 * The refresher is stopped in onStop and onDestroy and recreated in onResume. The thread field is
 * the only marker of whether a refresher is running, so onCreate and onResume never start a second
 * one.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlevan.computerfile.DownloadTask;
import com.zenlevan.tools.MimeUtils;

import java.io.File;
import java.util.ArrayList;

public class DownloadActivity extends Activity implements AdapterView.OnItemClickListener{
	/**
	 * Static so DownloadAdapter and other code see the same tasks; rows are matched to tasks by
	 * their position in this list.
	 */
	public static ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
	private DownloadAdapter adapter = null;
	private ListView listview = null;
	private MyThread thread = null;
	/**
	 * Runs on the main thread, so refresh can touch the adapter even though the ticks come from
	 * MyThread.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				refresh();
				break;
			}
		}
	};
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download);
        setTitle(getTitle()+"-"+getResources().getString(R.string.download_manage));
        listview =  (ListView) findViewById(R.id.listview);
        showList();
        if(thread == null) {
        	thread = new MyThread();
			thread.start();
		}
    }
    
    private void showList() {
		if(adapter == null){
			adapter = new DownloadAdapter(this);
			listview.setAdapter(adapter);
		}
		
		listview.setBackgroundColor(Color.WHITE);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview.setOnItemClickListener(this);
		// Scrolls to the task whose file name matches the "filename" extra; with no extra or no
		// match, the first row is selected.
		String fileName = getIntent().getStringExtra("filename");
		int position = 0;
		if(fileName != null) {
			for(int i=0;i<list.size();i++) {
				DownloadTask e = list.get(i);
				if(e.getFileName().equals(fileName)) {
					position = i;
					break;
				}
			}
		}
		listview.setSelection(position);
	}
    
    public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	DownloadTask e = list.get(position);
    	// Only a task at 100 percent that has a file is opened, using a VIEW intent whose MIME
    	// type comes from the file name.
    	if(e.getPercent() == 100){
    		File file = e.getFile();
    		if(file != null) {
    			Intent intent = new Intent();
    			intent.setAction(android.content.Intent.ACTION_VIEW);
    			String type = MimeUtils.getMimeType(file.getName());
    			intent.setDataAndType(Uri.fromFile(file), type); 
    			startActivity(intent);
    		}
    	}
	}
    
    public void refresh() {
    	if(adapter != null) {
    		adapter.notifyDataSetChanged();
    	}
    }
    
    public class MyThread extends Thread {
    	private long waite = 900;
    	private volatile boolean run = true;
		/**
		 * Clearing the activity's thread field lets onResume start a fresh refresher; the loop
		 * ends after its current sleep.
		 */
		public void stopRefresh() {
			run = false;
			thread = null;
		}
    	public void run() {
    		while(run){
    			handler.sendEmptyMessage(0);
				try {
					Thread.sleep(waite);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
    	}
    }
    
    protected void onResume() {
    	if(thread == null) {
        	thread = new MyThread();
			thread.start();
		}
    	super.onResume();
    }
	protected void onDestroy() {
		if(thread != null) {
			thread.stopRefresh();
		}
		super.onDestroy();
	}
	protected void onStop() {
		if(thread != null) {
			thread.stopRefresh();
		}
		super.onStop();
	} 
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, R.string.menu_clear_downloadtask).setIcon(android.R.drawable.ic_menu_delete);
		menu.findItem(1);
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case 1:
				// Removes tasks at percent -1 or 100, and i-- keeps the task that shifts into slot
				// i from being skipped. For example, with percents [100, 40], index 0 is removed
				// and i becomes -1, so the next pass checks the 40 task at index 0.
				for(int i = 0;i<list.size();i++) {
					try{
						DownloadTask e = list.get(i);
						if(e.getPercent() == -1 || e.getPercent() == 100) {
							list.remove(e);
							i--;
						}
					}catch(Exception e) {
						Log.d(getClass().getName(),"menu clear error",e);
					}
				}
				refresh();
		  break;
		default:
		  break;
		} 
	  return super.onOptionsItemSelected(item);
	}
}
