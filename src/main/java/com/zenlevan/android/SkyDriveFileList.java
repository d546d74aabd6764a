/*
 * Lets the user browse the device file system from "/" and pick a file, which is returned to the
 * caller as the activity result. Each directory is listed by the WorkFile AsyncTask. It rebuilds
 * the shared files list with directories first, then files, and binds one row per entry in the
 * same order, so a row position indexes files directly. upFile holds the current directory: a tap
 * moves it down, Back moves it up, and onResume lists the root only while it is still null. A dim
 * screen wake lock and a Wi-Fi lock are acquired in onResume and released in onPause.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlevan.tools.ComparatorFile;
import com.zenlevan.tools.OtherUtil;
import com.zenlevan.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SkyDriveFileList extends ListActivity implements
		AdapterView.OnItemLongClickListener {
	/**
	 * The last entry picked by tap or long press; the confirm button of the upload dialog reads it
	 * later, when it is clicked.
	 */
	private File file;
	private PowerManager.WakeLock mWakeLock;
	private WifiManager.WifiLock mWifiLock = null;
	/**
	 * Absolute path of the directory being shown; stays null until the user opens a directory.
	 */
	private String upFile = null;
	/**
	 * Replaced by each WorkFile run; its order matches the list rows, so handlers can use the row
	 * position as an index.
	 */
	public List<File> files = new ArrayList<File>();

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// Directories are ignored, but returning true still consumes the long press so it does not
		// also count as a click.
		if (files.size() > 0) {
			file = files.get(position);
			if (file.isFile()) {
				// 弹出警告框，选择是否要上传
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setMessage(
								"您确认上传"
										+ file.getAbsolutePath()
												.substring(
														file
																.getAbsolutePath()
																.lastIndexOf(
																		File.separator) + 1)
										+ "吗?").setTitle("提示");
				// Confirming returns the chosen path under "filePath" with RESULT_OK and closes
				// the browser.
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// filePath:指定路径
						intent.putExtra("filePath", file.getPath());
						setResult(Activity.RESULT_OK, intent);
						finish();
						dialog.dismiss();
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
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
		mWakeLock.release();
		mWifiLock.release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_other_list);
		// The dim wake lock keeps the screen on and the Wi-Fi lock keeps the radio awake while the
		// list is visible.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"My Tag");
		// 获取WifiManager
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// 创建一个WifiLock
		mWifiLock = wm.createWifiLock("wifiLockTag");

		Button collbackButton = (Button) this
				.findViewById(R.id.collbackButton_list);
		((View)collbackButton.getParent()).setVisibility(View.GONE);
		getListView().setOnItemLongClickListener(this);

	}
	/**
	 * Always "/" here, so browsing starts at the file system root.
	 */
	public String getRootPath(){
		return File.separator;
	}
	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
		mWifiLock.acquire();

		String rootPath = getRootPath();
		if (rootPath == null) {
			Toast.makeText(SkyDriveFileList.this, R.string.notfoundsd,
					Toast.LENGTH_LONG).show();
			return;
		}
		// Lists the root only on the first resume; after the user has entered a directory, coming
		// back keeps the current listing.
		if (upFile == null) {
			WorkFile workFile = new WorkFile();
			workFile.execute(rootPath);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v,
			int position, long id) {
		if (files.size() > 0) {
			file = files.get(position);
			if (file.isDirectory()) {
				// upFile is set before the task starts, so Back works from the new directory even
				// while it is still loading.
				String upPath = file.getAbsolutePath();
				upFile = upPath;
				WorkFile workFile = new WorkFile();
				workFile.execute(upPath);

			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: "/sdcard/DCIM" has its last separator at index 7, so Back lists "/sdcard";
			// for "/sdcard" the index is 0, so the else branch goes to "/". At the root, or before
			// any directory was opened, Back finishes the activity.
			if (upFile != null && !getRootPath().equals(upFile)) {
				// 判断是否返回根目录
				if (upFile.lastIndexOf(File.separator) > 0) {
					upFile = upFile.substring(0,
							upFile.lastIndexOf(File.separator));

					WorkFile workFile = new WorkFile();
					workFile.execute(upFile);
				} else {
					upFile = File.separator;
					WorkFile workFile = new WorkFile();
					workFile.execute(upFile);
				}
				// 已返回上级目录，不再交给系统处理返回键
				return true;
			} else {
				finish();
			}
		}
		// Reached after finish() or for other keys; only the directory-up case returns early.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps repeated calls from adding the same items twice.
		menu.clear();
		getMenuInflater().inflate(R.layout.skydrive_file_explorer, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_exit:
			showExit();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("退出").setMessage("确认要退出?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Shows a progress dialog, builds the sorted listing off the UI thread, then binds it to a new
	 * adapter on the UI thread.
	 */
	class WorkFile extends AsyncTask<String, Void, List<File>> {
		ProgressDialog progressDialog = null;

		protected void onPreExecute() {
			try {
				progressDialog = ProgressDialog
						.show(SkyDriveFileList.this, "", getString(R.string.load_data_inprocess),
								true);
			} catch (Exception e) {
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}
		}

		@Override
		protected List<File> doInBackground(String... params) {
			// Writes the shared field from the background thread; the handlers read it again once
			// the new rows are bound.
			files = listAlbums(params[0]);
			return files;
		}

		/**
		 * Skips hidden entries. It keeps every directory, but only regular, readable files with a
		 * non-zero length. An unreadable path or a non-directory makes listFiles return null,
		 * which gives an empty list. Both groups are sorted with ComparatorFile and the files are
		 * added after the directories.
		 */
		private List<File> listAlbums(String params) {
			files = new ArrayList<File>();
			ArrayList<File> onlyFileList = new ArrayList<File>();
			File sdcardFile = new File(params);
			File[] file = sdcardFile.listFiles();
			if (file != null && file.length > 0) {
				for (int i = 0; i < file.length; i++) {
					if (!file[i].isHidden()) {
						if (file[i].isDirectory()) {
							files.add(file[i]);
						} else {
							if (file[i].length() > 0) {
								if (file[i].isFile() && file[i].canRead()) {
									onlyFileList.add(file[i]);
								}
							}
						}
					}
				}
			}
			ComparatorFile cf = new ComparatorFile();
			Collections.sort(files, cf);
			Collections.sort(onlyFileList, cf);
			files.addAll(onlyFileList);
			return files;
		}

		/**
		 * The zero-length check repeats the filter in listAlbums, so row i still matches
		 * files.get(i). Directory rows get a blank size so the columns line up.
		 */
		protected void onPostExecute(List<File> files) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// A new adapter replaces the old one and is filled afterwards; if files is null it
			// stays empty.
			setListAdapter(null);
			OtherFile_listAdapter adapter = new OtherFile_listAdapter(
					SkyDriveFileList.this);
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			if (files != null) {
				for (File file : files) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					if (file.isDirectory()) {
						map.put("image", R.drawable.filedirectory);
						map.put(
								"fileName",
								file.getAbsolutePath().substring(
										file.getAbsolutePath()
												.lastIndexOf(File.separator) + 1));
						map.put("fileLength", "     ");
						data.add(map);

					} else {
						if (file.isFile()) {
							if (file.length() > 0) {
								map.put("image",
										Tools.getFileDrawable(file.getName()));
								map.put(
										"fileName",
										file.getAbsolutePath().substring(
												file.getAbsolutePath()
														.lastIndexOf(
																File.separator) + 1));
								long filelength = file.length();
								String filesize = OtherUtil
										.getFileSize(filelength);
								map.put("fileLength", filesize);
								data.add(map);
							}
						}

					}
				}

				// The rows are set on the adapter that is already attached, so a second notify is
				// needed to draw them.
				adapter.data = data;
				adapter.notifyDataSetChanged();
			}

		}
	}
}
