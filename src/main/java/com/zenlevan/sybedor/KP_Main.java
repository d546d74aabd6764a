/*
 * Browses a cloud drive folder tree through KPManager's open API and lets the user open, download,
 * upload, create, delete and rename entries. Each network call is asynchronous: its callback
 * stores results or an error in fields and posts a numbered message to handler, which does the UI
 * work on the activity's thread. listPath is a stack of visited folder paths whose last entry is
 * the folder on screen; navigation sets path and calls openFolder, and once the listing arrives
 * initFile pushes or pops listPath to match path. Downloads run on a plain thread that streams to
 * external storage and reports progress through the same handler and the shared notification
 * field.
 */
package com.zenlevan.sybedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.net.KPCallback;
import cn.sybedor.android.sdk.net.KPCallbackAdapter;
import cn.sybedor.android.sdk.net.KPException;
import cn.sybedor.client.model.SybedorFile;

import com.zenlevan.android.DownloadActivity;
import com.zenlevan.android.R;
import com.zenlevan.computerfile.DownloadTask;
import com.zenlevan.tools.MimeUtils;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.vdisk.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KP_Main extends Activity {

	private String consumer_key = "YOUR_CONSUMER_KEY";
	private String consumer_secret = "YOUR_CONSUMER_SECRET";
	
	/**
	 * Read from the launching intent; passed to KPManager.init before every listing and to
	 * KP_Download when a download URL is built.
	 */
	private String oauth_token = null;
	private String oauth_secret = null;
	
	private GridView gridView;
	private int screenWidth = 0;
	private KPFileAdapter adapter = null;
	private ProgressDialog progressDialog;
	private EditText createInfo = null;
	private EditText renameInfo = null;
	/**
	 * Suffix counter for getFileName; it is reset to 1 after every name search, so each search
	 * starts again at "(1)".
	 */
	private int fileNameIndex = 1;
	private NotificationManager notificationMgr;
	private Notification notification;
	/**
	 * Uploads and downloads both post under this one id, so a new operation's notification
	 * replaces the previous one.
	 */
	private int notification_id = 19172439;
	private String uploadName;
	/**
	 * Written by the network callbacks and by the name checks; message -2 shows it as a toast and
	 * then clears it.
	 */
	private String errorMsg = null;
	/**
	 * Listing of the folder being loaded; replaced on each successful openFolder and sorted by
	 * initFile before it reaches the adapter.
	 */
	private List<KPMetadata> metadatas;
	/**
	 * Folder most recently requested. It can differ from the top of listPath until initFile runs,
	 * and initFile compares against this field rather than openFolder's argument.
	 */
	private String path = "/";
	/**
	 * Entry last tapped or long-pressed. The menu and download dialogs read it when a button is
	 * pressed, not when they open.
	 */
	private KPMetadata metadata;
	/**
	 * Always starts with "/", and every folder path ends in "/", so a child name can be appended
	 * directly.
	 */
	private List<String> listPath;
	/**
	 * Time of the last progress message; downloadFile sends at most one message per 800 ms.
	 */
	private long lastRefreshTime = 0L; 
	
	/**
	 * These four views are used only by handler message 8, which puts drawable into imageView and
	 * shows dialog with imgEntryView as its content.
	 */
	private Drawable drawable;
	private View imgEntryView;
	private ImageView imageView;
	private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kp_main);
		
		oauth_token = getIntent().getStringExtra("oauth_token");
		oauth_secret = getIntent().getStringExtra("oauth_secret");
		
		// Logs only whether a token arrived; the token itself is masked.
		System.out.println("授权的token="+(oauth_token != null ? "***" : null));
		
		notificationMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE); 
		progressDialog= new ProgressDialog(this);
		// The stack is seeded with the root so that listPath.size()-1 is a valid index before the
		// first listing returns.
		listPath = new ArrayList<String>();
		listPath.add(path);
		
		// The screen width sizes the grid cells in KPFileAdapter and gives both dimensions of the
		// image preview dialog.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		gridView = (GridView)findViewById(R.id.kp_gridview);
		openFolder(path);
		
		Button addButton = (Button) findViewById(R.id.kp_add);
		addButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				newFolderDialog();				
			}
		});
		
		Button upload = (Button) findViewById(R.id.kp_upload);
		upload.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),KPFileList.class);
				// Request code 0 is the value onActivityResult checks before it uploads the chosen
				// file.
				startActivityForResult(intent, 0);
			}
		});
		
		Button btn_refresh = (Button) findViewById(R.id.kp_refresh);
		btn_refresh.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				// Reloads the folder on top of the stack. initFile then finds path already on top
				// and leaves listPath unchanged.
				path = listPath.get(listPath.size()-1);
				openFolder(path);
			}
		});
		
		Button btn_back = (Button) findViewById(R.id.kp_back);
		btn_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				// Does nothing at the root. Otherwise it loads the parent, and initFile pops the
				// current folder once the listing arrives.
				if(listPath.size() != 1){
					
					path = listPath.get(listPath.size()-2);
					openFolder(path);
				}			
			}
		});
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
            private AlertDialog.Builder builder = null;
            private AlertDialog  alertDialog = null;
            
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// Skips building a new menu while a previous one is still on screen.
				if(alertDialog == null || !alertDialog.isShowing()){
                    
					builder = new AlertDialog.Builder(KP_Main.this);
					// The entry's type string, "folder" or "file", decides whether the first menu
					// item opens or downloads.
					metadata = (KPMetadata)adapter.getItem(position);
					
					final String[] items;
                    
					if(metadata.getType().equals("folder")){
						items = new String[]{"打开","删除","重命名"};
					}else{
						items = new String[]{"下载","删除","重命名"};
					}
                    
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	
                        	// For both types, item 1 deletes and item 2 renames; only item 0
                        	// differs.
                        	if(metadata.getType().equals("folder")){
	                        	switch(which){
	                        	case 0: 						
	                        		// Child path is the shown folder plus name plus "/", e.g.
	                        		// "/docs/" + "img" gives "/docs/img/".
	                        		path = listPath.get(listPath.size()-1) + metadata.getName() + "/";
	                        		openFolder(path);
                    				break;
	                        	case 1:
	                        		deleteDialog(metadata.getName());
	                        		break;
	                        	case 2:
	                        		System.out.println("folder重命名："+metadata.getName());
	                        		renameDialog(metadata.getName(),metadata.getType());
	                        		break;
	                        	}
                        	}
                        	if(metadata.getType().equals("file")){
                        		switch(which){
	                        	case 0: 						
	                        		String fileName = metadata.getName();                        		
                    				// The remote path is the shown folder plus the file name; the
                    				// name alone becomes the local save name.
                    				download(listPath.get(listPath.size()-1) + fileName,
                    						fileName);
                    				break;
	                        	case 1:
	                        		deleteDialog(metadata.getName());
	                        		break;
	                        	case 2:
	                        		System.out.println("file重命名："+metadata.getName());
	                        		renameDialog(metadata.getName(),metadata.getType());
	                        		break;
	                        	}
                        	}
                    		
                    	}

                    });
                    
                    alertDialog = builder.create();
                    alertDialog.show();
                }
				
				return true;
			}
			
        });
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				metadata = (KPMetadata)adapter.getItem(position);
				String filename = metadata.getName();
				
				if(metadata.getType().equals("folder")){
					
					path = listPath.get(listPath.size()-1) + filename + "/";
					openFolder(path);
				}else{
					
					// The extension keeps its dot and is lowercased, so "Photo.JPG" yields ".jpg".
					// A name with no dot yields "" and falls through to the download prompt.
					int dotIndex = filename.lastIndexOf(".");
					String lastName = dotIndex >= 0 ? filename.substring(dotIndex) : "";
					lastName = lastName.toLowerCase();
					
					if( lastName.equals(".gif") ||  lastName.equals(".png") 
							|| lastName.equals(".jpg") || lastName.equals(".bmp")
								|| lastName.equals(".jpeg") || lastName.equals(".jpe")){
						
						// The image is shown in a square preview as wide as the screen, using the
						// full remote path of the entry.
						KP_PhotoDialog photoDialog = new KP_PhotoDialog(KP_Main.this,metadata.getName(),screenWidth,screenWidth,
								listPath.get(listPath.size()-1)+metadata.getName());
		                photoDialog.setOwnerActivity(KP_Main.this);
		                photoDialog.show();
				        
					}
					
					else{
						
						// Any other file asks whether to download it, and clickDialog reads the
						// entry from metadata.
						clickDialog();
					}
					
				}
			}						
		});       
	}
	
	/**
	 * Shows a cancelable spinner and re-initialises KPManager with the stored credentials. It then
	 * requests the listing of the given folder, with its child list included. On success the
	 * entries are copied into KPMetadata objects and message 2 is posted; on failure the message
	 * is stored and -2 is posted. The parameter hides the field of the same name, so callers set
	 * the field themselves.
	 */
	private void openFolder(String path){
		
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("数据加载中,请稍后...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		
		System.out.println("获取文件列表-----------前------------");
		
		KPManager.init(consumer_key, consumer_secret,
				oauth_token, oauth_secret);

		KPManager.getOpenAPI().metadata(path, true, new KPCallbackAdapter() {		

			@Override
			public void onSuccess(Object result) {
				
				// A fresh list on every success; the handler reads this field after the message
				// arrives.
				metadatas = new ArrayList<KPMetadata>();
				
				SybedorFile file = (SybedorFile) result;
				
				List<SybedorFile> listFile = file.files;				
				for (int i = 0; i < listFile.size(); i++) {
					
					SybedorFile f = listFile.get(i);
					
					KPMetadata m = new KPMetadata();
					m.setIs_deleted(f.is_deleted);
					m.setSize(f.size);
					m.setCreate_time(f.create_time);
					m.setModify_time(f.modify_time);
					m.setFile_id(f.file_id);
					m.setType(f.type);
					m.setName(f.name);
					m.setHash(f.hash);
					m.setRoot(f.root);
					m.setRev(f.rev);
					m.setPath(f.path);		
					
					metadatas.add(m);
				}
				
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onFail(int code, KPException e, String msg) {
				
				errorMsg = msg;
				handler.sendEmptyMessage(-2);
				System.out.println("打开文件错误：Code="+code+";msg="+msg);
			}

		});
		
	}
	
    /**
     * Message codes: 1 sets download progress to arg1 percent; 0 marks the download complete; -1
     * marks it failed and deletes the partial file; 2 means a listing has arrived; 3 reloads path
     * after a create, delete or rename; 4 reports a failed upload; 5 reports a finished upload and
     * reloads; -2 toasts errorMsg; 8 shows the image dialog. Codes 0, 1, -1, 4 and 5 edit the
     * notification field, which the latest upload or download has replaced.
     */
    public Handler handler = new Handler() {  
        public void handleMessage(Message msg) {   
        	
            switch (msg.what) {   
            
            	case 1:
            		// Determinate bar with max 100; arg1 already holds the percentage computed in
            		// downloadFile.
            		notification.contentView.setProgressBar(R.id.DownloadProgress, 100, msg.arg1, false);
            		notification.contentView.setTextViewText(R.id.DownloadPercent, msg.arg1+"%");
            		notificationMgr.notify(notification_id, notification);
            		break;
            		
            	case 0:
            		notification.contentView.setProgressBar(R.id.DownloadProgress, 100, 100, false);
            		notification.contentView.setTextViewText(R.id.DownloadPercent, "100%");
            		notificationMgr.notify(notification_id, notification);
            		break;
            		
            	case -1:
            		notification.contentView.setTextViewText(R.id.DownloadPercent, "失败！");
            		notificationMgr.notify(notification_id, notification);
            		// The failed download thread passes its own target path in obj, so only that
            		// file is removed.
            		File downloadFile = new File((String) msg.obj);
            		if(downloadFile.exists()){
            			downloadFile.delete();
            			System.out.println("下载失败，删除文件！");
            		}
            		
            		Toast.makeText(getApplicationContext(), "下载失败！请重新下载！", Toast.LENGTH_LONG).show();
            		errorMsg = null;
                    break; 
            	
            	case 2:
            		
            		// A -2 from openFolder leaves metadatas as it was, so this check only passes
            		// after some listing has succeeded.
            		if(metadatas != null){
            			if(metadatas.size() == 0){
            				Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
            			}
            			System.out.println("获取文件列表-----------Handler------------");       			
                   		initFile();         			
            		}               		
                    break;
                
                case 3:
//                	refresh
                	path = listPath.get(listPath.size()-1);
                	openFolder(path);
                	break;
                	
                case 4:
                	notification.contentView.setTextViewText(R.id.KP_UploadPercent, " ");
            		notification.contentView.setTextViewText(R.id.KP_UploadTitle, uploadName+"上传失败！");
            		notificationMgr.notify(notification_id, notification);
            		break;
                	
            	case 5:
            		notification.contentView.setTextViewText(R.id.KP_UploadPercent, " ");
            		notification.contentView.setProgressBar(R.id.KP_UploadProgress, 100, 100, false);
            		notification.contentView.setTextViewText(R.id.KP_UploadTitle, uploadName+"上传完成！");
            		notificationMgr.notify(notification_id, notification);
            		// Reloads so the uploaded file appears in the grid.
            		path = listPath.get(listPath.size()-1);
            		openFolder(path);
            		break;
            		
            	case -2:
            		Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            		errorMsg = null;
            		break;
            	
            	case 8:
					progressDialog.cancel();
					imageView.setImageDrawable(drawable);
					dialog.setView(imgEntryView);
					dialog.show();
					break;
					
                default:   
                    break;   
            }   
            super.handleMessage(msg);   
        }   
    }; 
	
	/**
	 * Sorts the listing, closes the spinner, reconciles the path stack with path and installs a
	 * new adapter for the grid.
	 */
	private void initFile(){

		Comparator<KPMetadata> comparator = new Comparator<KPMetadata>() {
			public int compare(KPMetadata o1, KPMetadata o2) {
				if (o1.getType().equals(o2.getType())) {
					return o1.getName().compareTo(o2.getName());// 同类型时按名称排序
				}
				// Mixed types sort by the reverse order of their type strings. "folder" compares
				// greater than "file" ('o' after 'i'), so folders come first, and within a type
				// names sort by String.compareTo.
				return o2.getType().compareTo(o1.getType());
			}
		};
        
         
        Collections.sort(metadatas, comparator);
		
		progressDialog.cancel();
		System.out.println("【操作--前--】路径集合："+listPath.toString());
		
		// Three cases. If path is new, it is pushed (opening a child). If path is present but not
		// on top and the stack holds more than the root, one entry is popped (going back). If path
		// is already on top, nothing changes (refresh). Example: ["/","/a/","/a/b/"] with path
		// "/a/" pops to ["/","/a/"].
		if(listPath.contains(path)){
			if(listPath.indexOf(path) != listPath.size()-1 && listPath.size() != 1){
				listPath.remove(listPath.size()-1);
			}
			
		}else{
			listPath.add(path);
		}
		
		System.out.println("【操作--后--】路径集合："+listPath.toString());
		
		// A new adapter is built on every load instead of updating the old one.
		adapter = new KPFileAdapter(this,metadatas,screenWidth);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Handles the file picked in KPFileList (request 0). It shows an indeterminate upload
	 * notification whose tap opens KP_Upload, then uploads the file into the shown folder under
	 * its own name. An empty "filePath" only shows a toast.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		
		if (requestCode == 0 && resultCode == RESULT_OK) {
			
			String filePath = data.getStringExtra("filePath");
			
			if(TextUtils.isEmpty(filePath)){
				
				Toast.makeText(getApplicationContext(), "没有选择文件", Toast.LENGTH_SHORT).show();
				return;
			}
			
			File file = new File(filePath);
			uploadName = file.getName();
			System.out.println("上传路径："+filePath);			
			System.out.println("上传文件名："+file.getName());
			
			notification = new Notification(R.drawable.remlogo, getString(R.string.upload_ticker),System.currentTimeMillis());
			notification.contentView = new RemoteViews(this.getApplication().getPackageName(), R.layout.kp_upload);
			// The bar is indeterminate because uploadCallback reports only success or failure,
			// with no percentage.
			notification.contentView.setProgressBar(R.id.KP_UploadProgress, 100, 100, true);			
			notification.contentView.setTextViewText(R.id.KP_UploadPercent, " ");
			notification.contentView.setTextViewText(R.id.KP_UploadTitle, uploadName+",正在上传中…");
			
			Intent intent = new Intent(this,KP_Upload.class);
			notification.contentIntent =PendingIntent.getActivity(this, 0, intent, 0);
			notificationMgr.notify(notification_id, notification);
			
			System.out.println("上传云端路径："+listPath.get(listPath.size()-1)+file.getName());
			
			// Remote path example: top of stack "/docs/" plus "a.txt" gives "/docs/a.txt".
			// Listed with the other transfers, as in SkyDriveMain, for KP_Upload that the notification opens.
			final DownloadTask task = new DownloadTask();
			task.setFileName(uploadName);
			task.setFile(file);
			task.setUpload(true);
			DownloadActivity.list.add(task);
			KPManager.getOpenAPI().upload(listPath.get(listPath.size()-1)+file.getName(), file, new KPCallbackAdapter(uploadCallback) {
				public boolean onProgress(long size, long total) {
					task.setPercent(total > 0 ? (int) (size * 100 / total) : 0);
					return task.getOperator() != DownloadTask.Operator.cancel;
				}
				public void onSuccess(Object result) {
					task.setPercent(100);
					task.setOperator(DownloadTask.Operator.finish);
					super.onSuccess(result);
				}
				public void onFail(int code, KPException e, String msg) {
					if (task.getOperator() != DownloadTask.Operator.cancel) {
						task.setOperator(DownloadTask.Operator.failure);
					}
					super.onFail(code, e, msg);
				}
			});
			
			
		}
	}
	
	/**
	 * One callback instance shared by every upload. Success posts 5; failure stores the message
	 * and posts 4, which only rewrites the notification title.
	 */
	private KPCallback uploadCallback = new KPCallbackAdapter(){
		
		@Override
		public void onSuccess(Object result) {	
			
			System.out.println("上传完成！！！！！！！！！！！");
			
			handler.sendEmptyMessage(5);			
		}		
		
		@Override
		public void onFail(int code, KPException e, String msg) {
			
			System.out.println("文件上传错误：Code="+code+";msg="+msg);
			System.out.println(e.getErrorInfo() + "getErrorInfo()");
			System.out.println(e.getLocalizedMessage() + "Message");
			
			errorMsg = msg;
			handler.sendEmptyMessage(4);
		}
	};
	
	/**
	 * The back key walks up one folder just like the back button, and asks whether to exit when
	 * already at the root. Other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			
			if (listPath.size() != 1) {
				path = listPath.get(listPath.size()-2);
				openFolder(path);
			} else {
				showExit();
			}
			
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void showExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(KP_Main.this);
		builder.setTitle("退出").setMessage("确认要退出金山快盘？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				KP_Main.this.finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.layout.skydrive_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_logout:
			
			// Logout overwrites the stored token and secret in MySharedPreferences and closes the
			// screen.
			MySharedPreferences.saveKPToken(this, "");
			MySharedPreferences.saveKPSecret(this, "");
			finish();
			break;
			
		case R.id.menu_exit:
			showExit();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	///////////////////////////////////////
	//         下载                       //
	///////////////////////////////////////
	
	public void download(String downPath,String fileName){
		
		// Local target folder under the SD card path; it is created when missing.
		String currentPath = SDCardUtils.getSDPATH() + "Download/数据通/";
		
		if(!SDCardUtils.isFileExiat(currentPath)){
			
			SDCardUtils.creatSDDir(currentPath);
		}
		
		// getFileName picks a name not yet used in the local folder, so an existing download is
		// never overwritten.
		String saveName = getFileName(fileName);
		System.out.println("文件下载本地目录："+SDCardUtils.getSDPATH()+"Download/数据通/"+saveName);
		
		notification = new Notification(R.drawable.remlogo, getString(R.string.download_ticker),
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(this.getApplication().getPackageName(),
				R.layout.downloadprogress);
		// The notification starts at 0%. It is first posted when the thread sends a progress, done
		// or failure message.
		notification.contentView.setProgressBar(R.id.DownloadProgress, 100, 0, false);

		notification.contentView.setTextViewText(R.id.DownloadTitle, saveName);
		notification.contentView.setTextViewText(R.id.DownloadPercent, "0%");
		
		Intent intent = new Intent(this, DownloadActivity.class);
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		
		try {
			
			// KP_Download builds the URL from the remote path and credentials. If encoding fails,
			// only the stack trace is printed and no thread starts.
			String url = KP_Download.getDownloadURL(downPath, oauth_token,
					oauth_secret);
			System.out.println("下载地址：" + url);
			
			new Thread(new DownloadThread(url, saveName)).start();
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Runs one download off the UI thread and reports through handler: 0 on completion, -1 on any
	 * exception.
	 */
	class DownloadThread implements Runnable {

		String downloadUrl;
		String saveName;

		public DownloadThread(String url, String name) {

			this.downloadUrl = url;
			this.saveName = name;

		}

		public void run() {
			String savePath = null;

			try {
				
				// Sets this thread's savePath, which is passed to handler case -1 to delete a
				// partial file.
				savePath = SDCardUtils.getSDPATH() + "/Download/数据通/"+ saveName;

				long length = downloadFile(downloadUrl, savePath);

				// downloadFile returns the Content-Length, or the bytes read when it is missing. A non-positive length sends no
				// completion message, so the notification stays at its last percentage.
				if (length > 0L) {
					// 下载完成

					Intent notificationIntent = new Intent("android.intent.action.VIEW");

					// On completion, tapping the notification opens the saved file with a VIEW
					// intent typed by MimeUtils instead of DownloadActivity.
					String type = MimeUtils.getMimeType(savePath);
					
					File f = new File(savePath);
					
					notificationIntent.setDataAndType(Uri.fromFile(f), type);
					
					notification.contentIntent = PendingIntent.getActivity(
							KP_Main.this, 0, notificationIntent, 0);
					handler.sendEmptyMessage(0);

				}

			} catch (Exception e) {
				handler.sendMessage(handler.obtainMessage(-1, savePath));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens a GET with a 5-second connect timeout. On status 200 it copies the body in 2048-byte
	 * chunks to path while counting bytes. Percent is bytes*100/length, e.g. 1024 of 4096 bytes
	 * gives 25. A progress message goes out only when more than 800 ms have passed since the last
	 * one. Returns the Content-Length, or the bytes read when it is missing; other statuses throw.
	 */
	public long downloadFile(String url, String path) throws Exception {

		URL myURL = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();				
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5000);
		conn.connect();
				
		// Installs KP_ListCookieHandler as the process-wide default CookieHandler.
		CookieHandler.setDefault(new KP_ListCookieHandler());
				
		int code = conn.getResponseCode();
		
		System.out.println("http状态码："+code);
		
		int fileSize = conn.getContentLength();
		
		if (code == 200) {
			
			System.out.println("下载文件大小："+fileSize);
			
			InputStream is = conn.getInputStream();
			FileOutputStream os = null;
			try {
			
			byte[] bs = new byte[2048];
			int numread;
			
			os = new FileOutputStream(path);
			int downLoadFileSize = 0;

			while ((numread = is.read(bs)) != -1) {
				os.write(bs, 0, numread);
				
				downLoadFileSize += numread;
				int result = fileSize > 0 ? (int) (downLoadFileSize * 100L / fileSize) : 0;
				
				if(System.currentTimeMillis() - lastRefreshTime > 800){
					
					Message msg = handler.obtainMessage();  
                    msg.what = 1;
                    msg.arg1 = result;
                      
                    handler.sendMessage(msg);
                      
                    lastRefreshTime = System.currentTimeMillis();  
				}
			}

			if (fileSize <= 0) {
				return downLoadFileSize;
			}
			} finally {
				if (os != null) {
					os.close();
				}
				is.close();
				conn.disconnect();
			}
		} else {
			throw new Exception("HTTP " + code);
		}

		return fileSize;
	}
	
	/**
	 * Tries the name as given, then base(n).ext with n counting up, until no such file exists.
	 * Each candidate is built from the original name, so suffixes never stack: "a.txt" becomes
	 * "a(1)", then "a(2)" with ".txt" appended. A name without a dot gets "(n)" at the end.
	 */
	private String getFileName(String name) {
		
		String newName = name;
		
		while (true) {
			File file = new File(SDCardUtils.getSDPATH()+ "/Download/数据通/"+newName);
			
			if (file.exists()) {
				int dotIndex = name.lastIndexOf(".");
				newName = (dotIndex >= 0 ? name.substring(0, dotIndex) : name)// 获得文件名
						+ "("+ fileNameIndex + ")"
						+ (dotIndex >= 0 ? name.substring(dotIndex, name.length()) : "");// 获得后缀名
				
				fileNameIndex++;
			} else {
				break;
			}
		}
		fileNameIndex = 1;
		System.out.println("新文件名为："+newName);
		
		return newName;
	}
	
	///////////////////////////////////////////////
	//             创建/删除/重命名                 //
	///////////////////////////////////////////////
	
	public void newFolderDialog(){
		
		createInfo = new EditText(this);
		createInfo.setText("");
		
		new AlertDialog.Builder(this).setTitle("目录名称：")
				.setView(createInfo).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog,
									int which) {
								
								// Points path at the shown folder, so message 3 after creation
								// reloads that same folder.
								path = listPath.get(listPath.size()-1);
								String inputName = createInfo.getText().toString();
								System.out.println("新建文件名："+inputName);
								
								System.out.println("新建文件名："+checkString(inputName));
                        		
                        		if(checkString(inputName)){
                        			
                        			createFolder(path+inputName);
                        			
                        		}else{
                        			
                        			errorMsg = "使用了 \\ / : ? * < > \" |. 非法字符";                        			
                        			handler.sendEmptyMessage(-2);
                        		}
								
							}

						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).show();
	}
	
	/**
	 * Confirms a download of the entry held in metadata, saving it under its own name.
	 */
	public void clickDialog(){
		
		new AlertDialog.Builder(this).setTitle("下载").setMessage("确认下载此文件？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						String fileName = metadata.getName();
						download(listPath.get(listPath.size()-1) +fileName,
								fileName);
					}
					
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).show();
	}
	
	/**
	 * Creates the folder at the given full path; success posts 3 to reload, failure posts -2 with
	 * the message.
	 */
	private void createFolder(String path){
		
		KPManager.getOpenAPI().createFolder(path, new KPCallbackAdapter() {
			
			@Override
			public void onSuccess(Object result) {
				
				handler.sendEmptyMessage(3);
			}
			
			@Override
			public void onFail(int code, KPException e, String msg) {
				
				errorMsg = msg;
				handler.sendEmptyMessage(-2);
				System.out.println("创建文件夹错误：Code="+code+";msg="+msg);
			}
			
		});
	}
	
	private void deleteDialog(final String name){
		String msg;
		
		// The prompt wording treats a name without a dot as a folder. Both cases delete through
		// the same call.
		if(name.indexOf(".") < 0){
			msg = "确定删除\""+name+"\"文件夹吗？";
		}else{
			msg = "确定删除\""+name+"\"文件吗？";
		}
		
		new AlertDialog.Builder(this).setTitle("提示：").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						deleteFolder(listPath.get(listPath.size()-1) +name);
					}
					
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).show();
	}
	
	/**
	 * Deletes the full path of either a file or a folder; success reloads via 3, failure toasts
	 * via -2.
	 */
	private void deleteFolder(String path){
		
		KPManager.getOpenAPI().delete(path, new KPCallbackAdapter() {
			
			@Override
			public void onSuccess(Object result) {
				
				handler.sendEmptyMessage(3);
			}
			
			@Override
			public void onFail(int code, KPException e, String msg) {
				
				errorMsg = msg;
				handler.sendEmptyMessage(-2);
				System.out.println("删除文件夹错误：Code="+code+";msg="+msg);
			}
			
		});
		
	}
	
	private void renameDialog(final String ordName,final String fileType){
		
		String name = ordName;
		
		if(fileType.equals("file") && ordName.lastIndexOf(".") >= 0){
			name = ordName.substring(0, ordName.lastIndexOf("."));
		}
		
		renameInfo = new EditText(this);
		renameInfo.setText(name);
		
		new AlertDialog.Builder(this).setTitle("重命名：")
				.setView(renameInfo).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog,
									int which) {
								
								String renamePath = listPath.get(listPath.size()-1);
								System.out.println("重命名path"+renamePath);
								String inputName = renameInfo.getText().toString();
								
								if(checkString(inputName)){
									
									if(fileType.equals("file") && ordName.lastIndexOf(".") >= 0){
										renameFolder(renamePath+ordName,renamePath+inputName+ordName.substring(ordName.lastIndexOf(".")));
		                        	}else{
		                        		renameFolder(renamePath+ordName,renamePath+renameInfo.getText().toString());
		                        	}
									
								}else{
                        			
                        			errorMsg = "使用了 \\ / : ? * < > \" |. 非法字符";                        			
                        			handler.sendEmptyMessage(-2);
                        		}
								
							}

						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).show();
	}
	
	/**
	 * Renames by moving the old path to the new one; success reloads via 3, failure toasts via -2.
	 */
	private void renameFolder(String ordPath,String newPath){
		
		KPManager.getOpenAPI().move(ordPath, newPath, new KPCallbackAdapter() {
			
			@Override
			public void onSuccess(Object result) {
				
				handler.sendEmptyMessage(3);
			}
			
			@Override
			public void onFail(int code, KPException e, String msg) {
				
				errorMsg = msg;
				System.out.println(e.getErrorInfo() + "getErrorInfo()");
				System.out.println(e.getLocalizedMessage() + "Message");
				handler.sendEmptyMessage(-2);
				System.out.println("重命名错误：Code="+code+";msg="+msg);
			}
			
		});
		
	}

	
	/**
	 * Returns false if the string contains any listed character, including '.', which both the
	 * create and rename dialogs rely on. Otherwise it returns true.
	 */
	private boolean checkString(String str){
		
		char[] ch = {'\\','/',':','?','*','<','>','\"','|','.'};
		
		for(int i=0;i<ch.length;i++){
			
			if(str.indexOf(ch[i]) >= 0){
				return false;
			}
		}
		
		return true;
	}

}
