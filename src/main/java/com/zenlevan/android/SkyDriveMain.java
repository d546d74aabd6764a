/*
 * Shows one cloud-drive folder at a time in a grid and lets the user browse it, create folders,
 * delete items and move files in and out. loadFolder fetches a folder's listing through the shared
 * LiveConnectClient and refills the adapter's list in place. Every move into a folder first pushes
 * the current id onto mPrevFolderIds, so the back button and the Back key can pop it. Taps are
 * routed by item type through a visitor, and long presses offer open or download plus delete.
 * Transfers started from the long-press menu or the file picker run in DownloadFileTask and
 * UploadFileTask. Each is tracked by a DownloadTask added to DownloadActivity.list and shown as a
 * progress notification whose id comes from the incrementing notificationId.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveDownloadOperationListener;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;
import com.microsoft.live.LiveUploadOperationListener;
import com.zenlevan.computerfile.DownloadTask;
import com.zenlevan.computerfile.DownloadTask.Operator;
import com.zenlevan.skydrive.PlayAudioDialog;
import com.zenlevan.skydrive.PlayVideoDialog;
import com.zenlevan.skydrive.SkyDriveAlbum;
import com.zenlevan.skydrive.SkyDriveAudio;
import com.zenlevan.skydrive.SkyDriveFile;
import com.zenlevan.skydrive.SkyDriveFolder;
import com.zenlevan.skydrive.SkyDriveListAdapter;
import com.zenlevan.skydrive.SkyDriveObject;
import com.zenlevan.skydrive.SkyDrivePhoto;
import com.zenlevan.skydrive.SkyDriveVideo;
import com.zenlevan.skydrive.ViewPhotoDialog;
import com.zenlevan.tools.MimeUtils;
import com.zenlevan.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkyDriveMain extends Activity {
    /**
     * Root folder path used only for the first listing in onStart; subfolders are then addressed
     * by the ids in the listing.
     */
    private static final String HOME_FOLDER = "me/skydrive";	
	
	/**
	 * Read once in onCreate to build mClient, so it must be assigned before this activity is
	 * created; a session assigned later does not reach the existing client.
	 */
	public static LiveConnectSession session = null;
	
    private LiveConnectClient mClient;
    /**
     * Folder ids visited before the current one, most recent on top. Every forward move pushes
     * mCurrentFolderId first, and the back button and Back key pop from it; refresh and the
     * new-folder reload leave it unchanged.
     */
    private Stack<String> mPrevFolderIds;    

    /**
     * Id of the folder last requested by loadFolder. It is also the target for new folders and
     * uploads, and it is set before the request finishes, so it changes even when the listing
     * fails.
     */
    private String mCurrentFolderId;
    /**
     * Holds the list shown in the grid; loadFolder and delete edit that list in place through
     * getSkyDriveObjs and then call notifyDataSetChanged.
     */
    private SkyDriveListAdapter mPhotoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skydrive_main);  
        
    	mClient = new LiveConnectClient(session);
        // The width is read before the adapter is built because its constructor takes it.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mPhotoAdapter = new SkyDriveListAdapter(this, this.mClient, screenWidth);    	
    	
    	notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mPrevFolderIds = new Stack<String>();     
        
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(mPhotoAdapter);
		gridView.setTextFilterEnabled(true);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
        		// The visitor picks the action by the item's concrete type. Albums and folders
        		// navigate; photos, videos and audio open their own dialogs; any other file asks
        		// for confirmation before downloading.
        		final SkyDriveObject skyDriveObj = (SkyDriveObject) parent.getItemAtPosition(position);
        		skyDriveObj.accept(new SkyDriveObject.Visitor() {
        			public void visit(SkyDriveAlbum album) {
                        // The push must come before loadFolder, which overwrites mCurrentFolderId;
                        // in the other order the stack would receive the child id instead of the
                        // parent.
                        mPrevFolderIds.push(mCurrentFolderId);
                        loadFolder(album.getId());
                    }

                    public void visit(SkyDrivePhoto photo) {
                        ViewPhotoDialog dialog = new ViewPhotoDialog(SkyDriveMain.this, photo, mClient);
                        dialog.setOwnerActivity(SkyDriveMain.this);
                        dialog.show();
                    }                    
                    
                    public void visit(SkyDriveFolder folder) {
                        mPrevFolderIds.push(mCurrentFolderId);
                        loadFolder(folder.getId());
                    }

                    public void visit(SkyDriveFile file) {                          
                        Bundle b = new Bundle();
                        b.putString("id", file.getId());
                        b.putString("name", file.getName());
                        // Id and name travel in a Bundle because onCreateDialog reads them only
                        // when the confirm button is pressed.
                        showDialogX(DIALOG_DOWNLOAD_ID, b);
                    }

                    public void visit(SkyDriveVideo video) {
                        PlayVideoDialog dialog = new PlayVideoDialog(SkyDriveMain.this, video);
                        dialog.setOwnerActivity(SkyDriveMain.this);
                        dialog.show();
                    }

                    public void visit(SkyDriveAudio audio) { 
                    	PlayAudioDialog audioDialog = new PlayAudioDialog(SkyDriveMain.this, audio);
                    	audioDialog.show();                    	
                    }
                });
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
        	// Kept across long presses so that a second long press while the menu is still showing
        	// is ignored instead of stacking another menu.
        	private AlertDialog.Builder builder=null;
        	private AlertDialog alert=null;
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				if(alert ==null || !alert.isShowing()){
					builder=new AlertDialog.Builder(SkyDriveMain.this);	
					final SkyDriveObject skyDriveObj = (SkyDriveObject) parent.getItemAtPosition(position);
					String[] items = null;
					// The type string picks the menu: folders and albums get open and delete,
					// everything else gets download and delete. The click handler repeats the same
					// test so that index 0 maps to the matching action.
					if(skyDriveObj.getType().equals("folder") || 
							skyDriveObj.getType().equals("album")){
						items = new String[]{"打开","删除"};	
					}else{
						items = new String[]{"下载","删除"};	
					}
					
					builder.setItems(items,new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(skyDriveObj.getType().equals("folder") || 
									skyDriveObj.getType().equals("album")){
								switch(which){
									case 0:{							
										// Same push-then-load order as a tap on a folder, so Back
										// returns here.
										mPrevFolderIds.push(mCurrentFolderId);
					                    loadFolder(skyDriveObj.getId());
										break;
									}
									case 1:{
										delete(skyDriveObj);
										break;
									}
								}
							}else{
								switch(which){
									case 0:{										
										// Unlike a tap on a file, this path downloads in the
										// background and reports through a notification instead of
										// the modal progress dialog built in onCreateDialog.
										Notification notification = new Notification(R.drawable.remlogo,
												getString(R.string.download_ticker), System.currentTimeMillis());
										notification.contentView = new RemoteViews(getApplication().getPackageName(),R.layout.downloadprogress);
										notification.contentView.setProgressBar(R.id.DownloadProgress, 100, 0, false);
										notification.contentView.setTextViewText(R.id.DownloadTitle, skyDriveObj.getName());
										notification.contentView.setTextViewText(R.id.DownloadPercent, "0%");
										Intent intent = new Intent(SkyDriveMain.this,DownloadActivity.class);
										// While the transfer runs, tapping the notification opens
										// DownloadActivity; DownloadFileTask replaces this intent
										// once the file is complete.
										notification.contentIntent = PendingIntent.getActivity(SkyDriveMain.this, 0, intent, 0);
										// The post-increment in execute below gives each transfer
										// its own notification id, starting from 1, so transfers
										// running at the same time update separate notifications.
										notificationManager.notify(notificationId, notification);
										
										DownloadTask downloadTask = new DownloadTask();
										String uuid = UUID.randomUUID().toString();
										downloadTask.setUuid(uuid);
										downloadTask.setFileName(skyDriveObj.getName());
										// Adding the task to the shared list lets DownloadActivity
										// see this transfer and set its operator, which
										// DownloadFileTask reads to detect a cancel.
										DownloadActivity.list.add(downloadTask);
										// Arguments are positional and cast in doInBackground in
										// exactly this order: notification, id, item, client,
										// tracking task.
										new DownloadFileTask().execute(notification,notificationId++,skyDriveObj,mClient,downloadTask);
										break;
									}
									case 1:{
										delete(skyDriveObj);
										break;
									}
								}
							}
						}						
					});
					alert = builder.create();
					alert.show();
				}
				return true;
			}			
        });
        
        final Button addButton = (Button) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new folder goes into whatever mCurrentFolderId is when Save is pressed, not
                // when the dialog opens.
                NewFolderDialog dialog = new NewFolderDialog(SkyDriveMain.this);
                dialog.setOwnerActivity(SkyDriveMain.this);
                dialog.show();
            }
        });     
        
        final Button uploadFileButton = (Button) findViewById(R.id.btn_upload);
        uploadFileButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		Intent intent = new Intent(getApplicationContext(),SkyDriveFileList.class);
        		// Request code 0 is the one onActivityResult checks before reading the chosen file
        		// path.
        		startActivityForResult(intent,0);
            }
        });        
        Button btn_refresh = (Button) findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refresh        
                if (mCurrentFolderId != null) {
                    // The null check above skips this until the first listing has set a current
                    // id; a refresh leaves the back stack as it is.
                    loadFolder(mCurrentFolderId);
                }
            }
        });
        
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back
                if (!mPrevFolderIds.isEmpty()) {
                    // At the top level the stack is empty and nothing happens; unlike the Back
                    // key, this button never offers to exit.
                    loadFolder(mPrevFolderIds.pop());
                }
            }
        });
    }
    
    @Override
    protected void onStart() {
    	// The flag limits the home listing to the first start, so coming back from the file picker
    	// or a viewer keeps the folder the user was in.
    	if(onstart){
    		loadFolder(HOME_FOLDER);
    		onstart = false;
    	}
    	super.onStart();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a successful result for request code 0 is handled; a cancelled pick does nothing.
    	if(requestCode==0 && resultCode==RESULT_OK){
    		String filePath = data.getStringExtra("filePath");
    		// An empty or missing path shows a toast and starts no upload.
    		if(TextUtils.isEmpty(filePath)){
    			showToast("没有选择文件.");
    		}else{
    			File file = new File(filePath);
	           
    			Notification notification = new Notification(R.drawable.remlogo,
    						"开始上传", System.currentTimeMillis());
				notification.contentView = new RemoteViews(getApplication().getPackageName(),R.layout.downloadprogress);
				notification.contentView.setProgressBar(R.id.DownloadProgress, 100, 0, false);
				notification.contentView.setTextViewText(R.id.DownloadTitle, file.getName());
				notification.contentView.setTextViewText(R.id.DownloadPercent, "0%");
				Intent intent = new Intent(this,DownloadActivity.class);
				notification.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
				notificationManager.notify(notificationId, notification);
				
				DownloadTask downloadTask = new DownloadTask();
				String uuid = UUID.randomUUID().toString();
				downloadTask.setUuid(uuid);
				downloadTask.setFileName(file.getName());
				// The file and the upload flag let UploadFileTask and DownloadActivity treat this
				// entry as an upload that shares the download bookkeeping.
				downloadTask.setFile(file);
				downloadTask.setUpload(true);
				DownloadActivity.list.add(downloadTask);
				// Same positional contract as downloads but without an item: notification, id,
				// client, tracking task.
				new UploadFileTask().execute(notification,notificationId++,mClient,downloadTask);
    		}
    	}    	
    }
    
    /**
     * Deletes an item by id, then removes the first adapter entry with that id so the grid updates
     * without fetching a new listing.
     */
    private void delete(SkyDriveObject skyDriveObj){
    	final String folderId = skyDriveObj.getId();
    	final ProgressDialog progressDialog = ProgressDialog.show(this, "", "正在删除,请稍后...",true);
        mClient.deleteAsync(folderId, new LiveOperationListener() {
        	@Override
            public void onComplete(LiveOperation operation) {
            	progressDialog.dismiss();
                JSONObject result = operation.getResult();
                // A request can complete yet carry an error object; in that case the code and
                // message are shown and the list is left unchanged.
                if (!result.has("error")) {
                	ArrayList<SkyDriveObject> skyDriveObjs = mPhotoAdapter.getSkyDriveObjs();
                	for(SkyDriveObject item : skyDriveObjs){
                		if(item.getId().equals(folderId)){
                			skyDriveObjs.remove(item);
                			// Breaking right after remove matters: continuing the for-each over
                			// the modified ArrayList would throw ConcurrentModificationException.
                			break;
                		}
                	}
                	mPhotoAdapter.notifyDataSetChanged();
                	// The empty label follows the adapter count, so deleting the last item reveals
                	// it.
                	TextView tv_empty = (TextView)findViewById(R.id.tv_empty);
                	if(mPhotoAdapter.getCount()==0){
                		tv_empty.setVisibility(View.VISIBLE);
                	}else{
                		tv_empty.setVisibility(View.INVISIBLE);                		
                	}
                } else {
                    JSONObject error = result.optJSONObject("error");
                    String message = error.optString("message");
                    String code = error.optString("code");
                    showToast((code + ": " + message));
                }
            }

            @Override
            public void onError(LiveOperationException exception, LiveOperation operation) {
            	progressDialog.dismiss();
            	showToast(exception.getMessage());              
            }
        });
    }

    /**
     * Shows a blocking spinner and requests folderId plus "/files". On success it replaces the
     * adapter's list with one SkyDriveObject per entry of the response's data array.
     */
    private void loadFolder(String folderId) {
        assert folderId != null;
        // Set before the request, so a later refresh, upload or new folder targets this id even if
        // the listing fails.
        mCurrentFolderId = folderId;
        System.out.println("mCurrentFolderId=" + mCurrentFolderId);
        
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "数据加载中,请稍后...",true);
        
        mClient.getAsync(folderId + "/files", new LiveOperationListener() {
        	
            @Override
            public void onComplete(final LiveOperation operation) {
                progressDialog.dismiss();
            	JSONObject result = operation.getResult();
                if (!result.has("error")) {
                	ArrayList<SkyDriveObject> skyDriveObjs = mPhotoAdapter.getSkyDriveObjs();
                	// The list is cleared and refilled in place, so the adapter keeps the same
                	// list object and only needs a change notification.
                	skyDriveObjs.clear();
                	final JSONArray data = result.optJSONArray("data");
                    for (int i = 0; i < data.length(); ++i) {
                        // SkyDriveObject.create maps each JSON entry to the typed object that the
                        // tap visitor and the long-press type test dispatch on.
                        SkyDriveObject skyDriveObj = SkyDriveObject.create(data.optJSONObject(i));
                        skyDriveObjs.add(skyDriveObj);
                    }
                	mPhotoAdapter.notifyDataSetChanged();
                	TextView tv_empty = (TextView)findViewById(R.id.tv_empty);
                	if(mPhotoAdapter.getCount()==0){
                		tv_empty.setVisibility(View.VISIBLE);
                	}else{
                		tv_empty.setVisibility(View.INVISIBLE);                		
                	}
                } else {
                    JSONObject error = result.optJSONObject("error");
                    String message = error.optString("message");
                    String code = error.optString("code");
                    showToast((code + ": " + message));
                }
            }

            @Override
            public void onError(LiveOperationException exception, LiveOperation operation) {
            	progressDialog.dismiss();
            	showToast(exception.getMessage());
            	// On a transport error the previous listing stays on screen, and the empty label
            	// reflects that old content.
            	TextView tv_empty = (TextView)findViewById(R.id.tv_empty);
            	if(mPhotoAdapter.getCount()==0){
            		tv_empty.setVisibility(View.VISIBLE);
            	}else{
            		tv_empty.setVisibility(View.INVISIBLE);                		
            	}            	
            }
        });
    }

    private static final int DIALOG_DOWNLOAD_ID = 0;
    /**
     * Calls onCreateDialog directly rather than showDialog so that the Bundle with the file id and
     * name reaches it.
     */
    private void showDialogX(int id, Bundle bundle) {
        onCreateDialog(id, bundle).show();
    }

    @Override
    protected Dialog onCreateDialog(final int id, final Bundle bundle) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_DOWNLOAD_ID: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("下载")
                    .setMessage("确认下载此文件?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Horizontal style with 0 to 100 steps fed by computePrecentCompleted;
                            // because it is cancelable, Back closes it and the cancel listener
                            // below stops the transfer.
                            final ProgressDialog progressDialog = new ProgressDialog(SkyDriveMain.this);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setMessage("下载中...");
                            progressDialog.setCancelable(true);
                            progressDialog.show();                            
                            
                            String fileId = bundle.getString("id");
                            String name = bundle.getString("name");
                            
                            // Files land in a fixed Download subfolder of external storage; the
                            // slash is added only when missing, so the folder name joins cleanly
                            // either way.
                            String director = Environment.getExternalStorageDirectory().getAbsolutePath();
                			if (!director.endsWith("/")) {
                				director += "/";
                			}
                			String pDirector = director + "Download/数据通/";        
                			
                			File root = new File(pDirector);
                            if (!root.exists()) {
            	               root.mkdirs();
                            }
                            File file = new File(root, name);
                            int i = 1;
                            // pick a free name by appending "(n)" before the extension
                            while (file.exists()) {                            	
                            	// Each candidate is built from the original name, so suffixes do
                            	// not stack: with a.txt and a(1).txt present, the loop tries
                            	// a(1).txt and then settles on a(2).txt.
                            	String newName = name;
                            	int pos = name.lastIndexOf(".");
                            	if(pos > -1){
                            		newName = name.substring(0, pos) + "("+(i)+")" + name.substring(pos,name.length());
                            	}else{
                            		// A name without a dot gets the suffix at the end, so notes
                            		// becomes notes(1).
                            		newName += "("+(i)+")";
                            	}
                            	file = new File(root, newName);
                            	i++;
                            }                            
                            // The operation is kept so the cancel listener registered after it can
                            // stop this download.
                            final LiveDownloadOperation operation =
                                    mClient.downloadAsync(fileId + "/content", file,
                                            new LiveDownloadOperationListener() {
                                                @Override
                                                public void onDownloadProgress(int totalBytes, int bytesRemaining,
                                                        LiveDownloadOperation operation) {
                                                    int percentCompleted = computePrecentCompleted(totalBytes,
                                                            bytesRemaining);
                                                    progressDialog.setProgress(percentCompleted);
                                                }

                                                @Override
                                                public void onDownloadFailed(LiveOperationException exception,
                                                        LiveDownloadOperation operation) {
                                                	progressDialog.dismiss();
                                                    showToast(exception.getMessage());
                                                }

                                                @Override
                                                public void onDownloadCompleted(LiveDownloadOperation operation) {
                                                	progressDialog.dismiss();                      
                                                	// The toast names the folder, not the final file
                                                	// name, which may carry a (n) suffix.
                                                	Tools.showToast(SkyDriveMain.this, Toast.LENGTH_LONG, "文件下载完毕!文件已保存至:\n" + pDirector);                                                	
                                                }
                                            });

                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    operation.cancel();
                                }
                            });
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            dialog = builder.create();
            break;
        }
        }
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Removing the dialog on dismiss, whether by confirm or by cancel, drops any
                    // copy the activity keeps under this id.
                    removeDialog(id);
                }
            });
        }
        return dialog;
    }    

    /**
     * Dialog that creates a folder inside mCurrentFolderId from the entered name and description.
     */
    private class NewFolderDialog extends Dialog {
        public NewFolderDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.skydrive_create_folder);
            setTitle("新建目录");
            final EditText name = (EditText) findViewById(R.id.nameEditText);
            final EditText description = (EditText) findViewById(R.id.descriptionEditText);
            findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Both fields are sent as typed, including empty strings, with no check here;
                	// an error object in the response is shown as a toast and the dialog stays
                	// open for another try.
                	Map<String, String> folder = new HashMap<String, String>();
                	folder.put("name", name.getText().toString());
                	folder.put("description", description.getText().toString());    
                	final ProgressDialog progressDialog = showProgressDialog("", "正在保存,请稍后...", true);
                	progressDialog.show();
                	mClient.postAsync(mCurrentFolderId, new JSONObject(folder), 
                		new LiveOperationListener() {
							@Override
							public void onError(LiveOperationException exception, LiveOperation operation) {
								progressDialog.dismiss();
                                showToast(exception.getMessage());
							}
							
							@Override
							public void onComplete(LiveOperation operation) {
								progressDialog.dismiss();	
								JSONObject result = operation.getResult();
                                if (result.has("error")) {
                                    JSONObject error = result.optJSONObject("error");
                                    String message = error.optString("message");
                                    String code = error.optString("code");
                                    showToast(code + ":" + message);
                                } else {
                                    // On success the dialog closes and the current folder is
                                    // listed again so the new folder appears.
                                    dismiss();
                                    loadFolder(mCurrentFolderId);
                                }
							}
                    	});
                }
            });

            findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	NewFolderDialog.this.dismiss();
                }
            });
        }
    }
    
		/**
		 * Back walks up the folder history and offers to exit only when the history is empty; in
		 * that case it returns false. Other keys get the default handling.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) { 
			boolean isReturn = false;
	        if (keyCode == KeyEvent.KEYCODE_BACK) { 
	        	if(mPrevFolderIds.isEmpty()){
	        		showExit();	        		
	        	}else{
	        		loadFolder(mPrevFolderIds.pop());  
	        		isReturn = true;
	        	}	        	
	        }else{
	        	isReturn = super.onKeyDown(keyCode, event); 
	        }
	        return isReturn; 
	    }  
	
	
	/**
	 * Cleared after the first onStart so the home folder is listed only once per activity
	 * instance.
	 */
	private boolean onstart=true;
	private GridView gridView = null;
	
	/**
	 * Next free notification id; each started transfer takes the current value and increments it.
	 */
	private int notificationId = 1;
	private NotificationManager notificationManager = null;	
	
	/**
	 * Asks for confirmation and then finishes only this activity; unlike showLogout, the sign-in
	 * is left as it is.
	 */
	public void showExit(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);				
		builder.setTitle("退出")
				.setMessage("确认要退出SkyDrive ?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}	
	
	public void showLogout(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);				
		builder.setTitle("退出")
				.setMessage("确认要退出SkyDrive并注销登录吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final ProgressDialog progressDialog = showProgressDialog("","正在注销...",true);
						// With no auth client there is nothing to sign out of, so the activity
						// just closes.
						if(SkyDriveLogin.mAuthClient!=null){
							SkyDriveLogin.mAuthClient.logout(new LiveAuthListener() {
								@Override
	                            public void onAuthError(LiveAuthException exception, Object userState) {
									progressDialog.dismiss();
		                            showToast(exception.getMessage());
		                        }
								
								@Override
	                            public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
									// The activity closes only after sign-out completes; on an
									// auth error it stays open and shows the message.
									progressDialog.dismiss();
									SkyDriveMain.this.finish();
		                        }								
							});							
						}else{
							SkyDriveMain.this.finish(); 
						}						 
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
	
    private void showToast(final String message) {
        // Always the long duration, so error codes and messages stay readable.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }	
	
    private int computePrecentCompleted(int totalBytes, int bytesRemaining) {
        // Percent done from the byte counts, truncated toward zero: 200 total with 50 remaining
        // gives 150 / 200 * 100 = 75. The float cast keeps the fraction; a total of 0 gives NaN,
        // which the int cast turns into 0.
        return (int) ((float) (totalBytes - bytesRemaining) / totalBytes * 100.0F);
    }	
    
	private ProgressDialog showProgressDialog(final String title,
			final String message, final boolean indeterminate) {
		// Uses the overload that shows the dialog at once and makes it non-cancelable; it is
		// returned so async callbacks can dismiss it.
		return ProgressDialog.show(this, title, message, indeterminate);
	}	
	
    private int screenWidth = 0;



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps the items from being added twice if the menu is built again.
		menu.clear();
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.layout.skydrive_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case R.id.menu_logout:				
				showLogout();
				break;
			case R.id.menu_exit:
				showExit();
				break;
		}					
		// Falls through to the default handling after either action, so the selection is not
		// marked as consumed here.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Runs one background download for a long-pressed item. doInBackground starts the asynchronous
	 * download and then waits until a listener sets skydrivestate. The shared DownloadTask carries
	 * percent and operator state between this task, its listeners and DownloadActivity.
	 */
	private class DownloadFileTask extends AsyncTask<Object,Integer,Void>{
		Notification notification;
		int notificationId;
		SkyDriveObject skyDriveObj;
        /**
         * Time of the last notification refresh, used to limit updates to one every 800 ms.
         */
        long lastRefreshTime = 0;
        private LiveConnectClient mClient;
        private DownloadTask downloadTask;		
		/**
		 * Last percent reported; progress is published only when the whole-number percent changes.
		 */
		private int percent = 0;
		private File file = null;
		
		/**
		 * Set by any listener that reaches an end state; the wait loop in doInBackground exits on
		 * it.
		 */
		private volatile boolean skydrivestate = false;
		
		@Override
		protected Void doInBackground(Object... params) {
			notification = (Notification)params[0];
        	notificationId = (Integer)params[1];
        	skyDriveObj = (SkyDriveObject)params[2];
        	mClient = (LiveConnectClient)params[3];
        	downloadTask = (DownloadTask)params[4];

            String fileId = skyDriveObj.getId();
            String name = skyDriveObj.getName();
            
            String director = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (!director.endsWith("/")) {
				director += "/";
			}
			// Same target folder and free-name search as the confirm-dialog download, so a second
			// download of a.txt is saved as a(1).txt.
			String pDirector = director + "Download/数据通/";        
			
			File root = new File(pDirector);
            if (!root.exists()) {
               root.mkdirs();
            }
            file = new File(root, name);
            int i = 1;
            while (file.exists()) {                            	
            	String newName = name;
            	int pos = name.lastIndexOf(".");
            	if(pos > -1){
            		newName = name.substring(0, pos) + "("+(i)+")" + name.substring(pos,name.length());
            	}else{
            		newName += "("+(i)+")";
            	}
            	file = new File(root, newName);
            	i++;
            }
            
            mClient.downloadAsync(fileId + "/content", file,
                    new LiveDownloadOperationListener() {
                        @Override
                        public void onDownloadProgress(int totalBytes, int bytesRemaining,
                                LiveDownloadOperation operation) {
                            int percentCompleted = computePrecentCompleted(totalBytes,
                                    bytesRemaining);
                            
                            // A cancel is requested through the shared DownloadTask and noticed
                            // only on the next progress callback, which then stops the transfer
                            // and ends the wait.
                            if(downloadTask.getOperator() == Operator.cancel){
                            	operation.cancel();
                            	skydrivestate = true;
                            }else{
                                // Many callbacks can share one percent; only a change is
                                // published, so going from 41 to 42 posts once.
                                if(percent!=percentCompleted){
                                	publishProgress(percentCompleted);
                                	percent = percentCompleted;
                                	downloadTask.setPercent(percent);
                                }                                	
                            }
                        }

                        @Override
                        public void onDownloadFailed(LiveOperationException exception,
                                LiveDownloadOperation operation) {
                            // The operator moves to failure, which onPostExecute turns into the
                            // failure text.
                            showToast(exception.getMessage());
                            downloadTask.setOperator(Operator.failure);
                            skydrivestate = true;
                        }

                        @Override
                        public void onDownloadCompleted(LiveDownloadOperation operation) {
                        	// A completion that arrives after a cancel leaves the operator at
                        	// cancel, so the cancelled notification is kept.
                        	if(downloadTask.getOperator() != Operator.cancel){
                                publishProgress(100);
                            	percent = 100;
                            	downloadTask.setPercent(percent);
                            	downloadTask.setOperator(Operator.finish);
                        	}
                        	skydrivestate = true;
                        }
                    });
            
            // wait up to two hours for the download listener to report an end state
            long start = System.currentTimeMillis();
            // 2 * 60 * 60 * 1000 is two hours in milliseconds; the 10 ms sleep keeps the loop from
            // running flat out.
            while ((!skydrivestate) && (start + 2 * 60 * 60 * 1000) > System.currentTimeMillis()) {
            	try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }   
            // If the time limit ran out with no end state, the transfer is reported as failed.
            if(downloadTask.getOperator() == Operator.normal){
            	downloadTask.setOperator(Operator.failure);
            }
            return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// A running or finished transfer updates the bar; any other state hides the bar and
			// percent and shows the status text instead.
			if(downloadTask.getOperator()==Operator.normal || downloadTask.getOperator() == Operator.finish){
				// Refreshes at most every 800 ms, except that 100 always gets through so the bar
				// ends full.
				if ((System.currentTimeMillis() - lastRefreshTime) > 800
						|| progress[0] == 100) {
					notification.contentView.setProgressBar(
							R.id.DownloadProgress, 100, progress[0], false);
					notification.contentView.setTextViewText(
							R.id.DownloadPercent, progress[0] + "%");
					lastRefreshTime = System.currentTimeMillis();
				}else{
					// A throttled update returns without posting the notification.
					return;
				}
			}else{
				notification.contentView.setViewVisibility(R.id.DownloadPercent, View.INVISIBLE);
				notification.contentView.setViewVisibility(R.id.DownloadProgress, View.INVISIBLE);
				notification.contentView.setViewVisibility(R.id.tv_cancel, View.VISIBLE);
			}
			notificationManager.notify(notificationId, notification);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			System.out.println("downloadTask.getOperator()=" + downloadTask.getOperator());
			
			// Once finished, tapping the notification opens the saved file in a viewer chosen by
			// its MIME type.
			if(downloadTask.getOperator() == Operator.finish){
				Intent notificationIntent = new Intent("android.intent.action.VIEW");
				String type = MimeUtils.getMimeType(skyDriveObj.getName() );
            	notificationIntent.setDataAndType(Uri.fromFile(file), type);
				notification.contentIntent = PendingIntent.getActivity(SkyDriveMain.this, 0, notificationIntent, 0);
			}else if(downloadTask.getOperator()==Operator.cancel){
				notification.contentView.setViewVisibility(R.id.DownloadPercent, View.INVISIBLE);
				notification.contentView.setViewVisibility(R.id.DownloadProgress, View.INVISIBLE);
				notification.contentView.setViewVisibility(R.id.tv_cancel, View.VISIBLE);
			}else{
				notification.contentView.setViewVisibility(R.id.DownloadPercent, View.INVISIBLE);
				notification.contentView.setViewVisibility(R.id.DownloadProgress, View.INVISIBLE);
				notification.contentView.setViewVisibility(R.id.tv_cancel, View.VISIBLE);
				notification.contentView.setTextViewText(R.id.tv_cancel, "下载失败!");
			}
			notificationManager.notify(notificationId, notification);    				
		}
	}
	/**
	 * Same flow as DownloadFileTask, but for uploading the picked file into the folder that is
	 * current when the background work starts.
	 */
	private class UploadFileTask extends AsyncTask<Object, Integer,Void>{
		Notification notification;
		long lastRefreshTime = 0;
		int notificationId;
        private LiveConnectClient mClient;
        private DownloadTask downloadTask;		
		private int percent = 0;
		private File file = null;
		
		private volatile boolean skydrivestate = false;
		
		@Override
		protected Void doInBackground(Object... params) {
			notification = (Notification)params[0];
        	notificationId = (Integer)params[1];
        	mClient = (LiveConnectClient)params[2];
        	downloadTask = (DownloadTask)params[3];
			
            // Uploads under the local file's name into mCurrentFolderId as it is read at this
            // moment.
            file = downloadTask.getFile();          
            mClient.uploadAsync(mCurrentFolderId, file.getName(), file, 
            	new LiveUploadOperationListener() {
					@Override
					public void onUploadProgress(int totalBytes,
							int bytesRemaining, LiveOperation operation) {
						int percentCompleted = computePrecentCompleted(totalBytes,
                                bytesRemaining);
                        
                        // Cancel works as for downloads: it is noticed on the next progress
                        // callback, which stops the upload and ends the wait.
                        if(downloadTask.getOperator() == Operator.cancel){
                        	System.out.println("skydrive download cancel");
                        	operation.cancel();
                        	skydrivestate = true;
                        }else{
                            if(percent!=percentCompleted){
                            	publishProgress(percentCompleted);
                            	percent = percentCompleted;
                            	downloadTask.setPercent(percent);
                            }                                	
                        }						
					}
					
					@Override
					public void onUploadFailed(LiveOperationException exception,
							LiveOperation operation) {
						showToast(exception.getMessage());
                        downloadTask.setOperator(Operator.failure);
                        skydrivestate = true;
					}
					
					@Override
					public void onUploadCompleted(LiveOperation operation) {
						// A completed upload can still carry an error object, which is treated as
						// a failure.
						JSONObject result = operation.getResult();
                        if (result.has("error")) {
                            JSONObject error = result.optJSONObject("error");
                            String message = error.optString("message");
                            String code = error.optString("code");
                            showToast(code + ": " + message);
                            downloadTask.setOperator(Operator.failure);
                            skydrivestate = true;
                        } else {
                        	if(downloadTask.getOperator() != Operator.cancel){
                                publishProgress(100);
                            	percent = 100;
                            	downloadTask.setPercent(percent);
                            	downloadTask.setOperator(Operator.finish);
                        	}
                        	// The flag is set even after a cancel so the wait ends, and the folder
                        	// is listed again to show the new file.
                        	skydrivestate = true;
                        	loadFolder(mCurrentFolderId);
                        }
					}
				}
            );
            
            // wait up to two hours for the upload listener to report an end state
            long start = System.currentTimeMillis();
            while ((!skydrivestate) && (start + 2 * 60 * 60 * 1000) > System.currentTimeMillis()) {
            	try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }   
            // A timed-out wait with no end state is reported as failed.
            if(downloadTask.getOperator() == Operator.normal){
            	downloadTask.setOperator(Operator.failure);
            }
            return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			if(downloadTask.getOperator()==Operator.normal || downloadTask.getOperator() == Operator.finish){
				if ((System.currentTimeMillis() - lastRefreshTime) > 800
						|| progress[0] == 100) {
					notification.contentView.setProgressBar(
							R.id.DownloadProgress, 100, progress[0], false);
					notification.contentView.setTextViewText(
							R.id.DownloadPercent, progress[0] + "%");
					lastRefreshTime = System.currentTimeMillis();
				}else{
					return;
				}
			}else{
				notification.contentView.setViewVisibility(R.id.DownloadPercent, View.INVISIBLE);
				notification.contentView.setViewVisibility(R.id.DownloadProgress, View.INVISIBLE);
				notification.contentView.setViewVisibility(R.id.tv_cancel, View.VISIBLE);
			}
			notificationManager.notify(notificationId, notification);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			System.out.println("downloadTask.getOperator()=" + downloadTask.getOperator());
			
			// Once finished, tapping the notification opens the local copy of the uploaded file by
			// its MIME type.
			if(downloadTask.getOperator() == Operator.finish){
				Intent notificationIntent = new Intent("android.intent.action.VIEW");
				String videoFileName = downloadTask.getFile().getName();
				String type = MimeUtils.getMimeType(videoFileName);
            	notificationIntent.setDataAndType(Uri.fromFile(file), type);
				notification.contentIntent = PendingIntent.getActivity(SkyDriveMain.this, 0, notificationIntent, 0);
			}else if(downloadTask.getOperator()==Operator.cancel){
				notification.contentView.setViewVisibility(R.id.DownloadPercent, View.INVISIBLE);
				notification.contentView.setViewVisibility(R.id.DownloadProgress, View.INVISIBLE);
				notification.contentView.setViewVisibility(R.id.tv_cancel, View.VISIBLE);
				// The cancel text is set only for upload entries; any other entry keeps the
				// layout's own text.
				if(downloadTask.isUpload()){
					notification.contentView.setTextViewText(R.id.tv_cancel, "已取消上传!");
				}
			}else{
				notification.contentView.setViewVisibility(R.id.DownloadPercent, View.INVISIBLE);
				notification.contentView.setViewVisibility(R.id.DownloadProgress, View.INVISIBLE);
				notification.contentView.setViewVisibility(R.id.tv_cancel, View.VISIBLE);
				// The failure text depends on the entry's upload flag, so this task can label
				// either kind of transfer.
				if(downloadTask.isUpload()){
					notification.contentView.setTextViewText(R.id.tv_cancel, "上传失败!");
				}else{
					notification.contentView.setTextViewText(R.id.tv_cancel, "下载失败!");					
				}
			}
			notificationManager.notify(notificationId, notification);    				
		}
		
	}	
}
