/*
 * Browses the local folder tree starting at ContextSave.path, and opens a tapped file through
 * MimeUtils. Each folder load runs in a WorkFile AsyncTask. It first posts the path to handler,
 * which updates the path text and switches the title button between closing and going up. It then
 * lists subfolders followed by non-empty readable files. The result replaces files and is shown
 * through a new ReceiveFileSimpleAdapter. upFile holds the folder last entered or reached by going
 * up. Both the back key and the prev listener trim its last path segment and reload.
 */
package com.zenlevan.android;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.config.ContextSave;
import com.zenlevan.tools.ComparatorFile;
import com.zenlevan.tools.MimeUtils;
import com.zenlevan.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReceiveFileActivity extends ListActivity {
	private ListView listv;
	private ReceiveFileSimpleAdapter adapter;
	private File file;
	private boolean isFlag;
	private List<File> fileList;
	private int fsd, fsf;
	private boolean firstSort = true;
	private int filePosition = 0;
	/**
	 * The list currently bound to the adapter; click positions index into it.
	 */
	public ArrayList<File> files = null;
	private Dialog dialog;
	private TextView pathTV;
	
	private TextView back;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.receive_file_activity);
		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_left);
		dialog = Tools.creatLoadingCentreDialog(this);
		pathTV = (TextView) findViewById(R.id.marquee_text);
		title=(TextView) findViewById(R.id.title_tv);
		title.setText(R.string.device_title_file_content);
		back=(TextView) findViewById(R.id.title_back_tv);
		back.setText(R.string.get_back);
		back.setOnClickListener(cancel);
		listv = getListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String rootpath = ContextSave.path;
		// Loads only while upFile is null. Coming back from an opened file inside a subfolder
		// therefore keeps the list as shown instead of jumping to the root.
		if (rootpath == null) {
			Toast.makeText(ReceiveFileActivity.this,R.string.notfoundsd,Toast.LENGTH_LONG).show();
		}else if (upFile==null) {
			new WorkFile().execute(rootpath);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves up only when a subfolder is shown. At the root, or before any folder was
		// entered, the default handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && upFile != null && !ContextSave.path.equals(upFile)) {
			// For example, "/mnt/sdcard/a" becomes "/mnt/sdcard". A path whose only separator is
			// at index 0, such as "/mnt", becomes "/".
			if (upFile.lastIndexOf(File.separator)>0) {
				upFile = upFile.substring(0,upFile.lastIndexOf(File.separator));
				new WorkFile().execute(upFile);
			}else {
				upFile = File.separator;
				new WorkFile().execute(upFile);
			}
			// 已返回上一级目录，不再关闭界面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private String upFile = null;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (files.size() > 0) {
			// The adapter was built from this same list, so the position maps directly to its
			// entry.
			file = files.get(position);
			if (file.isDirectory()) {
				String path = file.getAbsolutePath();
				upFile = path;
				new WorkFile().execute(path);
			}else {
				MimeUtils.openFile(file, this);
			}
			// 跳转动画设置
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
		}
	}

	// 定义工作线程(线程类)
	class WorkFile extends AsyncTask<String, Void, ArrayList<File>> {
		/**
		 * Stays null if show() throws; onPostExecute checks it before dismissing.
		 */
		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = ProgressDialog.show(ReceiveFileActivity.this, "",
						ReceiveFileActivity.this.getString(R.string.load_data_inprocess), true);
			} catch (Exception e) {
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}
		}

		@Override
		protected ArrayList<File> doInBackground(String... params) {
			return listAlbums(params[0]);
		}
		/**
		 * 
		 * @param albums_name
		 *            :路径名字
		 * @return 获取路径下所有文件
		 */
		private ArrayList<File> listAlbums(String albums_name) {
			// Runs on the background thread. The message hands the path to handler, which was
			// created on the UI thread, so the title views are updated there before the listing
			// finishes.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = albums_name;
			handler.sendMessage(msg);
			ArrayList<File> files = new ArrayList<File>();
			ArrayList<File> onlyFileList = new ArrayList<File>();
			File file = new File(albums_name);
			// listFiles returns null when the path is not a readable directory, which yields an
			// empty list.
			File[] albums_files_list = file.listFiles();
			if (albums_files_list != null && albums_files_list.length > 0) {
				for (int i = 0; i < albums_files_list.length; i++) {
					// Hidden entries are skipped. Files must also be non-empty and readable to be
					// listed.
					if (!albums_files_list[i].isHidden()) {
						if (albums_files_list[i].isDirectory()) {
							files.add(albums_files_list[i]);
						} else if(albums_files_list[i].length()>0&& albums_files_list[i].isFile() && albums_files_list[i].canRead()){
							onlyFileList.add(albums_files_list[i]);
						}
					}
				}
			}
			// Folders and files are sorted separately and then joined, so folders always come
			// first.
			ComparatorFile cf = new ComparatorFile();
			// 对文件夹和文件夹内文件进行排序
			Collections.sort(files,cf);
			Collections.sort(onlyFileList,cf);
			files.addAll(onlyFileList);
			return files;
		}

		@Override
		protected void onPostExecute(ArrayList<File> files) {
			if(progressDialog!=null)
				progressDialog.dismiss();
			setListAdapter(null);
			// The field is swapped before the new adapter is set, so later clicks index the list
			// that is actually shown.
			ReceiveFileActivity.this.files = files;
			adapter = new ReceiveFileSimpleAdapter(ReceiveFileActivity.this, files);
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
		}
	}
	private View.OnClickListener cancel=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private View.OnClickListener prev=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same up-one-level step as the back key, triggered by the title button once it has
			// been switched to prev.
			if (upFile != null && !ContextSave.path.equals(upFile)) {
				if (upFile.lastIndexOf(File.separator)>0) {
					upFile = upFile.substring(0,upFile.lastIndexOf(File.separator));
					new WorkFile().execute(upFile);
				}else {
					upFile = File.separator;
					new WorkFile().execute(upFile);
				}
			}
		}
	};
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String temp=(String) msg.obj;
				pathTV.setText(temp);
				// At the root the title button closes the activity; below it the button goes up
				// one level.
				if (temp.equals(ContextSave.path)) {
					back.setText(R.string.get_back);
					back.setOnClickListener(cancel);
				}else {
					back.setText(R.string.return_to_the_previous);
					back.setOnClickListener(prev);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
}
