/*
 * Shows the pictures in one album folder as a grid and lets the user mark up to three of them to
 * send. The folder comes from the "albumDirectory" extra. ListPictureTask filters the folder's
 * image files off the main thread and hands them to ChatAlbumListAdapter. Taps toggle files in
 * checkedSet, and the title button shows and counts the picks. Sending returns the chosen paths as
 * a JSON string in "data" with RESULT_CANCELED. Back and the close broadcast return RESULT_OK with
 * no data.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.android.R;
import com.zenlevan.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAlbumListActivity extends Activity {
	private TextView backTV;
	private TextView titleTV;
	private TextView send;
	private BaseAdapter adapter = null;
	private ListPictureTask listPictureTask = null;
	private GridView gridView = null;
	private String albumDirectory = null;
	/**
	 * The click listener edits this set and the send button reads it. The set holds File objects,
	 * so the same picture cannot be counted twice.
	 */
	private Set<File> checkedSet = new HashSet<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chat_album_list_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_right_text);

		initView();

		send.setText(R.string.send);
		// The send button stays hidden until at least one picture is marked.
		send.setVisibility(View.GONE);
		backTV.setText(R.string.album);

		registerForContextMenu(gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				ImageView itemChecked = (ImageView) v
						.findViewById(R.id.itemChecked);
				ImageView itemCheckedBg = (ImageView) v
						.findViewById(R.id.itemCheckedBg);

				File file = (File) adapter.getItem(position);
				// A tap on a marked picture always unmarks it. A new mark is refused with a toast
				// once three are held.
				if (checkedSet.contains(file)) {
					checkedSet.remove(file);

					itemChecked.setVisibility(View.GONE);
					itemCheckedBg.setVisibility(View.GONE);
				} else {
					//将发送图片张数控制在3张内
					if(checkedSet.size()<3){
						send.setVisibility(View.VISIBLE);
						checkedSet.add(file);
						itemChecked.setVisibility(View.VISIBLE);
						itemCheckedBg.setVisibility(View.VISIBLE);
					}else{
						Toast.makeText(ChatAlbumListActivity.this.getApplicationContext(), ChatAlbumListActivity.this.getString(R.string.send_pic_limit), Toast.LENGTH_SHORT).show();
					}
				}
				// With two marks the label reads the send string followed by "(2)". At zero the
				// button hides again and its plain label is restored.
				if (checkedSet.size() > 0) {
					send.setText(new StringBuilder().append(getString(R.string.send)).append("(")
							.append(checkedSet.size()).append(")").toString());
				} else {
					send.setVisibility(View.GONE);
					send.setText(R.string.send);
				}
			}
		});

		// The album screen treats RESULT_CANCELED carrying "data" as a finished selection and
		// forwards it.
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent data = new Intent();
				data.putExtra("data", getFilePath(checkedSet));
				ChatAlbumListActivity.this.setResult(RESULT_CANCELED, data);
				finish();
			}
		});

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

	@Override
	protected void onDestroy() {
		// The task is cancelled and its dialog dismissed before the window goes away, so a late
		// onPostExecute does not touch a closed screen.
		if (listPictureTask != null) {
			listPictureTask.cancel(true);
			if (listPictureTask.progressDialog != null) {
				listPictureTask.progressDialog.dismiss();
			}
		}
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	private void back() {
		Intent data = new Intent();
		this.setResult(Activity.RESULT_OK, data);
		finish();
	}

	public void back(View view) {
		back();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		backTV = (TextView) findViewById(R.id.title_back_tv);
		titleTV = (TextView) findViewById(R.id.title_tv);
		send = (TextView) findViewById(R.id.title_ok_btn);
		gridView = (GridView) findViewById(R.id.chat_picture_gridview);
	}

	@Override
	protected void onResume() {
		super.onResume();

		albumDirectory = getIntent().getStringExtra("albumDirectory");
		// The title is the text after the last "/", so "/sdcard/DCIM" shows "DCIM".
		String title = albumDirectory.substring(albumDirectory.lastIndexOf("/") + 1);

		titleTV.setText(title);
		// Runs until the grid has been loaded once, so the shown checks keep matching checkedSet.
		if (adapter == null) {
			listPictureTask = new ListPictureTask();
			listPictureTask.execute(new String[] { albumDirectory });
		}
	}

	@SuppressWarnings("unused")
	private class ListPictureTask extends AsyncTask<String, Void, List<File>> {
		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = ProgressDialog.show(ChatAlbumListActivity.this, "",
						ChatAlbumListActivity.this.getString(R.string.load_data_inprocess),
						true);
			} catch (Exception e) {
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}

		}

		@Override
		protected List<File> doInBackground(String... params) {
			String albumDirectory = params[0];

			return listPictures(new File(albumDirectory));
		}

		/**
		 * Keeps non-empty, visible, readable and writable plain files whose text after the last
		 * dot is JPG, JPEG, PNG, GIF or BMP in any case. For example, "a.Png" is kept and
		 * "notes.txt" is not.
		 */
		private List<File> listPictures(File file) {
			List<File> pictures = new ArrayList<File>();

			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.length() > 0 && f.isFile() && !f.isHidden()
							&& f.canRead() && f.canWrite()) {
						String extName = StringUtils.substringAfterLast(
								f.getName(), ".");

						if ("JPG".equalsIgnoreCase(extName)
								|| "JPEG".equalsIgnoreCase(extName)
								|| "PNG".equalsIgnoreCase(extName)
								|| "GIF".equalsIgnoreCase(extName)
								|| "BMP".equalsIgnoreCase(extName)) {
							pictures.add(f);
						}
					}
				}
			}
			return pictures;
		}

		@Override
		protected void onPostExecute(List<File> pictures) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (pictures != null) {
				// The screen metrics go to the adapter, which uses scaledDensity to size
				// thumbnails.
				Display display = getWindowManager().getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);

				adapter = new ChatAlbumListAdapter(ChatAlbumListActivity.this,
						pictures, metrics);

				gridView.setAdapter(adapter);
			}
		}
	}

	/**
	 * Keys are "0", "1", … in the set's iteration order, not in tap order. Two picks give, for
	 * example, {"0":"/sdcard/DCIM/a.jpg","1":"/sdcard/DCIM/b.png"}.
	 */
	private String getFilePath(Set<File> set) {
		JSONObject json = new JSONObject();

		Iterator<File> iterator = set.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			File file = iterator.next();
			try {
				json.put(String.valueOf(i++), file.getPath());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json.toString();
	}
}
