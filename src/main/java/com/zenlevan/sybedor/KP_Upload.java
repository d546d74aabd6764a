/*
 * Activity listing the tasks held in the static download list, shown through DownloadAdapter.
 * While it is visible, a MyThread posts message 0 every 900 ms, and the handler calls
 * notifyDataSetChanged on the UI thread so progress stays current. Tapping a finished task opens
 * its file with ACTION_VIEW, and the menu removes finished or failed tasks. The thread field is
 * started in onCreate or onResume when null and stopped in onStop or onDestroy, which nulls it so
 * the next onResume starts a new thread.
 */
package com.zenlevan.sybedor;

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

import com.zenlevan.android.DownloadActivity;
import com.zenlevan.android.DownloadAdapter;
import com.zenlevan.android.R;
import com.zenlevan.computerfile.DownloadTask;
import com.zenlevan.tools.MimeUtils;

import java.io.File;
import java.util.ArrayList;

public class KP_Upload extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * The list that DownloadAdapter shows (DownloadActivity's), so positions and the clear menu
	 * address the rows on screen.
	 */
	public  static ArrayList<DownloadTask> list = DownloadActivity.list;

	
	private DownloadAdapter adapter = null;
	private ListView listview = null;
	private MyThread thread = null;
	
	/** MyThread中使用的handler */
	public Handler	handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 0:
				refresh();
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		
		//显示标题
		setTitle(getTitle()+"-"+getResources().getString(R.string.download_manage));
		
		listview = (ListView) findViewById(R.id.listview);
		
		showList();
		
		if(thread==null){
			thread = new MyThread();
			thread.start();
		}
	}
	
	private void showList() {
		if(adapter==null){
			adapter = new DownloadAdapter(this);
			listview.setAdapter(adapter);
		}
		listview.setBackgroundColor(Color.WHITE);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview.setOnItemClickListener(this);
		
		// If the "filename" extra matches a task's name, the list scrolls to that task. Otherwise,
		// or when the extra is absent, it scrolls to position 0.
		String fileName = this.getIntent().getStringExtra("filename");
		int n = 0;
		if(fileName!=null){
			for (int i = 0; i < list.size(); i++) {
				DownloadTask e = list.get(i);
				if(e.getFileName().equals(fileName)){
					n = i;
					break;
				}
			}
		}
		listview.setSelection(n);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		DownloadTask e = list.get(position);
		// Only tasks at 100 percent are opened, and the MIME type comes from the file name's
		// extension.
		if(e.getPercent()==100){
			File file = e.getFile();
			if(file!=null){
				// 用访问其他应用的形式查看内容
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				String type = MimeUtils.getMimeType(file.getName());
				intent.setDataAndType(Uri.fromFile(file), type);
				this.startActivity(intent);
			}
		}
	}

		
	public class MyThread extends Thread {
		/**
		 * Delay in milliseconds between refresh messages.
		 */
		private long	waite	= 900;
		private boolean	run		= true;
		
		/**
		 * The loop checks run only after each sleep, so the thread can post one more refresh up to
		 * 900 ms after this call. Nulling the activity's field lets onResume start a fresh thread.
		 */
		public void stopRefresh(){
			this.run = false;
			thread = null;
		}
		
		public void run() {
			while (run) {
				handler.sendEmptyMessage(0);
				try {
					Thread.sleep(waite);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    	}
		}
		
	}
	
	public void refresh() {
		if(adapter!=null){
			adapter.notifyDataSetChanged();
    	}
	}
	
	@Override
	protected void onResume() {
		// After onCreate the field is already set, so no second thread starts. After onStop it is
		// null, so refreshing resumes.
		if(thread==null){
			thread = new MyThread();
			thread.start();
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if(thread!=null)thread.stopRefresh();
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		if(thread!=null)thread.stopRefresh();
		super.onStop();
	}

	
	
	
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, R.string.menu_clear_downloadtask).setIcon(
                android.R.drawable.ic_menu_delete);
		menu.findItem(1);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// 清除已完成或失败的下载任务
			for (int i = 0; i < list.size(); i++) {
				try {
					DownloadTask e = list.get(i);
					if(e.getPercent()==-1||e.getPercent()==100){
						list.remove(e);
						i--;
					}
				} catch (Exception e) {
					Log.d(getClass().getName(),"menu clear error",e);
				}
			}
			refresh();
			
			break;
		}
		return super.onOptionsItemSelected(item);
	}


}
