/*
 * Lets the user browse the file system from the root and pick a file, returning its path to the
 * caller as the "filePath" extra with RESULT_OK. The WorkFile task reads each directory in the
 * background, stores directories and then non-empty readable files in the shared files list, and
 * fills an OtherFile_listAdapter with one row per entry. Tapping a directory loads it and records
 * it in upFile, the back key climbs one level per press, and a long press on a file asks for
 * confirmation before returning. A wake lock and a Wi-Fi lock are held between onResume and
 * onPause.
 */
package com.zenlevan.sybedor;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlevan.android.OtherFile_listAdapter;
import com.zenlevan.android.R;
import com.zenlevan.tools.ComparatorFile;
import com.zenlevan.tools.OtherUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class KPFileList extends ListActivity implements OnItemLongClickListener {

	private WakeLock mWakeLock;
	private WifiLock mWifiLock = null;
	/**
	 * Path of the directory currently shown; it stays null until the first directory tap, which is
	 * how onResume knows to load the root.
	 */
	private String upFile = null;
	/**
	 * The entry last clicked or long-pressed, read later by the confirm dialog's button.
	 */
	private File file;
	/**
	 * Filled by listAlbums in the same order as the rows built in onPostExecute, so click
	 * positions index directly into it.
	 */
	public List<File> files = new ArrayList<File>();

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// Returning true consumes the long press so onListItemClick does not also fire;
		// directories are ignored here.
		if (files.size() > 0) {
			file = files.get(position);
			if (file.isFile()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setMessage(
								"您确认上传"
										+ file.getAbsolutePath().substring(
												file.getAbsolutePath()
														.lastIndexOf(
																File.separator) + 1)
										+ "吗?").setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent2 = new Intent();
								intent2.putExtra("filePath", file.getPath());
								setResult(RESULT_OK, intent2);
								// setResult must precede finish for the caller to receive
								// RESULT_OK and the path.
								finish();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the locks taken in onResume, so both are held only while the activity is in the
		// foreground.
		mWakeLock.release();
		mWifiLock.release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_other_list);

		PowerManager powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// The wake lock and the Wi-Fi lock are only created here; they are acquired later, in
		// onResume.
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"My Tag");

		WifiManager manager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		mWifiLock = manager.createWifiLock("wifiLockTag");

		Button button = (Button) this.findViewById(R.id.collbackButton_list);
		// Hides the whole container of the back button, not just the button.
		View pv = (View) button.getParent();
		pv.setVisibility(View.GONE);

		getListView().setOnItemLongClickListener(this);
	}

	public String getRootPath() {
		return File.separator;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
		mWifiLock.acquire();
		String rootpath = getRootPath();
		if (rootpath == null) {
			Toast.makeText(KPFileList.this, R.string.notfoundsd,
					Toast.LENGTH_LONG).show();
		} else {
			// Only the first resume loads the root; after navigation upFile is set and the current
			// listing is kept as it is.
			if (upFile == null) {
				WorkFile wf = new WorkFile();
				wf.execute(rootpath);
			}
		}

	}

	class WorkFile extends AsyncTask<String, Void, List<File>> {
		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			// 显示进度条
			try {
				progressDialog = ProgressDialog.show(KPFileList.this, "",
						getString(R.string.load_data_inprocess), true);
			} catch (Exception e) {
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}
		}

		@Override
		protected List<File> doInBackground(String... f) {
			// Runs off the UI thread; listAlbums also reassigns the files field itself before
			// filling it.
			files = listAlbums(f[0]);
			return files;
		}

		@Override
		protected void onPostExecute(List<File> files) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// The adapter is attached before its data is set; rows appear when data is assigned
			// and notifyDataSetChanged is called below.
			setListAdapter(null);
			OtherFile_listAdapter ad = new OtherFile_listAdapter(
					KPFileList.this);

			ad.notifyDataSetChanged();
			setListAdapter(ad);

			java.util.ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

			if (files != null) {
				for (File file : files) {
					HashMap<String, Object> ex = new HashMap<String, Object>();
					if (file.isDirectory()) {
						ex.put("image", R.drawable.filedirectory);
						ex.put("fileName", file.getAbsolutePath().substring(
								file.getAbsolutePath().lastIndexOf(
										File.separator) + 1));
						ex.put("fileLength", "     ");
						data.add(ex);
					} else if (file.isFile() && file.length() > 0) {
						// The extension is the text after the last dot of the full path; with no
						// dot, lastIndexOf yields -1 and the whole path becomes the extension,
						// which falls through to the generic file icon.
						String ext = file.getAbsolutePath().substring(
								file.getAbsolutePath().lastIndexOf(".") + 1);
						ex.put("image", getDrawableByExt(ext));
						ex.put("fileName", file.getAbsolutePath().substring(
								file.getAbsolutePath().lastIndexOf(
										File.separator) + 1));
						long filelength = file.length();
						String filesize = OtherUtil.getFileSize(filelength);
						ex.put("fileLength", filesize);
						data.add(ex);
					}
				}
				ad.data = data;
				ad.notifyDataSetChanged();
			}

		}

		private int getDrawableByExt(String ext) {
			// Case-insensitive lookup with R.drawable.file as the default for unlisted extensions;
			// apk and wma/mp3 use drawables from com.zenlevan.android.R.
			int id = R.drawable.file;

			if ("apk".equalsIgnoreCase(ext)) {
				id = com.zenlevan.android.R.drawable.message_left_button_normal;
			} else if ("wma".equalsIgnoreCase(ext)
					|| "mp3".equalsIgnoreCase(ext)) {
				id = com.zenlevan.android.R.drawable.message_left_button_pressed;
			} else if ("xls".equalsIgnoreCase(ext)) {
				id = R.drawable.excel;
			} else if ("exe".equalsIgnoreCase(ext)) {
				id = R.drawable.exe;
			} else if ("htm".equalsIgnoreCase(ext)
					|| "html".equalsIgnoreCase(ext)) {
				id = R.drawable.html;
			} else if ("jpg".equalsIgnoreCase(ext)
					|| "jpeg".equalsIgnoreCase(ext)
					|| "png".equalsIgnoreCase(ext)
					|| "gif".equalsIgnoreCase(ext)
					|| "bmp".equalsIgnoreCase(ext)) {
				id = R.drawable.image;
			} else if ("msi".equalsIgnoreCase(ext)) {
				id = R.drawable.msi;
			} else if ("pdf".equalsIgnoreCase(ext)) {
				id = R.drawable.pdf;
			} else if ("ppt".equalsIgnoreCase(ext)) {
				id = R.drawable.ppt;
			} else if ("txt".equalsIgnoreCase(ext)) {
				id = R.drawable.txt;
			} else if ("avi".equalsIgnoreCase(ext)
					|| "rm".equalsIgnoreCase(ext)) {
				id = R.drawable.video;
			} else if ("doc".equalsIgnoreCase(ext)) {
				id = R.drawable.word;
			} else if ("zip".equalsIgnoreCase(ext)) {
				id = R.drawable.zip;
			}
			return id;
		}

		private List<File> listAlbums(String path) {
			files = new ArrayList<File>();
			// 创建一个List集合，元素是File
			List<File> onlyFileList = new ArrayList<File>();
			File f = new File(path);
			File[] list = f.listFiles();
			// listFiles returns null for a non-directory or on an I/O error, which yields an empty
			// listing rather than an exception.
			if (list != null && list.length > 0) {
				for (int i = 0; i < list.length; i++) {
					if (!list[i].isHidden()) {
						if (list[i].isDirectory()) {
							files.add(list[i]);
						} else {
							// Hidden entries, empty files and unreadable files are skipped;
							// directories are kept without a readability check.
							if (list[i].length() > 0 && list[i].isFile()
									&& list[i].canRead()) {
								onlyFileList.add(list[i]);

							}
						}
					}
				}
			}
			// Directories and files are sorted separately with ComparatorFile and then
			// concatenated, so all directories come first.
			ComparatorFile cf = new ComparatorFile();
			Collections.sort(files, cf);
			Collections.sort(onlyFileList, cf);
			files.addAll(onlyFileList);

			return files;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (files.size() > 0) {
			file = files.get(position);
			// Only directories react to a tap; files are chosen with a long press.
			if (file.isDirectory()) {
				String filepath = file.getAbsolutePath();
				upFile = filepath;
				WorkFile wf = new WorkFile();
				wf.execute(filepath);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back climbs to the parent directory, e.g. /sdcard/DCIM to /sdcard, then /sdcard to /
			// because its only separator is at index 0; at the root, or before any navigation, it
			// finishes the activity.
			if (upFile != null && !getRootPath().equals(upFile)) {
				if (upFile.lastIndexOf(File.separator) > 0) {
					upFile = upFile.substring(0,
							upFile.lastIndexOf(File.separator));
					WorkFile wf = new WorkFile();
					wf.execute(upFile);
				} else {
					upFile = File.separator;
					WorkFile wf = new WorkFile();
					wf.execute(upFile);
				}
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clears the menu first so inflating skydrive_file_explorer does not append duplicate
		// entries.
		menu.clear();
		this.getMenuInflater()
				.inflate(R.layout.skydrive_file_explorer, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// menu_exit is the only handled item; showExit asks for confirmation before finishing.
		case R.id.menu_exit:
			showExit();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showExit() {

		AlertDialog.Builder builder = new AlertDialog.Builder(KPFileList.this);
		builder.setTitle("退出").setMessage("确认要退出?")
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						KPFileList.this.finish();
					}
				})
				.setNegativeButton("取消", new OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
}
