/*
 * Lists picture albums kept under systemrem/imagedirs on external storage and opens the chosen one
 * in PictureActivity. On the first onResume a ListAlbumTask shows a progress dialog and waits off
 * the UI thread for the image cache thread to finish. It then decodes each entry there into an
 * album folder, counts that folder's pictures, and fills the grid through AlbumAdapter or shows
 * the empty text. The click listener reads albums through the adapter field that the task sets,
 * and onDestroy cancels the task.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlevan.thread.ThreadCacheImage;
import com.zenlevan.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends Activity {
	static final String[] PICTURE_EXT_SET = { };
	private BaseAdapter adapter=null;
	private GridView gridView=null;
	private TextView textView;
	/**
	 * Stays null until the first onResume and so marks that the scan has started, which means
	 * later resumes, such as returning from PictureActivity, do not rescan.
	 */
	private Long computerId=null;
	private ListAlbumTask listAlbumTask=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_picture);
		textView=(TextView)this.findViewById(R.id.NopictureTextView);
    	gridView=(GridView)this.findViewById(R.id.picturegridview);    	
    	this.registerForContextMenu(gridView);
    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Album album=(Album)adapter.getItem(position);
				Intent intent=new Intent(AlbumActivity.this,PictureActivity.class);
				intent.putExtra("albumDirectory", album.directory.getAbsolutePath());
				// Passes on every extra this activity was started with, such as computerId, along
				// with the album path.
				intent.putExtras(AlbumActivity.this.getIntent().getExtras());
				AlbumActivity.this.startActivity(intent);				
			}    		
    	}); 
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(computerId==null){
			computerId=this.getIntent().getLongExtra("computerId", 0);
			REMApplication application=(REMApplication)this.getApplication();
			listAlbumTask=new ListAlbumTask();
			listAlbumTask.execute(String.valueOf(application.getUserId_2()),String.valueOf(computerId));
		}
	}
	@Override
	protected void onDestroy() {
		if(listAlbumTask!=null){
			// Passing true interrupts the worker if it is running; the dialog is closed here
			// because onPostExecute is not called for a cancelled task.
			listAlbumTask.cancel(true);
			if(listAlbumTask.progressDialog!=null&&listAlbumTask.progressDialog.isShowing()){
				listAlbumTask.progressDialog.dismiss();
			}
		}
		super.onDestroy();
	}

	private class ListAlbumTask extends AsyncTask<String,Void,List<Album>> {
		ProgressDialog progressDialog =null;
		
		@Override
		protected void onPreExecute() {
			try{
			progressDialog = ProgressDialog.show(AlbumActivity.this, "", getString(R.string.load_data_inprocess),true);
			}catch(Exception e){
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}		
		}
		
		@Override
		protected List<Album> doInBackground(String... params) {
			// wait until the image cache thread has finished
			while(ThreadCacheImage.run){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			List<Album> albums = new ArrayList<Album>();
			File dir = new File(Environment.getExternalStorageDirectory()+File.separator+"systemrem"+File.separator+"imagedirs");
			
			File[] directories = dir.listFiles();
			if(directories!=null&&directories.length>0)
			{
				for(int i=0;i<directories.length;i++){
					Album album=new Album();
					File f=directories[i];
					String dirname=f.getName();					
					album.showDirImgPath=f.getAbsolutePath();
					// Entry names have the form "<encoded path>dirname=<display name>", and the
					// text after the marker becomes the label.
					album.showName=dirname.split("dirname=")[1];
					
					// the part before "dirname=" is the album path with separators written as "to="
					File ff=new File(dirname.split("dirname=")[0].replaceAll("to=", File.separator));		
					int count = 0;	
					album.directory=ff;
					File[] fs=ff.listFiles();		
					if(fs!=null){
						if(fs.length>0){
							for(int ii=0;ii<fs.length;ii++){
								File f2=fs[ii];
								// Counts only non-empty, visible, readable, writable regular files
								// whose text after the last dot is jpg, jpeg, png, gif or bmp in
								// any case, so "a.JPG" counts but an empty "b.png" does not.
								if (f2.length() > 0 
										&& !f2.isHidden() 
										&& f2.canRead() 
										&& f2.canWrite() 
										&& !f2.isDirectory()) {
									String ext = StringUtils.substringAfterLast(f2.getName(), ".");
									if("JPG".equalsIgnoreCase(ext) 
											|| "JPEG".equalsIgnoreCase(ext) 
											||"PNG".equalsIgnoreCase(ext) 
											||"GIF".equalsIgnoreCase(ext) 
											||"BMP".equalsIgnoreCase(ext)){
										count++;
									}
								}
							}
						}					
					}
					album.fileSize=count;
					albums.add(album);
				}					
				return albums;
			}else
				return albums;		
		}
		
		@Override
        protected void onPostExecute(List<Album> albums) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // An empty list, including the case of a missing imagedirs folder, hides the grid and
            // shows the no-picture text.
            if (albums != null&&albums.size()>0) {
            	adapter = new AlbumAdapter(AlbumActivity.this,albums);
            	gridView.setAdapter(adapter);
	        	gridView.setVisibility(View.VISIBLE);
	            textView.setVisibility(View.GONE);
            }else{
            	gridView.setVisibility(View.GONE);
	            textView.setVisibility(View.VISIBLE);
            }         
        }
	}
	
	public class Album{
		public File directory=null;
		public int fileSize=0;
		public String showName=null;
		public String showDirImgPath=null;
	}


}
