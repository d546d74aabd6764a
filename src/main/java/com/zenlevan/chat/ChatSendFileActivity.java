/*
 * Lets the user browse external storage one directory at a time and pick a single file, which is
 * returned to the caller as JSON text. fileList loads a directory's rows on a background task and
 * installs a fresh ChatSendFileAdapter. onListItemClick either descends into a directory or
 * finishes with the chosen file. back() climbs through fileParent. The cancel button and the close
 * broadcast finish with RESULT_OK and no data. Both broadcast receivers are registered in onResume
 * and removed in onPause.
 */
package com.zenlevan.chat;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.tools.FileOperator;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击附件发送文件 选择需要发送的文件
 * 
 */
public class ChatSendFileActivity extends ListActivity {
	private TextView filePath;
	private ListView listv;
	private File file;
	private File fileParent;
	private boolean firstSort = true;
	/**
	 * fsd, fsf and firstSort are only passed through to FileOperator.fileList, and nothing here
	 * changes them from 0, 0 and true.
	 */
	private int fsd, fsf;
	/**
	 * Replaced on every load by FileOperator.fileList; its indexes match the adapter rows, so a
	 * clicked list position indexes it directly.
	 */
	private List<File> fileList;
	private boolean isFlag;
	private ChatSendFileAdapter adapter;
	/**
	 * The last clicked row. It is restored as the selection only when isFlag is true, and only
	 * back() sets isFlag, so the old scroll spot returns after climbing but not after descending.
	 */
	private int filePosition = 0;
	private TextView cancel;
	private ProgressDialog progressDialog = null;
	private TextView title;
	private TextView back;
	/**
	 * GetFiles adds to this static list; this class never creates or clears it.
	 */
	public static List<File> resultList;
	private Set<File> checkedSet = new HashSet<File>();
	EditText editText;
	File moveFile;
	String str;

