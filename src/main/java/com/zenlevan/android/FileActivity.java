/*
 * Lets the user browse a remote computer's folders page by page and download files from it to the
 * phone. ListDirTask gets each listing page in one of three ways: from the per-path DirHolders
 * cache, from a command socket reader found by the computer's MAC, or from SyncServer. Its
 * onPostExecute then rebuilds the grid adapter and sets up the previous/next buttons. The operator
 * field records whether the last request was an open, a previous or a next, so the password dialog
 * can repeat that request after a code "1" reply. Downloads start from the context menu. Without a
 * socket reader, DownloadFileTask fetches the file over HTTP. Otherwise the PC is asked to send
 * it, and DownloadFileTaskBySocket polls DownloadActivity.list by uuid to show its progress in a
 * notification.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.computerfile.Dir;
import com.zenlevan.computerfile.DirHolders;
import com.zenlevan.computerfile.DownloadTask;
import com.zenlevan.computerfile.File;
import com.zenlevan.config.ContextSave;
import com.zenlevan.server.SyncServer;
import com.zenlevan.socket.AndroidSocketManage;
import com.zenlevan.socket.CommandSocketReader;
import com.zenlevan.tools.MimeUtils;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.StringUtils;
import com.zenlevan.tools.UrlBroker;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Each instance serves one computer, given by the computerId, computerName, computerMAC and path
 * extras of the launching intent. The cache and currentDirHolders are written by
 * ListDirTask.doInBackground on a background thread; the rest of the state is changed on the UI
 * thread.
 */
public class FileActivity extends Activity {
	private static final String LOG_TAG = "FileActivity";
	public static final int SHOW_CURRENT = 0; // 显示当前页
	public static final int SHOW_PREVIOUS = 1; // 显示上一页
	public static final int SHOW_NEXT = 2; // 显示下一页
	
	/**
	 * Assigned in onCreate; used only by the download paths to post, update and cancel progress
	 * notifications.
	 */
	private NotificationManager notificationManager = null;
    /**
     * Starts at 1 and is incremented after each started download, so every download updates its
     * own notification instead of overwriting an earlier one.
     */
    private int notificationId = 1;
    
    private FileAdapter adapter = null;
    private GridView gridView = null;
    /**
     * Stays null until onResume reads the intent; the extra defaults to 0. showPasswordDialog
     * refuses to open while this is still null.
     */
    private Long computerId = null;
    private String computerName = null;
    private String computerMAC = null;
    /**
     * A null value means nothing has been listed yet. onResume uses that to decide whether to read
     * the intent and load, and refresh and parent then fall back to path "" and page 1.
     */
    private Dir currentDir = null;  //ListDir的结果 
    /**
     * Keyed by folder path. Each DirHolders maps page numbers to Dir results and records the total
     * item count, the page size and pos, the last page shown. It is cleared only when onResume or
     * the password dialog starts from scratch.
     */
    private Map<String, DirHolders> cache = new HashMap<String, DirHolders>();    //缓存ListDir的结果
    /**
     * Set by ListDirTask whenever it serves a cached page or stores a fetched one. onPostExecute
     * reads it to work out the page count.
     */
    private DirHolders currentDirHolders = null;  //当前的DirHolders
    /**
     * Asked for a reader by computerMAC. A null result sends listings to SyncServer and downloads
     * to the HTTP task instead of the socket.
     */
    private AndroidSocketManage androidSocketManage = new AndroidSocketManage();
    /**
     * Width in pixels, measured once in onCreate and passed to every FileAdapter that is built.
     */
    private int screenWidth = 0;
    
