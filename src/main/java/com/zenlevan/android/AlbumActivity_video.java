/*
 * Finds the folders on external storage that directly hold video files and opens the chosen one in
 * VideoActivity_List. On the first onResume a ListAlbumTask shows a progress dialog, then
 * recursively scans the storage tree on a worker thread and groups matching files into one Album
 * per containing folder. Back on the UI thread it fills the grid through Album_videoAdapter or
 * shows the empty text. onDestroy cancels a running task and closes its dialog if it is still
 * showing.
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

import com.zenlevan.tools.Album;
import com.zenlevan.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity_video extends Activity {
	static final String[] PICTURE_EXT_SET = { };
	private BaseAdapter adapter=null;
	private GridView gridView=null;
	private TextView textView;
	private Long computerId=null;
	private ListAlbumTask listAlbumTask=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_video);
		textView=(TextView)this.findViewById(R.id.NovideoTextView);
    	gridView=(GridView)this.findViewById(R.id.videogridview);    	
    	this.registerForContextMenu(gridView);
    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Album album=(Album)adapter.getItem(position);
				Intent intent=new Intent(AlbumActivity_video.this,VideoActivity_List.class);
				intent.putExtra("albumDirectory", album.directory.getAbsolutePath());
				// Adds every extra this activity was launched with, such as computerId, to the
				// intent that carries the folder path.
				intent.putExtras(AlbumActivity_video.this.getIntent().getExtras());
				AlbumActivity_video.this.startActivity(intent);				
			}    		
    	}); 
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Because computerId is set here and never cleared, only the first resume of this instance
		// starts a scan.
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
			listAlbumTask.cancel(true);
			if(listAlbumTask.progressDialog!=null&&listAlbumTask.progressDialog.isShowing()){
				listAlbumTask.progressDialog.dismiss();
			}
		}
		super.onDestroy();
	}

	private class ListAlbumTask extends AsyncTask<String,Void,List<Album>> {
		ProgressDialog progressDialog =null;
		boolean bool=false;
		@Override
		protected void onPreExecute() {
			try{
			progressDialog = ProgressDialog.show(AlbumActivity_video.this, "", getString(R.string.load_data_inprocess),true);
			}catch(Exception e){
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}		
		}
		
		@Override
		protected List<Album> doInBackground(String... params) {
			List<Album> albums=listAlbums(Environment.getExternalStorageDirectory());
			return albums;		
		}
		// recursively collects every directory that directly contains video files
		private List<Album> listAlbums(File dir){
			// Subfolder albums are collected as the loop reaches them and the folder's own album
			// is appended last, so /sdcard with a.mp4 and Movies/b.avi gives [Movies, /sdcard].
			// Hidden entries and empty files are skipped; a folder whose listFiles is null returns
			// an empty list.
			List<Album> albums = new ArrayList<Album>();
			File[] files = dir.listFiles();
			if(files!=null){
				List<File>  vodies = new ArrayList<File>();
				for(File f: files){
					if(!f.isHidden()){
						if(f.isFile()&&f.length()>0){
							// Fifteen extensions are accepted, compared ignoring case, so
							// "clip.MP4" and "a.3gp" qualify while "a.mpg" does not, since only
							// mpeg is listed.
							String ext=StringUtils.substringAfterLast(f.getName(), ".");
							 if("avi".equalsIgnoreCase(ext) 
										|| "wmv".equalsIgnoreCase(ext) 
										||"mpeg".equalsIgnoreCase(ext) 
										||"mp4".equalsIgnoreCase(ext)
										||"mov".equalsIgnoreCase(ext)
										||"mkv".equalsIgnoreCase(ext)
										||"flv".equalsIgnoreCase(ext)
										||"f4v".equalsIgnoreCase(ext)
										||"m4v".equalsIgnoreCase(ext)
										||"rmvb".equalsIgnoreCase(ext)
										||"rm".equalsIgnoreCase(ext)
										||"3gp".equalsIgnoreCase(ext)
										||"ts".equalsIgnoreCase(ext)
										||"mts".equalsIgnoreCase(ext)
										||"vob".equalsIgnoreCase(ext)){
								 vodies.add(f);
								 // bool is shared by every recursive call in the task, so any
								 // single match anywhere sets it for the whole scan.
								 bool=true;
							 }
						}else if(f.isDirectory()){
							List<Album> subalbums=listAlbums(f);
							albums.addAll(subalbums);
						}					
					}				
				}
				if(vodies.size()>0){
					 Album album=new Album(dir, vodies);
					 albums.add(album);
				}
			}
			return albums;
		}
		@Override
        protected void onPostExecute(List<Album> result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The grid is shown when the result is non-null and bool is set, meaning at least one
            // video file was found; otherwise the no-video text is shown.
            if (result != null&& result.size()>=0&&bool) {
            	adapter = new Album_videoAdapter(AlbumActivity_video.this,result);
            	gridView.setAdapter(adapter);
	        	gridView.setVisibility(View.VISIBLE);
	            textView.setVisibility(View.GONE);
            }else{
            	gridView.setVisibility(View.GONE);
	            textView.setVisibility(View.VISIBLE);
            }         
        }
	}


}