	private TextView chat_sendfile_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom-title features must be requested before setContentView, or the window rejects the
		// request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chat_sendfile_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_right_text);
		cancel = (TextView) findViewById(R.id.title_ok_btn);
		back = (TextView) findViewById(R.id.title_back_tv);
		title = (TextView) findViewById(R.id.title_tv);
		back.setText(R.string.return_to_the_previous);
		cancel.setText(R.string.cancel);
		title.setText(R.string.select_file);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				back();
			}
		});
		chat_sendfile_path = (TextView) findViewById(R.id.chat_sendfile_path);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backs();
			}
		});
		listv = this.getListView();
		chat_sendfile_path.setText(Environment.getExternalStorageDirectory()
				.getPath());
		// Browsing starts at the external storage root, the same path shown in the path label
		// above.
		File file = Environment.getExternalStorageDirectory();
		fileList(file);

	}

	/**
	 * Wraps the path in a JSON object under key "0"; the returned text is what the caller receives
	 * as the "data" extra.
	 */
	private String getFilePath(File file) {
		JSONObject json = new JSONObject();
		try {
			json.put("0", file.getPath());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public void back(View view) {
		backs();
	}

	/**
	 * Returns RESULT_OK with an empty Intent, so the caller sees no chosen file.
	 */
	private void backs() {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}

	private final BroadcastReceiver sdcardListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only a mount or a finished media scan reloads the root; the other actions in the
			// filter are received but ignored.
			if (android.content.Intent.ACTION_MEDIA_MOUNTED
					.equals(action)
					|| android.content.Intent.ACTION_MEDIA_SCANNER_FINISHED
							.equals(action)) {
				File path1 = Environment.getExternalStorageDirectory();
				fileList(path1);

			}
		}
	};

	private void registerSDCardListener() {
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file: URI, so without this scheme the filter would match none
		// of them.
		intentFilter.addDataScheme("file");
		registerReceiver(sdcardListener, intentFilter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		// Registered on every resume and unregistered in onPause, so the receivers are active only
		// while the screen is in the foreground.
		filter.addAction("com.rem365.closeActivity");
		registerReceiver(closeReceiver, filter);
		registerSDCardListener();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the exception is caught and only logged.
		try {
			unregisterReceiver(closeReceiver);
			unregisterReceiver(sdcardListener);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	public void fileList(final File path) {
		// The indeterminate dialog stays up until onPostExecute dismisses it after the new adapter
		// is set.
		progressDialog = ProgressDialog.show(ChatSendFileActivity.this, "",
				getString(R.string.load_data_inprocess), true);
		checkedSet.clear();
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				// Runs off the UI thread: it lists the directory, then reads the file list
				// FileOperator keeps statically, so the two calls must stay in this order.
				List<HashMap<String, Object>> fileListData = FileOperator
						.fileList(ChatSendFileActivity.this, path, fsd, fsf,
								firstSort);
				fileList = FileOperator.fileList;
				adapter = new ChatSendFileAdapter(ChatSendFileActivity.this,
						fileListData, fileList);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread; the list shows the new directory only once the adapter is
				// swapped in here.
				listv.setAdapter(adapter);
				if (progressDialog != null)
					progressDialog.dismiss();
				if (isFlag) {
					listv.setSelection(filePosition);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes fileList, which lines up with the adapter rows built from the same
		// load.
		file = fileList.get(position);
		filePosition = position;
		if (file.isDirectory()) {
			File f[] = file.listFiles();
			int fLength = (file.canRead() && f != null) ? f.length : 0;
			// An empty or unreadable directory is not opened; only fileParent changes, so a later
			// back starts from its parent.
			if (fLength > 0) {
				fileParent = file;
				chat_sendfile_path.setText(file.getAbsolutePath());
				isFlag = false;
				fileList(file);
			} else {
				fileParent = file.getParentFile();
			}
		} else {
			System.out.println("else");
			// A picked file ends the screen with RESULT_CANCELED and a "data" extra, while cancel
			// uses RESULT_OK without one; callers tell the two apart by these codes.
			Intent data = new Intent();
			data.putExtra("data", getFilePath(file));
			setResult(RESULT_CANCELED, data);
			finish();
		}
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_left_out);

	}

	@Override
	public void onBackPressed() {
		// The back key only climbs a level. At the top it does nothing, so the screen ends only
		// through cancel, back(View) or the close broadcast.
		back();
	}

	private void back() {
		if ((file != null) && (fileParent != null)) {
			// Climbing stops when the current directory is named "sdcard" (any case) or has no
			// parent; for example, from /mnt/sdcard/Download the list returns to /mnt/sdcard and
			// then stays there.
			if (!fileParent.getName().equalsIgnoreCase("sdcard")
					&& fileParent.getParentFile() != null) {
				isFlag = true;
				// The parent is loaded before fileParent moves up, so both lines must read the
				// same getParentFile() result; swapping them would skip a level.
				fileList(fileParent.getParentFile());
				fileParent = fileParent.getParentFile();
				chat_sendfile_path.setText(fileParent.getAbsolutePath());
			}
		}
	}

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the close action registered in onResume ends the screen like
			// cancel, with RESULT_OK and no data.
			Intent data = new Intent();
			ChatSendFileActivity.this.setResult(RESULT_OK, data);
			finish();
		}
	};

	FileInputStream fis = null;

	/**
	 * 
	 * 根据名称递归查找文件，结果加入 resultList
	 * 
	 * @param filePath
	 *            查找的文件夹路径
	 */
	public void GetFiles(File filePath) {
		// Walks depth-first through every subdirectory. listFiles returns null for an unreadable
		// or non-directory path, so those are skipped.
		File[] files = filePath.listFiles();
		if (files != null) {
			for (int i = 0, len = files.length; i < len; i++) {
				if (files[i].isDirectory()) {
					GetFiles(files[i]);
				} else {
					// Matches by substring of the file name against the current text of editText;
					// directories themselves are never added.
					if (files[i].getName().contains(editText.getText()))
						// 判断是文件则进行文件名判断
						resultList.add(files[i]);
				}
			}
		}
	}

}