    private Button btn_previous = null;   //上一页按钮
    private Button btn_next= null;        //下一页按钮
    /**
     * Non-null while a password dialog is open, which stops a second one from stacking; both
     * dialog buttons set it back to null.
     */
    private AlertDialog.Builder passwordDialog = null; //输入密码对话框
    /**
     * Written by a grid item click, previousPage and nextPage, and read only by the password
     * dialog to decide which request to repeat.
     */
    private int operator = 0;   //操作(包括0：第一次访问该电脑或点击文件夹 1：点击上一页 2：点击下一页)
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file);
		Log.d(LOG_TAG, "onCreate");
		
		Button refreshButton = (Button)findViewById(R.id.RefreshButton);
		Button parentButton = (Button)findViewById(R.id.ParentButton);
		//得到屏幕宽度
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		
		 gridView = (GridView)findViewById(R.id.gridview);
		 
		 //注册contentmenu    
		 registerForContextMenu(gridView);
		 
		 // A tap opens page 1 of a folder. A tap on a file does nothing; files are downloaded only
		 // through the long-press menu.
		 gridView.setOnItemClickListener(new OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View v,
	                    int position, long id) {
	                Object obj = adapter.getItem(position);
	                
	                if (obj instanceof Dir) {
	                    // Marks the request as an open, so a password prompt caused by it is
	                    // repeated as a page 1 load.
	                    operator = 0;
	                	Dir dir = (Dir) obj;
	                	// ListDirTask reads its parameters by position: computerId as a String,
	                	// the path, the page as an Integer, and an optional refresh flag.
	                	new ListDirTask().execute(String.valueOf(computerId), dir.getPath(), 1);
	                
	                } else if (obj instanceof File) {
	                }
	            }
	    });
		
		// Reloads the page on screen and passes "true" so ListDirTask skips the cache and asks the
		// server again. Before any listing exists it asks for path "" at page 1.
		refreshButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String path = "";
				int pageNumb = 1;
				if (currentDir!=null) {
					path = currentDir.getPath();
					pageNumb = currentDir.getPageNumb(); 
				}
				new ListDirTask().execute(String.valueOf(computerId), path, pageNumb, "true");
			}
			
		});
		
	    // Goes to currentDir's outpath and reopens the page remembered in that path's DirHolders
	    // pos. For example, if the parent was last seen on page 3, page 3 is requested; with no
	    // cache entry it asks for page 1. No refresh flag is passed, so a cached page is reused.
	    parentButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String path = "";
                int pageNumb = 1;
                if (currentDir!=null) {
                    path = currentDir.getOutpath();
                    if(cache.get(path) != null) {
                   	 pageNumb = cache.get(path).getPos();
                    }
                        
                }
                new ListDirTask().execute(String.valueOf(computerId), path, pageNumb);
            }
            
        });

		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		
		//点击上一页
		btn_previous = (Button) findViewById(R.id.btn_previousPage);
		btn_previous.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
            	previousPage();
            }
            
        });
		
		//点击下一页
		btn_next = (Button) findViewById(R.id.btn_nextPage);
		btn_next.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
            	nextPage();
            }
            
        });
		
	}
	
	/**
	 * 点击上一页按钮
	 */
	private void previousPage(){
		// Does nothing before the first listing. operator is set before the bounds checks, so even
		// a click that is then rejected marks the last request as "previous".
		if (currentDir!=null) {
			operator = 1;
		 
			 //首页
			 if(currentDir.getPageNumb() == 1) {
			 	return;
			 }
			 //超出页数直接返回
			 if (currentDir.getPageNumb() - 1 < 1) {
			 	return;
			 }
			 
			 // Passes "false" so a cached copy is used if present; from page 3 this asks for page
			 // 2.
			 new ListDirTask().execute(String.valueOf(computerId), currentDir.getPath(), currentDir.getPageNumb()-1,"false");
		 }
	}
	
	/**
	 * 点击下一页按钮
	 */
	private void nextPage() {
		// As in previousPage, operator is set to 2 before the checks, whether or not a request
		// follows.
		if (currentDir!=null) {
			operator = 2;
			
			//共多少页
			int itemPage = currentDir.getItems()/currentDir.getPageSize();
		    // Rounds the page count up: 45 items with page size 20 gives 45/20 = 2, and the
		    // remainder 5 > 0 makes it 3 pages.
		    itemPage = (currentDir.getItems()%currentDir.getPageSize()>0) ? (itemPage+1) : itemPage;
	
		    //尾页
		    if(currentDir.getPageNumb() == itemPage) {
		    	// Already on the last page, for example page 3 of 3, so nothing is requested.
		    	return;
		    }
		    //超出页数直接返回
		    if (currentDir.getPageNumb()+1 < 1) {
		    	return;
		    }
		    
		    // Asks for the following page without a refresh, so a cached copy is preferred.
		    new ListDirTask().execute(String.valueOf(computerId), currentDir.getPath(), currentDir.getPageNumb()+1,"false");
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        
        Log.d(LOG_TAG, "onResume");
        
        // Only the first resume, or a resume before any listing succeeded, reads the intent and
        // loads. Returning from another activity keeps the current listing and cache.
        if (currentDir == null) {
	        //取得传入的参数 
	        this.computerId = getIntent().getLongExtra("computerId", 0);
	        this.computerName = getIntent().getStringExtra("computerName");
	        this.computerMAC = getIntent().getStringExtra("computerMAC");
	        // May be null; ListDirTask turns null into "", the same key the refresh and parent
	        // buttons use before a listing exists.
	        String path = getIntent().getStringExtra("path");
	        
	        // Drops pages left from any earlier load, so pages are not mixed with stale entries.
	        cache.clear();
	        
	        // Names of 15 or more characters are cut to their first 12 plus "...". A 20-character
	        // name shows 12 characters, while a 14-character name is shown in full.
	        if (TextUtils.isEmpty(computerName)) {
	            setTitle(getString(R.string.app_name));
	        } else if (computerName.length() >= 15) {
	            String substr = TextUtils.substring(computerName, 0, 12);
	            setTitle(getString(R.string.app_name)+" @"+substr+"...");
	        } else {
	            setTitle(getString(R.string.app_name)+" @"+computerName);
	        }
	        
	      new ListDirTask().execute(String.valueOf(computerId), path, 1);
        }
    }
	
	/**
	 * Loads one page of a folder listing off the UI thread. doInBackground stores its parameters
	 * in the fields below so that onPostExecute can pass them on to the password dialog. The
	 * String computerId field hides the activity's Long field inside this class.
	 */
	private class ListDirTask extends AsyncTask<Object, Void, Dir> {
		private String computerId = null;
		private String path = null;
		private int pageNumb;
		private String refresh = null;
		ProgressDialog progressDialog;
		@Override
        protected void onPreExecute() {
			// If showing fails, the exception is only printed and progressDialog stays null, which
			// onPostExecute checks before dismissing.
			try {
				progressDialog = ProgressDialog.show(FileActivity.this, "", getString(R.string.load_data_inprocess),true);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

		
		@Override
		protected Dir doInBackground(Object... params) {
			// Parameter 0 must be a String, or the cast throws inside the background thread.
			computerId = (String) params[0];
            path = (String) params[1];
            path = (path==null)?"":path;
            
            // Parameter 2 must be a boxed Integer; callers pass int literals or page arithmetic,
            // which autobox.
            pageNumb = (Integer) params[2];
			
            // With only three parameters the call counts as a non-refresh, so a cached page may be
            // served.
            refresh = (params.length > 3) ? (String) params[3] : "false";
            
            Dir dir = null;
			//如果Cache中已存在缓存内容
             if (cache.get(path)!=null&&cache.get(path).getMap().get(new Integer(pageNumb))!=null && !"true".equals(refresh)) {
            	 currentDirHolders = cache.get(path);
            	 currentDirHolders.setPos(pageNumb);
            	 
                DirHolders dirHolders = cache.get(path);
                dir = dirHolders.getMap().get(new Integer(pageNumb));
             } else {
                // When the PC holds a socket connection, the listing is read through it. The page
                // number is not passed, and the result is not stored in the cache.
                CommandSocketReader csr = (CommandSocketReader)androidSocketManage.getCommandSocketReader(computerMAC);
                
                if (csr != null)
                    dir = csr.listDir(csr, path);
                //同步返回
                else {
                    // HTTP route: the stored username and password from REMApplication go with the
                    // computer id, path and page.
                    SyncServer delegate = new SyncServer();
                    REMApplication app = (REMApplication) getApplication();
                    
                    try {
                         dir = delegate.listDir(
                                FileActivity.this, 
                                app.getUsername(), 
                                app.getPassword(),
                                computerId, 
                                path, 
                                pageNumb);
                         
                         // A null reply stays null, and onPostExecute shows the network error
                         // toast.
                         if (dir == null) {
                             dir = null;
                         } else if (dir.getPath().equals("") && !path.equals("")) {
                             dir = null;
                         } else if (dir.getVersion() == 0) {
                             // 兼容老版本	
                             DirHolders dirHolders = cache.get(path);
                             
                             if (dirHolders == null) {
                                 dirHolders = new DirHolders();
                                 
                                 cache.put(path, dirHolders);
                             } else {
                                 // An unpaged reply replaces every earlier page of this path, so
                                 // old page entries are dropped.
                                 dirHolders.getMap().clear(); 
                             }
                             
                             dirHolders.setCount(dir.getItems());
                             // With page size Integer.MAX_VALUE, onPostExecute computes
                             // count/MAX_VALUE = 0, plus 1 for any remainder. That is at most one
                             // page, so the paging buttons stay hidden.
                             dirHolders.setPageSize(Integer.MAX_VALUE);
                             dirHolders.getMap().put(1, dir);
                             
                             currentDirHolders = dirHolders;
                             currentDirHolders.setPos(1);
                         } else if (dir.getCode().equals("0")) { // 密码正确或者无Share密码
                             DirHolders dirHolders = cache.get(path);
                            
                             if (dirHolders == null) {
                                 dirHolders = new DirHolders();
                                 
                                 cache.put(path, dirHolders);
                             } else if (dirHolders.getCount()!=dir.getItems() 
                                         || dirHolders.getPageSize() != dir.getPageSize()) {
                                 dirHolders.getMap().clear();
                             }
                             
                             dirHolders.setCount(dir.getItems());
                             dirHolders.setPageSize(dir.getPageSize());
                             // Stored under the page number the server reports, which is also the
                             // one made current, rather than the one requested.
                             dirHolders.getMap().put(dir.getPageNumb(), dir);
                             
                             currentDirHolders = dirHolders;
                             currentDirHolders.setPos(dir.getPageNumb());
                         } else if (dir.getCode().equals("1")) {
                             
                         }
                    } catch (Exception e) {
                         e.printStackTrace();
                    }
                }
			}
			
			// A code "1" reply is not cached and is returned as is, so onPostExecute can ask for
			// the password. If the server call throws, dir stays null unless it had already been
			// assigned.
			return dir;
		}
		
		@Override
        protected void onPostExecute(Dir dir) {
			// Dismissed first so the spinner closes on every outcome, including failure.
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}

			if (dir != null) {
             // Only version 0, or version 1 with code "0", is displayed. Any other version/code
             // pair, apart from the password case below, leaves the screen unchanged with no
             // message.
             if (dir.getVersion() == 0 
                    || (dir.getVersion() == 1 && dir.getCode().equals("0"))) {
                currentDir = dir;
                TextView textView = (TextView)findViewById(R.id.PathText);
                textView.setText(dir.getPath());
                
                //adapter
                adapter = new FileAdapter(FileActivity.this, dir, screenWidth);

                //gridview setAdapter
                FileActivity.this.gridView.setAdapter(adapter);
                
                // May be null after a socket listing made before anything was cached. The path is
                // still shown, but the paging buttons keep their earlier state.
                if (currentDirHolders != null) {
                    //当前电脑该文件夹一共有多少页
                    int itemPage = currentDirHolders.getCount()/currentDirHolders.getPageSize();
                    // Same rounding up as nextPage: a count of 45 with page size 20 gives 3 pages.
                    itemPage = (currentDirHolders.getCount()%currentDirHolders.getPageSize()>0) ? (itemPage+1) : itemPage;
                    
	                 //小于等于1页(不显示上一页、下一页按钮)
	                 if (itemPage > 1) {
	                	 // The page position is added to the path, for example "(2/3页)".
	                	 textView.setText(dir.getPath()+"\t("+dir.getPageNumb()+"/"+itemPage+"页)");
	                	 btn_previous.setVisibility(View.VISIBLE);
	                     btn_next.setVisibility(View.VISIBLE);
	                     
	                     
	                     // With exactly two pages, page 1 enables only next and any other page
	                     // enables only previous.
	                     if(itemPage == 2) { //2页
	                        	if (dir.getPageNumb() == 1) {  //首页           // 1/2
	                        		btn_previous.setEnabled(false);
	                        		btn_next.setEnabled(true);
	                        	}
	                        	else {    //尾页
	                        		btn_previous.setEnabled(true);
	                        		btn_next.setEnabled(false);
	                        	}
	                     }
	                     else {  //3页及以上
	                    	 // With three or more pages, the first page disables previous, the
	                    	 // last disables next, and middle pages enable both.
	                    	 if (dir.getPageNumb() == 1) {  //首页               // 1/4
	                    		 btn_previous.setEnabled(false);
	                    		 btn_next.setEnabled(true);
	                    	 }
	                    	 else if(dir.getPageNumb() == itemPage) {   //尾页    // 4/4
	                    		 btn_previous.setEnabled(true);
	                    		 btn_next.setEnabled(false);
	                    	 }
	                    	 else {                                               // 2/4、3/4
	                    		 btn_previous.setEnabled(true);
	                    		 btn_next.setEnabled(true);
	                    	 } 
	                     }
	                }
	                else {
	                    // INVISIBLE keeps the buttons' layout space, so the grid does not jump
	                    // between paged and unpaged folders.
	                    btn_previous.setVisibility(View.INVISIBLE);
	                    btn_next.setVisibility(View.INVISIBLE);
	                }
                }
             } else if (dir.getVersion() == 1 && dir.getCode().equals("1")) {
                 // The dialog repeats a request chosen by operator; for an open it uses the path
                 // passed here.
                 showPasswordDialog(path, pageNumb, refresh);
             }
			} else {
				// Also reached when a reply was discarded above, such as an empty path returned
				// for a non-empty request.
				Toast.makeText(
                        FileActivity.this.getApplicationContext(), 
                        getString(R.string.toast_network_error), 
                        Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // (1)通过AdapterContextMenuInfo类中的position属性获得选中项的position
        AdapterContextMenuInfo menuinfo = (AdapterContextMenuInfo) menuInfo;
        
        // (2)通过(1)的position，获得该单选按钮对象的实体类记录
        Object obj = adapter.getItem(menuinfo.position);
        
        // Item id 1 opens a folder and id 2 downloads a file. onContextItemSelected picks its
        // action from the adapter item's type, not from the id.
        if (obj instanceof Dir) {
            // (3)显示菜单
            menu.add(0, 1, 0, getString(R.string.open_dir));
        } else if (obj instanceof File) {
            // The label shows ContextSave.path, the folder the HTTP download writes into.
            menu.add(0, 2, 0, "下载到"+ContextSave.path);
        }
     
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        // (3)获得该选项菜单所对应的列表项
        AdapterContextMenuInfo contextmenuinfo = (AdapterContextMenuInfo) item.getMenuInfo();
        
        // Looks the item up again by position; this assumes the adapter has not been replaced
        // since the menu opened.
        Object obj = adapter.getItem(contextmenuinfo.position);
        if (obj instanceof Dir) {
            Dir dir = (Dir) obj;
            
            // Opens page 1 without changing operator, so a password prompt from here repeats
            // whatever request came before it.
            new ListDirTask().execute(String.valueOf(computerId), dir.getPath(), 1);
        } else if (obj instanceof File) {
            File file = (File) obj;
            // download file
            String filePath = file.getPath();
            String fileName = file.getName();
            
            // For a ".lnk" shortcut with a non-empty target, the target is downloaded instead and
            // named after the text following its last backslash; a target of C:\docs\a.txt gives
            // "a.txt".
            String ext = StringUtils.substringAfterLast(file.getName(),".");
            if("lnk".equalsIgnoreCase(ext) && !StringUtils.isEmpty(file.getTarget())){
                filePath = file.getTarget();
                fileName =  StringUtils.substringAfterLast(filePath, "\\");
            }
            
            
            // The notification is built before the route is chosen, showing 0 of 100 and "0%", and
            // is shared with whichever task runs.
            Notification notification = new Notification(R.drawable.remlogo, 
                                                         getString(R.string.download_ticker), 
                                                         System.currentTimeMillis());
            notification.contentView = 
                    new RemoteViews(
                            this.getApplication().getPackageName(), 
                            R.layout.downloadprogress);
            notification.contentView.setProgressBar(
                    R.id.DownloadProgress, 
                    100, 
                    0, 
                    false);
            notification.contentView.setTextViewText(R.id.DownloadTitle, fileName);
            notification.contentView.setTextViewText(R.id.DownloadPercent, "0%");
            
            // Tapping the notification opens the download manager; after a finished download the
            // task replaces this with an intent that views the file.
            Intent intent = new Intent(this, DownloadActivity.class);
            
            notification.contentIntent = 
                    PendingIntent.getActivity(
                            this, 
                            0, 
                            intent, 
                            0);
            
            notificationManager.notify(notificationId, notification);
            
            //通过socket下载Pc文件
            CommandSocketReader csr = (CommandSocketReader)androidSocketManage.getCommandSocketReader(computerMAC);
            if(null == csr ){  //走wifi
                // Size is measured in whole megabytes: 104857600 bytes gives 100 and is refused,
                // while 104857599 gives 99 and is allowed. The early return skips the increment,
                // so the next download reuses this notification id.
                if((file.getLength()/1024/1024) >= 100){  //超过100MB的文件不让wifi下载
                    Toast.makeText(this, getString(R.string.fileLengthInfo), Toast.LENGTH_LONG).show();
                    notificationManager.cancel(notificationId);  //取消通知
                    return super.onContextItemSelected(item);
                }
                // Registering the task in DownloadActivity.list lets the download manager screen
                // show its percent and set it to cancel; this uuid is not the one DownloadFileTask
                // sends to the server.
                DownloadTask downloadTask = new DownloadTask();
                String uuid = java.util.UUID.randomUUID().toString();     //产生下载该文件的标识
                downloadTask.setUuid(uuid);
                downloadTask.setFileName(fileName);
                DownloadActivity.list.add(downloadTask);
                // Parameters by position: computer id, remote path, local file name, notification
                // id, notification, and the shared DownloadTask.
                new DownloadFileTask()
                .execute(String.valueOf(computerId), filePath, fileName, notificationId, notification, downloadTask);
            }else {  // 走socket
                // The PC is asked to send the file. The returned uuid is how
                // DownloadFileTaskBySocket later finds the matching task in DownloadActivity.list.
                String uuid = csr.sendGetFileFromPcCommand(filePath);
                new DownloadFileTaskBySocket()
                .execute(String.valueOf(computerId), filePath, fileName, notificationId, notification,uuid);
            }
            // Gives the next download its own notification, whichever route this one used.
            notificationId++;
        }
        return super.onContextItemSelected(item);
    }
	
	/**
	 * Fetches one file with an HTTP POST into ContextSave.path, mirrors progress into the
	 * notification, and watches the shared DownloadTask for a cancel request. It returns true only
	 * when the bytes written equal the content length.
	 */
	private class DownloadFileTask extends AsyncTask<Object, Integer, Boolean> {
        int notificationId;
        Notification notification;
        /**
         * Sent to the server with the download request and again with the cancel request, so both
         * refer to the same transfer.
         */
        String uuid = java.util.UUID.randomUUID().toString();     //产生下载该文件的标识
        /**
         * Time of the last notification redraw, used to limit redraws to one every 800 ms.
         */
        long lastRefreshTime=0;
        java.io.File downloadFile;
        DownloadTask downloadTask;
        
	    @Override
        protected Boolean doInBackground(Object... params) {
	        // Fixed positions match the execute call in onContextItemSelected.
	        notificationId = (Integer) params[3];
	        notification = (Notification) params[4];
	        downloadTask = (DownloadTask) params[5];
	        
            String url = UrlBroker.getUrlOfFileDownload();
            
            // A new client for each download; the finally block shuts its connection manager down
            // on every outcome.
            HttpClient client = new DefaultHttpClient();
            try {
                REMApplication app = (REMApplication) FileActivity.this.getApplication();
                
                HttpPost httpPost = new HttpPost(url);
            
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("username",app.getUsername()));
                nameValuePairs.add(new BasicNameValuePair("password", app.getPassword()));
                nameValuePairs.add(new BasicNameValuePair("computerId", (String)params[0]));
                nameValuePairs.add(new BasicNameValuePair("path", (String) params[1]));
                nameValuePairs.add(new BasicNameValuePair("uuid", uuid));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response = client.execute(httpPost);

                // A non-200 status or a missing body skips to the final return false without
                // changing the task's operator.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    
                    if (entity != null) {
                      // An unknown length (-1) or 0 skips the copy loop. count then stays 0, so a
                      // zero-length body returns true and an unknown length returns false.
                      final long length = entity.getContentLength();
                      InputStream inputStream = entity.getContent();

                      String downloadDirectory = ContextSave.path;
                      java.io.File f = new java.io.File(downloadDirectory);
                      
                      if(!f.exists()) {
                          f.mkdirs();
                      }
                      
                      String fileName = (String) params[2];
                      // 没有扩展名时整个文件名作为前缀
                      int dotIndex = fileName.indexOf(".");
                      if (dotIndex < 0) {
                          dotIndex = fileName.length();
                      }
                      String prefix = TextUtils.substring
                                      (fileName, 
                                       0, 
                                       dotIndex);
                      String suffix = TextUtils.substring(
                                      fileName, 
                                      dotIndex, 
                                      fileName.length());
                      downloadFile = new java.io.File(downloadDirectory, fileName);
                      int i = 0;
                      // Never overwrites an existing file: if a.txt exists, a(1).txt is tried,
                      // then a(2).txt, and so on.
                      while(downloadFile.exists()) {
                          i++;
                          downloadFile = 
                                  new java.io.File(
                                      downloadDirectory, 
                                      prefix+"("+i+")"+suffix);
                      }
                      
                      // A remote name whose path resolves outside the download folder throws, and
                      // the catch below marks the task as failed.
                      if (!isInDirectory(new java.io.File(downloadDirectory, ""), downloadFile)) {
                          throw new IOException("File name leaves download directory: " + fileName);
                      }
                      
                      // A name with separators that stays inside the folder may point into a
                      // subfolder, so its parent is created.
                      if(!downloadFile.getParentFile().exists()) {
                          downloadFile.getParentFile().mkdirs();
                      }
                      
                      downloadFile.createNewFile();
                      
                      long count = 0;
                      
                      if(length > 0) {
                          BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(downloadFile));
                          try {
                      
                          // Reads in 1 KB chunks.
                          byte[] buf = new byte[1024];
                          int numread = -1;
                          int newprogress = 0;
                          int progress = 0;
                          // Counts empty reads in a row. After 1000 of them with 50 ms sleeps,
                          // about 50 seconds without data, the loop gives up; -1 at the end of the
                          // stream counts as empty too.
                          int timeoutNum = 0;
                       
                          while(count < length && timeoutNum < 1000) {
                            numread = inputStream.read(buf);

                            if(numread <= 0) {
                                timeoutNum++;
                                Thread.sleep(50);
                                continue;
                            }
                            
                            fos.write(buf,0,numread);
                            // Flushing after each chunk keeps the file on disk in step with the
                            // reported percent.
                            fos.flush();
                            
                            count += numread;
                            timeoutNum = 0;
                            // Percent of the total received: 512 of 2048 bytes gives 25.
                            newprogress = (int)(count*100.0f/ length);
                            
                            //判断是否要取消下载
                            if(downloadTask.getOperator()==DownloadTask.Operator.cancel){
                                publishProgress(new Integer[]{downloadTask.getPercent()});
                                cancelDownload((String)params[0], (String)params[1]);
                                break;
                            }
                            
                            // Publishes only when the whole percent rises, so there are at most
                            // about 100 updates per file.
                            if(newprogress > progress) {
                              publishProgress(newprogress);
                              downloadTask.setPercent(newprogress);
                              progress = newprogress;
                            }
                          }
                          } finally {
                              fos.close();
                          }
                        }
                        
                        // On cancel the partial file is deleted and downloadFile is set to null.
                        if(downloadTask.getOperator()==DownloadTask.Operator.cancel){
                            if (downloadFile.exists()) {
                                downloadFile.delete();
                                downloadFile = null;
                            }
                        }
                      inputStream.close();
                      
                      // Success requires the exact byte count, so a cancelled or stalled transfer
                      // falls through to false.
                      if(count == length) {
                          lastRefreshTime = 0;
                          downloadTask.setFile(downloadFile);
                          publishProgress(100);
                          downloadTask.setOperator(DownloadTask.Operator.finish);
                          return true;
                      }
                      return false;
                    }
                }
            } catch (Exception e) {
                // Any exception, including the folder check above, marks the shared task as failed
                // so the manager screen and onPostExecute can see it.
                downloadTask.setOperator(DownloadTask.Operator.failure);
            } finally {
                client.getConnectionManager().shutdown();
            }
            
            return false;
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Visibility 4 is INVISIBLE and 0 is VISIBLE: the bar and percent are hidden and the
            // cancelled text is shown.
            if(downloadTask.getOperator() == DownloadTask.Operator.cancel){      //取消下载
                Log.d(this.getClass().getName(), "progress==-1 is call");
                notification.contentView.setViewVisibility(R.id.DownloadPercent, 4);
                notification.contentView.setViewVisibility(R.id.DownloadProgress, 4);
                notification.contentView.setViewVisibility(R.id.tv_cancel, 0);
                notificationManager.notify(notificationId, notification);
                return;
            }
            
            // The bar is redrawn at most once every 800 ms, except that 100 is always drawn;
            // notify is still called on every update.
            if(System.currentTimeMillis() - lastRefreshTime > 800 
                || progress[0] == 100) {
              notification.contentView.setProgressBar(R.id.DownloadProgress, 100, progress[0], false);
              notification.contentView.setTextViewText(R.id.DownloadPercent, progress[0]+"%");
              
              lastRefreshTime = System.currentTimeMillis();
            }
            notificationManager.notify(notificationId, notification);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // A percent of -1 suppresses the error toast; this class never sets -1 itself.
            if (downloadTask.getOperator() != DownloadTask.Operator.finish) {
                if (downloadTask.getPercent() != -1) {  //网络异常并且不是取消下载
                    Toast.makeText(
                            FileActivity.this.getApplicationContext(), 
                            getString(R.string.toast_network_error), 
                            Toast.LENGTH_SHORT).show();
                }
             } else {
                 // On success, tapping the notification opens the file with ACTION_VIEW, using the
                 // MIME type that MimeUtils gives for the file name.
                 Intent notificationIntent = new Intent(android.content.Intent.ACTION_VIEW);
                 String type = MimeUtils.getMimeType(downloadFile.getName());
                 notificationIntent.setDataAndType(Uri.fromFile(downloadFile), type);
                 
                 notification.contentIntent = PendingIntent.getActivity(FileActivity.this, 0, notificationIntent, 0);
                 notificationManager.notify(notificationId, notification);
             }
        }
	    
        /**
         * 通知服务器取消该标识的下载
         * @param computerId
         * @param path
         */
        private void cancelDownload(String computerId, String path) {
            // Sends the credentials, computer id and this task's uuid to the close URL. The path
            // argument is not sent, and errors are only logged.
            String url = UrlBroker.getUrlOfCloseFileDownload();
            
            HttpClient client = new DefaultHttpClient();
            try {
                REMApplication app = (REMApplication) FileActivity.this.getApplication();
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("username",app.getUsername()));
                nameValuePairs.add(new BasicNameValuePair("password", app.getPassword()));
                nameValuePairs.add(new BasicNameValuePair("computerId", computerId));
                nameValuePairs.add(new BasicNameValuePair("uuid", uuid));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response = client.execute(httpPost);

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // The response body is not read.
                    response.getEntity();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Download file error >>>", e);
            } finally {
                client.getConnectionManager().shutdown();
            }
           
        }
	}
	
	
	/**
	 * Transfers no bytes itself. It polls DownloadActivity.list for the task with the given uuid
	 * and copies that task's percent and state into the notification.
	 */
	private class DownloadFileTaskBySocket extends AsyncTask<Object, Integer, Void> {
	    DownloadTask downloadTask;
	    int notificationId;
	    Notification notification;
	    java.io.File downloadFile;
	    
	    @Override
        protected Void doInBackground(Object... params) {
	        notificationId = (Integer) params[3];
            notification = (Notification) params[4];
    	    String uuid  = (String) params[5];
    	    // Start time for the 120-second limit on finding the task.
    	    long d = (new Date()).getTime();
            // Polling interval in milliseconds.
            long waite = 900;
            int progress = 0;
            
            while(true){
                /**
                 * 通过标识拿到下载任务
                 */
                if(null == downloadTask){
                    for(DownloadTask t : DownloadActivity.list){
                        if(t.getUuid().equals(uuid)){                         
                            downloadTask = t;                       
                            break;
                        }
                    }
                }
                if(null != downloadTask){
                    int progressnew = downloadTask.getPercent();
                     // Publishes only on change, so an unchanged percent causes no notification
                     // traffic.
                     if(progressnew != progress){
                         publishProgress(progressnew);
                         progress = progressnew;
                     }
                }
                // 超过120秒仍未找到下载任务，或任务已结束
                if(((new Date()).getTime() - d)> 120000 && null==downloadTask  ||  null!=downloadTask  && downloadTask.getOperator() ==  DownloadTask.Operator.finish  
                     ||  null!=downloadTask  && downloadTask.getOperator() ==  DownloadTask.Operator.cancel  
                     ||  null!=downloadTask  && downloadTask.getOperator() ==  DownloadTask.Operator.failure)
                     return null;
                // Once the task has been found the 120-second limit no longer applies; polling
                // goes on until the task reaches finish, cancel or failure.
                try {
                    Thread.sleep(waite);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Before the task is found there is no state to show.
            if(null == downloadTask ) return;
            if(downloadTask.getOperator() != DownloadTask.Operator.cancel){   //不是取消下载
                notification.contentView.setProgressBar(R.id.DownloadProgress, 100, progress[0], false);
                notification.contentView.setTextViewText(R.id.DownloadPercent, progress[0]+"%");
            }else{    //取消下载
                notification.contentView.setViewVisibility(R.id.DownloadPercent, 4);
                notification.contentView.setViewVisibility(R.id.DownloadProgress, 4);
                notification.contentView.setViewVisibility(R.id.tv_cancel, 0);
            }
            notificationManager.notify(notificationId, notification);
        }
        @Override
        protected void onPostExecute(Void result) {
            // If the task was never found within 120 seconds, no message is shown and the
            // notification stays at its initial state.
            if(null == downloadTask ) return;
            if (downloadTask.getOperator() != DownloadTask.Operator.finish) {
                // Only a failure shows the toast; a cancel ends silently.
                if(downloadTask.getOperator() != DownloadTask.Operator.cancel)     //不是取消下载
                    Toast.makeText(
                           FileActivity.this.getApplicationContext(), 
                           getString(R.string.toast_network_error), 
                           Toast.LENGTH_SHORT).show();
            } else {
                downloadFile = downloadTask.getFile();
                // A finished task with no file leaves the notification without a view action.
                if(null == downloadFile) return;
                Intent notificationIntent = new Intent();  
                notificationIntent.setAction(android.content.Intent.ACTION_VIEW);
                String type = MimeUtils.getMimeType(downloadFile.getName());
                notificationIntent.setDataAndType(Uri.fromFile(downloadFile), type);
                notification.contentIntent = PendingIntent.getActivity(FileActivity.this, 0, notificationIntent, 0);
                notificationManager.notify(notificationId, notification);
            }
            
            
        }
       
	}

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Adding the separator stops
     * "/sdcard/dl" from accepting "/sdcard/dl2/x". The folder itself fails the test because its
     * canonical path has no trailing separator.
     */
    private static boolean isInDirectory(java.io.File dir, java.io.File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(java.io.File.separator)) {
            base = base + java.io.File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        
        super.onDestroy();
    }
    
    
    /**
     * 输入密码对话框
     * @param path
     * @param pageNumb
     * @param refresh
     */
    private void showPasswordDialog(final String path, final int pageNumb, final String refresh) {
        // Opens at most one dialog at a time, and only after onResume has set computerId.
        if (passwordDialog == null && computerId != null) {
      
      final EditText et = new EditText(this);
      // Prefilled with the password last saved for this computer id.
      et.setText(MySharedPreferences.getComputerPassword(this,String.valueOf(computerId)));
      et.setSingleLine(true);
      et.setTransformationMethod(PasswordTransformationMethod.getInstance());
      
      passwordDialog = new AlertDialog.Builder(this);
      passwordDialog.setTitle("访问密码不正确");
      passwordDialog.setMessage("请输入此电脑的访问密码:");
      passwordDialog.setIcon(android.R.drawable.ic_dialog_info);
      passwordDialog.setView(et);
      passwordDialog.setPositiveButton("确定", 
            new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                String s = et.getText().toString();
                
                // The entered text is only saved here; it is not passed directly to the listing
                // request that follows.
                MySharedPreferences.saveComputerPassword(FileActivity.this,String.valueOf(FileActivity.this.computerId),s);
                
                // Nothing listed yet: repeats onResume's setup and loads the intent's path from
                // page 1.
                if (currentDir == null) {
                    //取得传入的参数 
                    FileActivity.this.computerId = getIntent().getLongExtra("computerId", 0);
                    FileActivity.this.computerName = getIntent().getStringExtra("computerName");
                    FileActivity.this.computerMAC = getIntent().getStringExtra("computerMAC");
                    String path = getIntent().getStringExtra("path");
                    
                    cache.clear();
                    
                    if (TextUtils.isEmpty(computerName)) {
                        setTitle(getString(R.string.app_name));
                    } else if (computerName.length() >= 15) {
                        String substr = TextUtils.substring(computerName, 0, 12);
                        setTitle(getString(R.string.app_name)+" @"+substr+"...");
                    } else {
                        setTitle(getString(R.string.app_name)+" @"+computerName);
                    }
                    new ListDirTask().execute(String.valueOf(computerId), path, 1);
                } else {
                    // Repeats by operator: 0 loads page 1 of the requested path, while 1 and 2
                    // run previousPage or nextPage again, which recompute their target from
                    // currentDir.
                    if (operator == 0) {    //第一次访问该电脑或点击文件夹
                        new ListDirTask().execute(String.valueOf(computerId), path, 1);
                    } else if (operator == 1) { //点击上一页
                        previousPage();
                    } else if (operator == 2) { //点击下一页
                    	nextPage();
                    }
                }
                
                // Clearing the builder lets a later code "1" reply open a new dialog.
                FileActivity.this.passwordDialog = null;
            } 
        }); 
      
        passwordDialog.setNegativeButton("取消",
            new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                    // Declining the password closes the whole screen.
                    FileActivity.this.finish();
                    
                    FileActivity.this.passwordDialog = null;
                } 
        });
        
        passwordDialog.show();     
        }
    }
    
    
    /* 创建菜单 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu); //调用父类创建菜单的方法        
        
        //参数说明:添加一个菜单项，有四个参数，分别是组ID、菜单项ID、排序、和菜单文字
        //                                           下载管理                 
        menu.add(0, 1, 0, R.string.download_manage).setIcon(android.R.drawable.stat_sys_download);
        
        menu.findItem(1);
        return true;
    }

  //菜单选项单击事件，参数item为用户选中菜单项
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 opens DownloadActivity; every id, including 1 after the break, is also passed to
        // the superclass.
        switch(item.getItemId()) {
        case 1: //下载管理
                
            Intent intent = new Intent(this, DownloadActivity.class);

            startActivity(intent);
            
            
            break;
        }
        return super.onOptionsItemSelected(item);
    }

}
