/*
 * Finds the folders on external storage that directly hold music files and opens the chosen one in
 * MusicActivity_List. On the first onResume a ListAlbumTask shows a progress dialog and walks the
 * storage tree recursively off the UI thread, building one Album per folder from its matching
 * files. It then fills the grid through Album_musicAdapter or shows the empty text. The task's
 * bool flag, set during the walk, also decides which view is shown.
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

public class AlbumActivity_music extends Activity {
	static final String[] PICTURE_EXT_SET = { };
	private BaseAdapter adapter=null;
	private GridView gridView=null;
	private TextView textView;
	private Long computerId=null;
	private ListAlbumTask listAlbumTask=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_music);
		textView=(TextView)this.findViewById(R.id.NomusicTextView);
    	gridView=(GridView)this.findViewById(R.id.musicgridview);    	
    	this.registerForContextMenu(gridView);
    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Album album=(Album)adapter.getItem(position);
				Intent intent=new Intent(AlbumActivity_music.this,MusicActivity_List.class);
				intent.putExtra("albumDirectory", album.directory.getAbsolutePath());
				// Passes on all extras this activity received, such as computerId, together with
				// the chosen folder path.
				intent.putExtras(AlbumActivity_music.this.getIntent().getExtras());
				AlbumActivity_music.this.startActivity(intent);				
			}    		
    	}); 
	}
	@Override
	protected void onResume() {
		super.onResume();
		// computerId is null only before the first resume, so the storage walk runs once per
		// activity instance.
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
			progressDialog = ProgressDialog.show(AlbumActivity_music.this, "", getString(R.string.load_data_inprocess),true);
			}catch(Exception e){
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}		
		}
		
		@Override
		protected List<Album> doInBackground(String... params) {
			List<Album> albums=listAlbums(Environment.getExternalStorageDirectory());
			return albums;		
		}
		// recursively collects every directory that directly contains music files
		private List<Album> listAlbums(File dir){
			// Albums from subfolders are added before the folder's own album, so deeper folders
			// come first: /sdcard holding a.mp3 and Music/b.wav gives [Music, /sdcard]. Hidden
			// entries and empty files are skipped, and a folder whose listFiles is null yields an
			// empty list.
			List<Album> albums = new ArrayList<Album>();
			File[] files = dir.listFiles();
			if(files!=null){
				List<File>  musicFiles = new ArrayList<File>();
				for(File f: files){
					if(!f.isHidden()){
						if(f.isFile()&&f.length()>0){
							// The text after the last dot is compared ignoring case, so "song.MP3"
							// qualifies; a .midi file matches but a .mid file does not.
							String ext=StringUtils.substringAfterLast(f.getName(), ".");
							
							 if("MP3".equalsIgnoreCase(ext) 
										|| "WAV".equalsIgnoreCase(ext) 
										||"MIDI".equalsIgnoreCase(ext) 
										||"WMA".equalsIgnoreCase(ext) 
										||"vqf".equalsIgnoreCase(ext)){
								 musicFiles.add(f);
								 // bool belongs to the task, not to one call, so it stays true
								 // once any music file anywhere in the tree has matched.
								 bool=true;
							 }
						}else if(f.isDirectory()){
							List<Album> subalbums=listAlbums(f);
							albums.addAll(subalbums);
						}					
					}				
				}
				if(musicFiles.size()>0){
					 Album album=new Album(dir, musicFiles);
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
            // The grid appears only for a non-empty result after at least one match; otherwise the
            // no-music text replaces it.
            if (result != null&& result.size()>0&&bool) {
            	adapter = new Album_musicAdapter(AlbumActivity_music.this,result);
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
