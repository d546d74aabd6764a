/*
 * Shows the files of one directory on this phone and sends a long-pressed file to the target
 * device described by the launching intent. onResume reads the target's extras and starts a
 * WorkFile task. WorkFile lists the directory in the background and fills a fresh
 * OtherFile_listAdapter. Taps on folders and the back button start more WorkFile runs over the
 * shared files list and upFile path. A confirmed long-press calls work, which picks a route by the
 * DeviceType extra: an HTTP pull by the PC, an upload through SyncServer, a direct TransferFile
 * socket, or a gateway handler. Wake and Wi-Fi locks are held from onResume to onPause.
 */
package com.zenlevan.android;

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
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlevan.bean.Device;
import com.zenlevan.computerfile.Command;
import com.zenlevan.computerfile.Protocol;
import com.zenlevan.config.Config;
import com.zenlevan.server.SyncServer;
import com.zenlevan.socket.AndroidSocketManage;
import com.zenlevan.socket.CommandSocketReader;
import com.zenlevan.tools.AddressUtil;
import com.zenlevan.tools.ComparatorFile;
import com.zenlevan.tools.DownloadState;
import com.zenlevan.tools.NetUtil;
import com.zenlevan.tools.OtherUtil;
import com.zenlevan.tools.StringUtils;
import com.zenlevan.tools.Tools;
import com.zenlevan.transferfile.GetwayRequestHandler;
import com.zenlevan.transferfile.TransferFile;

import java.io.File;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于显示文件列表的类
 * */
public class OtherFile_List extends ListActivity implements AdapterView.OnItemLongClickListener {
	
	/**
	 * Both locks are built once in onCreate, acquired in onResume and released in onPause, so
	 * onPause depends on onCreate having set them.
	 */
	private WifiManager.WifiLock mWifiLock = null; //wifi锁	
	private PowerManager.WakeLock mWakeLock; //唤醒锁
	/*其他文件类型文件备注*/
	private LinearLayout otherfilebzlayout;  //备注布局
	private LinearLayout otherfilemainlayout;//其他类型界面主布局
	private Button otherfile_beizhuBut;      //文件备注按钮
	private Button otherbzok;                //文件确定
	private Button otherbzcancel;            //文件取消
	/**
	 * The LOCAL and getway routes send this remark text with the file. It is cleared after those
	 * sends start and after a successful server upload.
	 */
	private EditText otherbzInfo; 
	/**
	 * This is the last item clicked or long-pressed. The confirm dialog's listener reads the field
	 * when the user confirms, not when the dialog opened.
	 */
	private File file; //当前文件
	/**
	 * This is the directory shown now, and null means the listing started at the root. The back
	 * button and folder taps rewrite it before each WorkFile run.
	 */
	private String upFile = null; //上级文件路径
	/**
	 * WorkFile replaces this list with folders first, then files. Its indexes match the adapter
	 * rows, so the click handlers use a row position directly as an index.
	 */
	public  List<File> files = new ArrayList<File>(); //文件列表
	/**
	 * Being static, it is shared by every instance of this screen. work and UploadTaskByHttp use
	 * it to look up the PC's command socket reader.
	 */
	public static String computerMAC = null; //目标电脑MAC地址(当目标设备为PC端时，该参数有效) 
	private String ipAddress;              //连接的目标IP地址
	private Device device=null;  
	private String machineName; //设备名称
	private Button collbackButton; //返回按钮
	/**
	 * It is read from the computerId extra with 0 as the default, and the server upload sends it
	 * as a string.
	 */
	private long computerId; //目标电脑ID
	/**
	 * work compares this without regard to case. A null value, or any value other than server,
	 * LOCAL or getway, makes a long-press send nothing.
	 */
	private String drivceType; //设备类型(LOCAL/server/getway)
	
