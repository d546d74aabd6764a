/*
 * Shows the video files of one directory, lets the user tick up to three of them through list
 * taps, and returns the picked paths as JSON. The directory comes from the "albumDirectory" Intent
 * extra. onResume starts ListPictureTask only while no adapter exists. That task scans and sorts
 * the files on a worker thread and then builds a ChatVideoListAdapter on the UI thread. Each tap
 * adds or removes a full path in fileNameSet, and the size of that set drives the label and
 * visibility of the send view in the title bar. Pressing send returns result 0 with the JSON under
 * "data", or 1 when the label reads cancel; back always returns 1.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.android.R;
import com.zenlevan.tools.ComparatorFile;
import com.zenlevan.tools.FileInfo;
import com.zenlevan.tools.OtherUtil;
import com.zenlevan.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatVideoListActivity extends Activity {
	private ListView listView;
	private ChatVideoListAdapter adapter = null;
	private String albumDirectory = null;
	private TextView backTV, titleTV,
			send;
	
	/**
	 * Sorted video files, assigned from the worker thread in doInBackground.
	 */
	private List<File> pictures = null;
	private int screenWidth = 0;
	/**
	 * Kept so onDestroy can cancel a scan that is still running and close its dialog.
	 */
	private ListPictureTask listPictureTask = null;
	/**
	 * Holds full paths built as albumDirectory + "/" + shown name, so a repeated add of the same
	 * file changes nothing and the size counts distinct files.
	 */
	private Set<String> fileNameSet = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chat_video_list_activity);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_right_text);

		Intent intent = this.getIntent();
		// albumDirectory must be non-null here, because the title line below calls substring on
		// it.
		albumDirectory = intent.getStringExtra("albumDirectory");
		
		initView();
		send.setText(R.string.send);
		backTV.setText(R.string.video);
		// The text after the last "/" becomes the title, e.g. "/sdcard/DCIM/Camera" gives
		// "Camera"; with no "/", lastIndexOf gives -1 and the whole string is shown.
		titleTV.setText(albumDirectory.substring(albumDirectory
				.lastIndexOf("/") + 1));

		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
	    // Stays hidden until the first file is ticked.
	    send.setVisibility(View.GONE);
	    send.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();
				 String nameStr = send.getText().toString();
				// Only onCheckChange sets the label to the cancel string, which happens when its
				// toggling empties the set; in that case result 1 carries no data, and otherwise
				// result 0 carries the JSON of the picked paths.
				if (nameStr.equals(getString(R.string.cancel))) {
					setResult(1, intent);
				} else {
					intent.putExtra("data",getFilePath(fileNameSet));
					setResult(0, intent);
				}
				finish();
			}	        		
	        });
	    listView.setOnItemClickListener(new  OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index,long arg3) {
				// The row shows only the file name, so the full path is rebuilt from
				// albumDirectory to match the entries in fileNameSet.
				TextView fileName = (TextView) v.findViewById(R.id.videoName_list);
				CheckBox checkbox = (CheckBox) v.findViewById(R.id.videochk_list);
				String vname = fileName.getText().toString();
				if (checkbox.isChecked()) {
					checkbox.setChecked(false);
					fileNameSet.remove(albumDirectory + "/" + vname);
				} else {
				    // at most three videos can be selected at once
				    if (fileNameSet.size()>=3) {
				    	// Duration 0 is Toast.LENGTH_SHORT; with three files already picked, a
				    	// fourth tap leaves the set and the checkbox unchanged.
				    	Toast.makeText(getApplicationContext(),ChatVideoListActivity.this.getString(R.string.send_pic_video),
								0).show();
				    	
				    } else {
				    	send.setVisibility(View.VISIBLE);
						fileNameSet.add(albumDirectory + "/" + vname);
						checkbox.setChecked(true);
						
				    }
					
				}
				// With two picks the label becomes the send string followed by "(2)"; an empty set
				// hides the view again and resets its text.
				if (fileNameSet.size() > 0) {
					send.setText(ChatVideoListActivity.this.getString(R.string.send) + "("+ fileNameSet.size() + ")");
				} else {
					send.setVisibility(View.GONE);
					send.setText(R.string.send);
				}
				
			}
	    });
	}
	

	/**
	 * Leaves with result 1 and an empty Intent, so any ticked files are dropped.
	 */
	public void back(View v) {
		Intent intent = new Intent();
		String nameStr = send.getText().toString();
		setResult(1, intent);
		finish();
	}

	/**
	 * The back key leaves like the title bar: cancel (1), so the album screen gets its Intent.
	 */
	@Override
	public void onBackPressed() {
		back(null);
	}

	private void initView() {
		backTV = (TextView) findViewById(R.id.title_back_tv);
		titleTV = (TextView) findViewById(R.id.title_tv);
		send = (TextView) findViewById(R.id.title_ok_btn);
		
		listView = (ListView) findViewById(R.id.chat_video_listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The directory is read on every resume, but the list is loaded only until it has been
		// loaded once, so the shown checks keep matching fileNameSet.
		this.albumDirectory = this.getIntent().getStringExtra("albumDirectory");
		String title = this.albumDirectory.substring(this.albumDirectory.lastIndexOf("/") + 1);
		titleTV.setText(title);
		if (adapter == null) {
			listPictureTask = new ListPictureTask();
			listPictureTask.execute(new String[] { this.albumDirectory });
		}
	}
	
	  
	@Override
	protected void onDestroy() {
		// cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute, so the
		// dialog has to be dismissed here instead.
		if (listPictureTask != null) {
			listPictureTask.cancel(true);
			if (listPictureTask.progressDialog != null) {
				listPictureTask.progressDialog.dismiss();
			}
		}
		super.onDestroy();
	}
	/**
	 * Shows a progress dialog, lists the videos off the UI thread, then turns them into adapter
	 * rows on the UI thread.
	 */
	private class ListPictureTask extends AsyncTask<String, Void, List<File>> {
		ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			try{
				progressDialog = ProgressDialog.show(ChatVideoListActivity.this, "", ChatVideoListActivity.this.getString(R.string.load_data_inprocess), true);
			}catch(Exception e){
				Log.e("progressDialog error:","progressDialog error--->",e);
			}
		}

		@Override
		protected List<File> doInBackground(String... arg0) {
			String albumDirectory = arg0[0];
			pictures = listPictures(new File(albumDirectory));
			return pictures;
		}

		// non-empty files with a known video extension, sorted
		private List<File> listPictures(File directory) {
			List<File> pictures = new ArrayList<File>();
			File[] files = directory.listFiles();
			// listFiles returns null when the path is missing or is not a directory; the result is
			// then an empty list and an adapter with no rows.
			if (files != null) {
	            for (File file : files) {
	                // Zero-length files and subdirectories are skipped.
	                if (file.isFile() && file.length() > 0) {
	                    String extName = StringUtils.substringAfterLast(file.getName(), ".");
	                    // The extension check ignores case, so "clip.MP4" matches "mp4".
	                    if(("avi".equalsIgnoreCase(extName)) || 
	                    		("wmv".equalsIgnoreCase(extName)) ||
	                    		("mpeg".equalsIgnoreCase(extName)) || 
	                    		("mp4".equalsIgnoreCase(extName)) ||
	                    		("mov".equalsIgnoreCase(extName)) || 
	                    		("mkv".equalsIgnoreCase(extName)) ||
	                    		("flv".equalsIgnoreCase(extName)) || 
	                    		("f4v".equalsIgnoreCase(extName)) ||
	                    		("m4v".equalsIgnoreCase(extName)) || 
	                    		("rmvb".equalsIgnoreCase(extName)) ||
	                    		("rm".equalsIgnoreCase(extName))  || 
	                    		("3gp".equalsIgnoreCase(extName)) ||
	                    		("ts".equalsIgnoreCase(extName))  || 
	                    		("mts".equalsIgnoreCase(extName)) ||
	                    		("vob".equalsIgnoreCase(extName))){
	                    	
	                    	pictures.add(file);
	                    }
	                }
	            }
	        }
			ComparatorFile cf = new ComparatorFile();
			Collections.sort(pictures,cf);
			return pictures;
		}

		@Override
		protected void onPostExecute(List<File> result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			if(result!=null){
				ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
				for(File file:result){
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Keeps the part after the last separator, e.g. "/sdcard/v/a.mp4" gives
					// "a.mp4"; "fileLength" holds the size text from OtherUtil.getFileSize.
					map.put("fileName",file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(File.separator)+1));
					long filelength = file.length();
					String filesize = OtherUtil.getFileSize(filelength);
					map.put("fileLength",filesize);
					listData.add(map);
				}
				// Once this adapter is set, later onResume calls skip the rescan.
				adapter = new ChatVideoListAdapter(ChatVideoListActivity.this,
						listData);
				listView.setAdapter(adapter);
			}
		}
	}


	// builds a JSON object mapping "0", "1", ... to the selected file paths
	private String getFilePath(Set<String> fileNameSet) {
		int i = 0;
		JSONObject picJson = new JSONObject();
		List<String> mningList ;
		mningList = new ArrayList<String>();
		// Keys follow the HashSet iteration order, e.g. {"0":"/x/a.mp4","1":"/x/b.mp4"}, so the
		// order in which files were picked is not kept.
		for (String path:fileNameSet) {
			File file = new File(path);
			try {
				picJson.put(i + "", file.getPath());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			i++;
			
		}
		return picJson.toString();
		
		
	}
	
	/**
	 * Reads the checkbox and name from the FileInfo tag of the clicked view. It toggles the same
	 * fileNameSet as a list tap but does not check the three-file limit, and when the set empties
	 * it sets the label to cancel.
	 */
	private  View.OnClickListener onCheckChange = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FileInfo fileInfo = (FileInfo) v.getTag();
			CheckBox checkbox = fileInfo.chkbBox;
			TextView fileNameTV = fileInfo.fileName;
			String fileNameStr = fileNameTV.getText().toString();
			if (checkbox.isChecked()) {
				checkbox.setChecked(false);
				fileNameSet.remove(albumDirectory + "/" + fileNameStr);
			} else {
				fileNameSet.add(albumDirectory + "/" + fileNameStr);
				checkbox.setChecked(true);
			}
			if (fileNameSet.size() > 0) {
				send.setText(ChatVideoListActivity.this.getString(R.string.send) + "("+ fileNameSet.size() + ")");
			} else {
				send.setText(R.string.cancel);
				
			}
		}
	};

}
