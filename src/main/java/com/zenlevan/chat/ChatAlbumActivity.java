/*
 * Lists the photo albums kept under the systemrem/imagedirs folder on external storage as a grid,
 * with the number of pictures in each. A background task builds the list and fills the grid again
 * on every resume. Tapping an album opens ChatAlbumListActivity for that folder. When that screen
 * returns RESULT_CANCELED with a "data" extra, this screen passes the extra to its own caller and
 * closes. The back key, the title back button and the "com.rem365.closeActivity" broadcast all
 * finish it through back() with RESULT_OK.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.thread.ThreadCacheImage;
import com.zenlevan.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatAlbumActivity extends Activity {
	private TextView backTV;
	private TextView titleTV;
	private BaseAdapter adapter = null;
	private GridView gridView = null;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chat_album_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_left);

		backTV = (TextView) findViewById(R.id.title_back_tv);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(R.string.select_album);
		backTV.setText(R.string.get_back);
		textView = (TextView) findViewById(R.id.chat_NopictureTextView);
		gridView = (GridView) findViewById(R.id.chat_picturegridview);
		registerForContextMenu(gridView);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The folder path decoded from the marker file name goes out as "albumDirectory",
				// and request code 0 is the code that onActivityResult checks for.
				ChatAlbum album = (ChatAlbum) adapter.getItem(position);

				Intent intent = new Intent(ChatAlbumActivity.this,
						ChatAlbumListActivity.class);

				intent.putExtra("albumDirectory", album.directory
						.getAbsolutePath());

				startActivityForResult(intent, 0);
			}
		});
		// The receiver is registered here and unregistered in onDestroy, so each creation is
		// paired with one removal.
		IntentFilter f = new IntentFilter();
		f.addAction("com.rem365.closeActivity");
		registerReceiver(closeReceiver, f);
	}

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			back();
		}

	};

	public void back(View view) {
		back();
	}

	/**
	 * The result intent carries no "data" extra, so the caller can tell a plain back apart from a
	 * sent selection.
	 */
	private void back() {
		Intent data = new Intent();
		this.setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// back() sets RESULT_OK and calls finish() before the key reaches the superclass, so the
		// caller sees that result and not the default cancel.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The scan runs on every resume, so returning from the picture list rebuilds the grid with
		// fresh counts.
		new ListAlbumTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The picture list sends its selection with RESULT_CANCELED, and this forwards the JSON
		// string unchanged with the same code. RESULT_OK from the list (back or close broadcast)
		// leaves this screen open.
		if (requestCode == 0) {
			String s = data.getStringExtra("data");

			Intent intent = new Intent();

			if (resultCode == RESULT_CANCELED) {

				intent.putExtra("data", s);
				this.setResult(RESULT_CANCELED, intent);
				finish();
			}
		}
	}

	@SuppressWarnings("unused")
	private class ListAlbumTask extends
			AsyncTask<String, Void, List<ChatAlbum>> {
		ProgressDialog progressDialog = null;

		protected List<ChatAlbum> doInBackground(String... params) {
			// The scan is held back while ThreadCacheImage.run is true, checking every 200 ms.
			while (ThreadCacheImage.run) {
				try {
					Thread.sleep(200);

				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
			List<ChatAlbum> albums = new ArrayList<ChatAlbum>();

			File file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "systemrem" + File.separator
					+ "imagedirs");
			
			// A missing or unreadable folder gives null, and that falls through to the empty list.
			File[] childFiles = file.listFiles();
			if (childFiles != null && childFiles.length > 0) {

				for (int i = 0; i < childFiles.length; i++) {
					ChatAlbum album = new ChatAlbum();
					File f = childFiles[i];
					// 读取所有子文件夹名称
					String fileName = f.getName();
					album.showDirImgPath = f.getAbsolutePath();

					// Each name holds a path and a label around "dirname=". For
					// "to=sdcardto=DCIMdirname=Camera" the label is "Camera" and the folder is
					// "/sdcard/DCIM", because each "to=" becomes a separator.
					album.showName = fileName.split("dirname=")[1];
					File ff = new File(fileName.split("dirname=")[0].replaceAll(
							"to=", File.separator));
					album.directory = ff;
					int count = 0;
					File[] fs2 = ff.listFiles();
					if(null!=fs2&&fs2.length>0)
					{
						for(int ii=0;ii<fs2.length;ii++)
						{
							File ff2 = fs2[ii];
							// Uses the same test as the picture list (non-empty, visible,
							// readable, writable file with an image extension in any case), so the
							// count matches the pictures that screen will show.
							if (ff2.length() > 0 && !ff2.isHidden()
									&& ff2.canRead() && ff2.canWrite()
									&& !ff2.isDirectory()) {
								String extName = StringUtils.substringAfterLast(
										ff2.getName(), ".");
								
								if ("JPG".equalsIgnoreCase(extName)
										|| "JPEG".equalsIgnoreCase(extName)
										|| "PNG".equalsIgnoreCase(extName)
										|| "GIF".equalsIgnoreCase(extName)
										|| "BMP".equalsIgnoreCase(extName)) {
									++count;
								}
							}
						}
					}
					album.fileSize = count;
					albums.add(album);
				}
				return albums;
			}else{
				return albums;
			}

		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = ProgressDialog.show(ChatAlbumActivity.this, "",
						ChatAlbumActivity.this.getString(R.string.load_data_inprocess),
						true);
			} catch (Exception e) {
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}

		}

		@Override
		protected void onPostExecute(List<ChatAlbum> albums) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// An empty result hides the grid and shows the no-picture text instead.
			if(albums == null || albums.size()<=0){
				gridView.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
			}else{
				adapter = new ChatAlbumAdapter(ChatAlbumActivity.this, albums);
				gridView.setAdapter(adapter);
				gridView.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
			}
			
			

		}

	}

	
	/**
	 * directory is the decoded album folder. showDirImgPath is the path of the marker file itself,
	 * and fileSize is a count of pictures, not bytes.
	 */
	public class ChatAlbum {
		public File directory = null;
		public int fileSize = 0;
		public String showName = null;
		public String showDirImgPath = null;
	}

}