	/**
	 * 文件列表长按事件
	 * */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view,int position, long id) {
		// This guards against an empty listing. The confirm dialog opens only for regular files,
		// so a long-press on a folder does nothing.
		if(files.size()>0){
			file =files.get(position);
			if(file.isFile()){
				 AlertDialog.Builder build=new AlertDialog.Builder(this).setMessage("您确认发送"+file.getAbsolutePath().
						 substring(file.getAbsolutePath().lastIndexOf(File.separator)+1)+"吗?").setTitle("提示");
				build.setPositiveButton("确认", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file field is read again here, so the send uses whichever item was
						// last assigned to it.
						work(file);
						dialog.dismiss();
					}
				});
				build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				build.create().show();
			}
		}		
		// Returning true marks the long press as handled, so the list does not also treat it as a
		// normal click.
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with the acquire calls in onResume, so each pause releases the holds taken by
		// the resume before it.
		mWakeLock.release(); // 退出应用时，取消唤醒锁，如果不取消，会耗电。
		mWifiLock.release(); // 退出应用时，取消wifi锁，如果不取消，会耗电。
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_other_list);
		/** 获取目标设备 */
		Bundle extras = getIntent().getExtras();
		// extras is used without a check, so the launching intent must carry extras. device is
		// used only by the getway route.
		device=(Device) extras.getSerializable("device");
		/** 获取电源锁，保持屏幕暗亮及CPU运行 */
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the CPU running with the screen on but dimmed.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		/** 获得wifi管理对象 */
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		/** 生成一个wifi锁 */
		mWifiLock = wm.createWifiLock("wifiLockTag");
		collbackButton = (Button) findViewById(R.id.collbackButton_list);
		collbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button walks up one level. /sdcard/DCIM becomes /sdcard because the
				// separator is at index 7, which is above 0. /sdcard has its separator at index 0,
				// so it becomes the root /. At the root, or when upFile is null, the button closes
				// the screen.
				if (upFile != null&&!getRootPath().equals(upFile)) {
					if(upFile.lastIndexOf(File.separator)>0){
						upFile = upFile.substring(0, upFile.lastIndexOf(File.separator));
						new WorkFile().execute(upFile);
					}else{
						upFile = File.separator;
						new WorkFile().execute(upFile);
					}
				} else {
					OtherFile_List.this.finish();
				}
			}
		});		
		otherfilebzlayout=(LinearLayout)findViewById(R.id.otherfilebzlayout);	
		otherfilemainlayout=(LinearLayout)findViewById(R.id.otherfile_main);
		otherfile_beizhuBut=(Button)findViewById(R.id.Otherfile_beizhuBut);
		otherbzok=(Button)findViewById(R.id.otherbzok);
		otherbzcancel=(Button)findViewById(R.id.otherbzcancel);
		otherbzInfo=(EditText)findViewById(R.id.otherbeizhuInfo);
		otherfile_beizhuBut.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// This opens the remark panel over the listing. OK hides the panel and keeps the
				// typed text for the next send, while cancel hides it and clears the text.
				otherfilebzlayout.setVisibility(LinearLayout.VISIBLE);
				otherfilemainlayout.setEnabled(false);
			}
		});
		otherbzok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				otherfilebzlayout.setVisibility(LinearLayout.GONE);
				otherfilemainlayout.setEnabled(true);
			}
		});
	
		otherbzcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				otherfilebzlayout.setVisibility(LinearLayout.GONE);
				otherfilemainlayout.setEnabled(true);
				otherbzInfo.setText("");
			}
		});
		// Long-presses go to onItemLongClick, and plain taps come through onListItemClick.
		this.getListView().setOnItemLongClickListener(this);
	}

	/**
	 * The root is the file-system separator, so with no filepath extra the listing starts at /.
	 */
	public String getRootPath() {		 
		return File.separator;
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**get the macAddress and connect Ip*/
		Intent intent=getIntent();
		// The extras are read again on every resume. upFile therefore goes back to the filepath
		// extra, or to the root when that extra is absent, and the listing restarts there.
		computerId=intent.getLongExtra("computerId", 0);
		computerMAC=intent.getStringExtra("computerMAC");
		this.machineName=Config.getDeviceName();
		this.ipAddress=getIntent().getStringExtra("DeviceIP");
		this.drivceType=getIntent().getStringExtra("DeviceType");
		this.upFile = intent.getStringExtra("filepath");
		mWakeLock.acquire(); // 如果退出应用，在退出时需要release，否则耗电	
		mWifiLock.acquire(); // 如果退出应用，在退出时需要release，否则耗电
		final String rootpath = getRootPath();
		if (rootpath == null) {
			Toast.makeText(OtherFile_List.this,R.string.notfoundsd, Toast.LENGTH_LONG).show();
		} else if (upFile == null) {
			new WorkFile().execute(rootpath);
		} else {
			new WorkFile().execute(upFile);
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only folders navigate, so a tap on a file is ignored and sending needs a long-press.
		if(files.size()>0){
			file =files.get(position);
			if(file.isDirectory()){
				String path= file.getAbsolutePath();
				upFile=path;
				new WorkFile().execute(upFile);			
			}
		}
	}
	private  void work(File file){
		// Missing or empty files are refused before any route is tried, which matches WorkFile
		// listing only files longer than zero.
		if (!file.exists() || file.length()==0)
		{
			Tools.showToast(getApplicationContext(), 0, getString(R.string.file_not_exits_or_length_zero));
			return;
		}
		AndroidSocketManage socketserverManager = new AndroidSocketManage();
		CommandSocketReader socketReader = null;		
        // In the server route, if the PC with computerMAC already has a command socket reader, the
        // phone serves the file over HTTP and asks the PC to pull it. Otherwise the file is
        // uploaded through SyncServer.
        if(drivceType!=null && drivceType.equalsIgnoreCase("server")){
            if(!StringUtils.isEmpty(computerMAC)){
              socketReader = (CommandSocketReader) socketserverManager.getCommandSocketReader(computerMAC);
              }
          if (socketReader != null) {			   
		    Log.i("SaveToMobileHttp--->", "SaveToMobileHttp--->");
		    new UploadTaskByHttp().execute(file);
	      } else {
			  Log.i("pictureSaveToserver--->", "pictureSaveToserver--->");
			  //阻止上传大于10M的大文件
			  final long fileLenghtLimit = 1024 * 1024 * 10;
			  // The limit is 1024*1024*10 = 10,485,760 bytes. A 12,000,000-byte file is refused
			  // with a toast, while a file of exactly 10,485,760 bytes still uploads.
			  long currentLength = file.length();
			  Log.i("currentLength--->", String.valueOf(currentLength));
			  if (currentLength > fileLenghtLimit) {
				 Toast.makeText(getApplicationContext(), getString(R.string.fileLengthInfo), Toast.LENGTH_SHORT).show();
			  } else {
				 new UploadTaskByServer().execute(file);
				 Log.i("SaveToServer--->", "SaveToServer--->");
			  }
		 }	
      }else if(drivceType!=null && drivceType.equalsIgnoreCase("LOCAL")){ 
		  // The LOCAL route sends a one-element list over a new socket to ipAddress using a
		  // TransferFile.
		  try {
		    List<File> files=new ArrayList<File>();  		
			files.add(file);
			boolean isConnect = true;			
			Socket socket = null;
			// The port comes from the rem.peerPort system property, or 9090 when that property is
			// unset or not a number.
			try {
			     // Opens a direct connection to the target on port 9090 and waits for it. Any
			     // failure is reported as a send error, with no other route tried.
			     socket = NetUtil.connect(ipAddress, Integer.getInteger("rem.peerPort", 9090));
			} catch (Exception e) {
				 isConnect = false;
			}
			if (!isConnect) {
			 Toast.makeText(this, getString(R.string.sendfileError), Toast.LENGTH_LONG).show();
			} else {
			 TransferFile requestHandlerThread=null;
			 String bzinfo;
			 Editable bzText=otherbzInfo.getText();
			 if(bzText!=null){
			     bzinfo=bzText.toString();
			 }else{
			     bzinfo="";
			 }
			 // TransferFile gets the open socket, this device's name, the target IP, the list, the
			 // remark and the OtherFile type tag. The remark field is cleared right after start,
			 // without waiting for the transfer.
			 requestHandlerThread = new TransferFile(socket,machineName,ipAddress,files,bzinfo,"OtherFile",getApplicationContext());
			 requestHandlerThread.start();
			 otherbzInfo.setText("");
		    }
			Log.e("SaveToconnection---------------------->", "SaveToconnection----------------->");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.sendfileError), Toast.LENGTH_LONG).show();
       }	
	}else if(drivceType!=null && drivceType.equalsIgnoreCase("getway")){ 
			// In the getway route, the handler stored under the device's MAC in
			// GetwayRequestHandler.map does the send. When isTcpClient is false it uses
			// getwaySendToClient, and when true it uses clientSendToGetway. A missing handler or a
			// thrown exception shows the send-error toast.
			try {
			 List<File> files=new ArrayList<File>();  		
			 files.add(file);
			 if(device==null){
				  Tools.showToast(getApplicationContext(),1,"device==null");
			 }else{
			  GetwayRequestHandler  getway=null;
			  String bzinfo;
			  Editable bzText=otherbzInfo.getText();
			  if(bzText!=null){
			       bzinfo=bzText.toString();
			  }else{
			       bzinfo="";
			  }
			  getway=GetwayRequestHandler.map.get(device.getMacsAddress());
			  if(getway!=null){
			      try {
			    	 if(device.isTcpClient()==false){					 				    		
					     getway.getwaySendToClient(files,bzinfo,"OtherFile",getApplicationContext());
					 }else{					 				 
					     getway.clientSendToGetway(files,bzinfo,"OtherFile",getApplicationContext());
				     }
			     } catch (Exception e) {
						Toast.makeText(getApplicationContext(), getString(R.string.sendfileError), Toast.LENGTH_LONG).show();
			     }	     
			 }else{
				 System.out.println("getway is null");
		         Toast.makeText(getApplicationContext(), getString(R.string.sendfileError), Toast.LENGTH_LONG).show();
			}
			// This runs whether or not a handler was found, but only when device is set.
			otherbzInfo.setText("");
			Log.e("SaveToconnection---------------------->", "SaveToconnection----------------->");
		 } 
	  } catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.sendfileError), Toast.LENGTH_LONG).show();
		}
	  }	 	
	}
	
	public String getUserName() {
		return REMApplication.getInstance().getUsername();	
	}
	
	/**
	 * Lists one directory path off the UI thread and rebuilds the list view from it. Each run
	 * replaces both the files field and the adapter.
	 */
	class WorkFile extends AsyncTask<String, Void, List<File>> {	
		ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			try {
				// If the dialog cannot be shown, the error is only logged, which is why
				// onPostExecute checks progressDialog for null.
				progressDialog = ProgressDialog.show(OtherFile_List.this, "",getString(R.string.load_data_inprocess), true);
			} catch (Exception e) {
				Log.e("progressDialog error:",
						"progressDialog error--->", e);
			}
		}

		@Override
		protected List<File> doInBackground(String... params) {			
			// This assigns the shared files field that the click handlers index into.
			files = listAlbums(params[0]);			
			return files;
		}
		private List<File> listAlbums(final String path) {		
			files = new ArrayList<File>();
			ArrayList<File> onlyFileList = new ArrayList<File>();// only file list
			File directory = new File(path);
			// listFiles gives null when the path is not a readable directory, and that leaves the
			// listing empty.
			File[] files2 = directory.listFiles();
			if (files2!= null&&files2.length > 0) {
				for (int i = 0; i < files2.length; i++) {
					// Hidden entries are skipped. Folders are kept whatever their size, and files
					// only when they are non-empty and readable.
					if (files2[i].isHidden()) {
						continue;
					} else if (files2[i].isDirectory()) {
						files.add(files2[i]);
					} else if (files2[i].length() > 0&&files2[i].isFile()&&files2[i].canRead()) {
						onlyFileList.add(files2[i]);
					}
				}
			}
			ComparatorFile cf = new ComparatorFile();
			Collections.sort(files, cf);
			Collections.sort(onlyFileList, cf);
			// Folders come before files. Within each group, the order is the one ComparatorFile
			// gives.
			files.addAll(onlyFileList);
			return files;
		}
		@Override
		protected void onPostExecute(List<File> files) {			
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A new adapter is set on every run, and it receives rows only when files is not null.
			setListAdapter(null);			
			OtherFile_listAdapter adapter =new OtherFile_listAdapter(OtherFile_List.this);
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);			
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			if (files != null) {				
				for (File file : files) {
					// getView reads the keys image, fileName and fileLength. Folders get a blank
					// size string.
					HashMap<String, Object> map = new HashMap<String, Object>();
					if (file.isDirectory()) {
						map.put("image", R.drawable.filedirectory);
						map.put("fileName", file.getAbsolutePath().substring(file
								.getAbsolutePath().lastIndexOf(File.separator)+1));
					    map.put("fileLength", "     ");
					    list.add(map);
					} else if(file.isFile()&&file.length()>0){
						map.put("image", Tools.getFileDrawable(file.getName()));
						map.put("fileName", file.getAbsolutePath().substring(file
								.getAbsolutePath().lastIndexOf(File.separator)+1));
						long filelength = file.length();
						String filesize = OtherUtil.getFileSize(filelength);
					    map.put("fileLength", filesize);				   
					    list.add(map);
						} 
				}
		    // Rows are added in the same order as files and pass the same filters as listAlbums,
		    // so each row sits at the same index as its File.
		    adapter.data=list;
			adapter.notifyDataSetChanged();			
			}
		}
	}
	/**
	 * Sends one PULL_FILE command per file over the PC's command socket. Each command tells the PC
	 * where to fetch the file: the phone's URL, IP and HTTP port, plus the file's path and size.
	 */
	class  SendCommandthread implements Runnable{	
		 private  String url;
		 private  CommandSocketReader socketReader;
		 private  List<File> files;
		 private  String port;
		 private  String ip;
		 private  String fileType;
		 public SendCommandthread(String url, String port,String ip,List<File> files,String fileType,
				 CommandSocketReader socketReader){
			 this.url=url;
			 this.socketReader=socketReader;
			 this.files=files;
			 this.port=port;
			 this.ip=ip;
			 this.fileType=fileType;
		 }	
		 @Override
		 public void run() {			
		 send();	
	    }
		private void send() {
			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				 Protocol protocol = new Protocol();
				 Command command = new Command();
				 command.setName("PULL_FILE");
			     // The uuid is the current time in milliseconds as text.
			     command.setUuid(String.valueOf(System.currentTimeMillis()));
				 Map<String, String> map = new HashMap<String, String>();
				 // The absolute path goes through StringUtils.convertXMLChars before it is put
				 // into the command parameters.
				 map.put("PATH", StringUtils.convertXMLChars(file.getAbsolutePath()));
			     map.put("SIZE", String.valueOf(file.length()));
				 map.put("URL",url);
				 map.put("IP", ip);
				 map.put("PORT", port);
				 map.put("FILETYPE", fileType);
				 command.setParams(map);
				 protocol.setCommand(command);
				 // socketReader is used without a null check, so the caller must supply a live
				 // reader.
				 socketReader.send(protocol);			
			}
		}
     }
    /**
	 * 通过服务器上传文件
	 */
	private class UploadTaskByServer extends	AsyncTask<File, Integer, Boolean> {
		/**
		 * Uploads the given files through SyncServer under the logged-in user's name and password,
		 * tagged with computerId and OtherFile, while a progress dialog is shown.
		 */
		ProgressDialog progressDialog = null;		
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = ProgressDialog.show(OtherFile_List.this, getString(R.string.upload_file_title),
						getString(R.string.upload_file_inprocess), true);
			} catch (Exception e) {
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}
		}
		@Override
		protected Boolean doInBackground(File... params) {
			// This only checks that the phone has an address, and the address itself is not sent
			// in the upload.
			String ipAddress = getAndroidIpAddress();
			if (ipAddress == null || ipAddress.trim().equals("")) {
				return false;
			}				
			boolean success = true;
			if (params != null&& params.length > 0) {
				for (int i = 0; i < params.length; i++) {
					File file = params[i];
					if (file.exists()) {
						SyncServer delegate = new SyncServer();
						REMApplication app = (REMApplication) getApplication();
						// &= keeps false once any upload fails, e.g. results true, false, true
						// give false. Files that no longer exist are skipped and do not change the
						// result.
						success &= delegate.uploadFile(	app.getUsername(), app.getPassword(),String.valueOf(computerId),"OtherFile", file);
					}
					// This passes the count done and the total, e.g. 1 and 1 for a single file, as
					// the two MessageFormat arguments in onProgressUpdate.
					publishProgress(i + 1, params.length);
				}
			}
			return success;		
	}
	/**
	 * 获取Android本机IP
	 */
	private String getAndroidIpAddress(){
		return AddressUtil.getIPAddress();
	}
	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (progressDialog != null) {
			String msg = MessageFormat.format(
					getString(R.string.upload_pictures_hint),
					progress[0], progress[1]);
			progressDialog.setMessage(msg);
		}
	}
		
	@Override
	protected void onPostExecute(Boolean success) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// A blank phone IP from doInBackground also ends here as a failure.
		if (!success) {
		   Toast.makeText(getApplicationContext(),	getString(R.string.toast_backup_error), Toast.LENGTH_SHORT).show();
		} else {
			otherbzInfo.setText("");
			Toast.makeText(getApplicationContext(),	getString(R.string.toast_backup_success), Toast.LENGTH_SHORT).show();
		}
	  }
	}
	/**
	 * 通过Http上传文件
	 */
	private class UploadTaskByHttp extends	AsyncTask<File, Integer, Boolean> {
		/**
		 * Sends a command telling the PC to pull the files from the phone over HTTP. The task then
		 * waits until DownloadState counts every file as finished.
		 */
		ProgressDialog progressDialog = null;
		private String androidUrl ="{0}:" + AndroidSocketManage.HTTP_PORT;	
		
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = ProgressDialog.show(OtherFile_List.this,
						getString(R.string.upload_file_title),
						getString(R.string.upload_file_inprocess), true);

			} catch (Exception e) {
				Log.e("progressDialog error:","progressDialog error--->", e);
			}
		}
		@Override
		protected Boolean doInBackground(File... params) {
			// Only non-null files that exist are counted, and fileCount is the total the poll loop
			// waits for.
			List<File> files = new ArrayList<File>();
			int fileCount = 0;
			 if (params != null && params.length > 0) {
			   for (int i = 0; i < params.length; i++) {
				  File file = params[i];
				  if (file != null && file.exists()) {
					  files.add(file);
					  fileCount++;
				   }
			   }
			 }else{
				return  false;
			}
			if(fileCount>0){
				// The state is reset before the command goes out, and onPostExecute ends it
				// whatever the result.
				DownloadState.initState();
				boolean bool = sendeCommandToPC(files);	
				if (bool) {
					while (true) {
						// The loop ends with true once errors plus successes equal fileCount, e.g.
						// 2 files with 1 OK and 1 error, so a failed file still counts as
						// finished.
						if (DownloadState.getDownLoaderrorCount()
								+ DownloadState.getDownLoadOKCount() == fileCount) {
							return true;
						}
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Log.e("updateprogressbarerror", "error", e);
						}
						// The current number is shown with a % sign in onProgressUpdate.
						publishProgress(DownloadState.getCurrentNum());
						long newTime = System.currentTimeMillis();
						// The loop gives up with false once 20,000 ms (20 s) have passed since the
						// time DownloadState.getLastTime reports.
						if (newTime - DownloadState.getLastTime() > 20000) {
							return false;
						}
					}
				}
			}
			// This is reached when no file exists or the command could not be sent.
			return false;
		}
		
		/**
		 * Returns false only when the phone has no Wi-Fi IP. Otherwise it starts the command
		 * thread and returns true at once, before any command is written.
		 */
		public boolean sendeCommandToPC(List<File> files) {
			String phoneIPAddress = getAndroidIpAddress();
			if (phoneIPAddress == null || "".equals(phoneIPAddress.trim()))
				return false;
			String url = MessageFormat.format(androidUrl, phoneIPAddress.trim());
			CommandSocketReader socketReader = getSocketReader(computerMAC);
			new Thread(new SendCommandthread(url,String.valueOf(AndroidSocketManage.HTTP_PORT),
					phoneIPAddress, files, "OtherFile", socketReader))
					.start();
			return true;
		}

		/**
		 * 获取Command通道
		 */
		private CommandSocketReader getSocketReader(String macString) {
			AndroidSocketManage socketserverManager = new AndroidSocketManage();
			CommandSocketReader socketReader = (CommandSocketReader) socketserverManager.getCommandSocketReader(macString);
			return socketReader;
		}

		/**
		 * 获取Android本机IP
		 */
		private String getAndroidIpAddress() {
			// This is the Wi-Fi address, and it goes into both the URL and the IP parameter that
			// the PC uses to fetch the file.
			return AddressUtil.getWifiIPAddress(OtherFile_List.this);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (progressDialog != null) {
				String msg = MessageFormat.format(
						getString(R.string.upload_pictures_hint4),
						progress[0] + "%");
				progressDialog.setMessage(msg);
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			DownloadState.endState();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}			
			if (!success) {
				   Toast.makeText(OtherFile_List.this.getApplicationContext(),getString(R.string.toast_backup_error), Toast.LENGTH_SHORT).show();
			    } else {				
				otherbzInfo.setText("");
				Toast.makeText(OtherFile_List.this.getApplicationContext(),getString(R.string.toast_backup_success), Toast.LENGTH_SHORT).show();
			   }

		}
	}
}
