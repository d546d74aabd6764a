/*
 * Lists the image files of one album directory in a grid, lets the user tick pictures, and sends
 * the ticked files to a connected computer by a route chosen from the "DeviceType" intent extra.
 * On the first onResume the activity reads its intent extras and starts ListPictureTask, whose
 * result becomes a PictureAdapter that also receives the shared checkedSet. The upload button
 * prunes that set and then hands the files to UploadTaskByServer, to UploadTaskByHttp (which sends
 * PULL_FILE commands through SendCommandthread and polls DownloadState), to a TransferFile thread
 * over a socket, or to a gateway handler. The wake lock and Wi-Fi lock are created in onCreate,
 * acquired in every onResume and released in every onPause, so those calls stay paired.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenlevan.bean.Device;
import com.zenlevan.computerfile.Command;
import com.zenlevan.computerfile.Protocol;
import com.zenlevan.config.Config;
import com.zenlevan.server.SyncServer;
import com.zenlevan.socket.AndroidSocketManage;
import com.zenlevan.socket.CommandSocketReader;
import com.zenlevan.tools.AddressUtil;
import com.zenlevan.tools.DownloadState;
import com.zenlevan.tools.NetUtil;
import com.zenlevan.tools.StringUtils;
import com.zenlevan.tools.Tools;
import com.zenlevan.transferfile.GetwayRequestHandler;
import com.zenlevan.transferfile.TransferFile;

import java.io.File;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PictureActivity extends Activity{

    
	/**所连接服务器类型*/
	private String  drivceType;
	/**所连接电脑的MAC地址*/
	public static String computerMAC = null;
	/**连接终端IP地址*/
	private String ipAddress;
	/**
	 * Taken from Config.getDeviceName() in onResume and passed to TransferFile as the sender's
	 * name on the LOCAL route.
	 */
	private String machineName;
    /**
     * Screen-dim wake lock, acquired on each resume and released on each pause so the screen stays
     * on while transfers run.
     */
    private PowerManager.WakeLock mWakeLock;
    
    /**
     * picfilebzlayout is the note panel; while it is visible the main layout is disabled.
     */
    private LinearLayout  picfilebzlayout, picfilemainlayout ;
    private Button  picfile_beizhuBut, picbzok, picbzcancel;
    /**
     * Holds the note text sent with LOCAL and gateway transfers; it is emptied after those sends,
     * after a successful upload, and on cancel.
     */
    private EditText  picbzInfo;
    
    /**
     * Built in ListPictureTask.onPostExecute; every item it returns is cast to File by the click
     * handlers.
     */
    private BaseAdapter adapter = null;
    private GridView gridView = null;
    /**
     * Stays null until the first onResume; after that it holds the extra's value (0 when absent),
     * which stops later resumes from re-reading extras and re-listing the album.
     */
    private Long computerId = null;
    private ListPictureTask listPictureTask = null;
    private String albumDirectory = null;
    /**
     * The selection, compared by File equality; the same instance is handed to PictureAdapter, and
     * all the upload routes read it.
     */
    private Set<File> checkedSet = new HashSet<File>();
    
    private WifiManager.WifiLock mWifiLock = null;//维持wifi 
    /**
     * Read from the "device" extra in onCreate; only the gateway route uses it, for the MAC lookup
     * and the connection direction.
     */
    private Device device = null;//设备 有局域网扫描、Getway、Server
    
    
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// The lifecycle always runs onResume before onPause, so each release here matches an
    	// acquire made there.
    	mWakeLock.release();
    	mWifiLock.release();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.picture);
        
		// Assumes the intent carries extras; a missing "device" value is only caught later, inside
		// the gateway route.
		device = (Device) getIntent().getExtras().get("device");
        
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		mWifiLock = wm.createWifiLock("wifiLockTag");
		
        gridView = (GridView)this.findViewById(R.id.picture_gridview1);
        registerForContextMenu(gridView);
        // Tapping a cell toggles that file in checkedSet and shows or hides the tick icon on the
        // tapped view itself.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	ImageView checkedImageView = (ImageView)view.findViewById(R.id.ItemChecked);
            	File file = (File)adapter.getItem(position);
            	if(checkedSet.contains(file)){
            		checkedSet.remove(file);
            		checkedImageView.setVisibility(View.GONE);
            		
            	} else {
            		checkedSet.add(file);
            		checkedImageView.setVisibility(View.VISIBLE);
            	}
            }
        });
        
        Button selectAllButton = (Button)this.findViewById(R.id.SelectAllButton);
        selectAllButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// Adds every listed file that is not yet selected; only cells that currently have
				// a view get their icon updated.
				for(int i = 0; i < adapter.getCount(); i++){
					File file = (File)adapter.getItem(i);
					if(!checkedSet.contains(file)){
						checkedSet.add(file);
						// GridView keeps views only for visible cells, so the adapter position is
						// shifted by the first visible position: if position 12 is first on
						// screen, item 15 is child 3. Off-screen items get null and live only in
						// checkedSet.
						View view = gridView.getChildAt(i - gridView.getFirstVisiblePosition());
						if(view != null){
							ImageView checkedImageView = (ImageView)view.findViewById(R.id.ItemChecked);
		            		checkedImageView.setVisibility(View.VISIBLE);
						}
	            	}
	            }
			}
		});
        
        Button unselectAllButton = (Button)this.findViewById(R.id.UnselectAllButton);
        unselectAllButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// Mirror of select-all: removes each selected file and hides the icon on any
				// visible cell.
				for(int i = 0; i < adapter.getCount(); i++){
					File file = (File)adapter.getItem(i);
					if(checkedSet.contains(file)){
						checkedSet.remove(file);
						
						View view = gridView.getChildAt(i - gridView.getFirstVisiblePosition());
						if(view != null){
							ImageView checkedImageView = (ImageView)view.findViewById(R.id.ItemChecked);
		            		checkedImageView.setVisibility(View.GONE);
						}
	            	}
	            }
			}
		});
        
        //上传数据按钮
        Button uploadButton = (Button)this.findViewById(R.id.UploadButton);
        uploadButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				//过滤不存在或为空的文件
				Iterator<File> it = checkedSet.iterator();
				while (it.hasNext()) {
					File s = it.next();
					if(!s.exists()||s.length()==0){
						it.remove();
					}
				}
				if(checkedSet.size() <= 0){
					Toast.makeText(getApplicationContext(), getString(R.string.nonepicinfo), Toast.LENGTH_SHORT).show();
				} else {
					// Snapshot of the pruned set; every route below works from this array.
					final File[] files = checkedSet.toArray(new File[checkedSet.size()]);	
					AndroidSocketManage socketserverManager=new AndroidSocketManage();
					//判断服务器类型
					if(drivceType!=null&&drivceType.equalsIgnoreCase("server")){
						CommandSocketReader socketReader=null;
						if(computerMAC!=null&&!"".equals(computerMAC)){
							socketReader = (CommandSocketReader) socketserverManager.getCommandSocketReader(computerMAC);  //取得该连接的Reader
						}
						if(socketReader==null){
							List<File> filesServers = new ArrayList<File>();
							boolean isLengthWarning=false;
							for(int i=0;i<files.length;i++){
								// 10 MiB is 10,485,760 bytes; a 12,000,000-byte file is skipped
								// and sets the warning toast, while smaller files in the same
								// selection still go to the direct upload.
								long fileLength=10L*1024*1024;
								long currentLength=files[i].length();
								Log.i("currentLength--->",String.valueOf(currentLength));
								if(currentLength>fileLength){
									isLengthWarning=true;
									continue;
								}else{
									filesServers.add(files[i]);
								}
							}
							if(isLengthWarning){
								Toast.makeText(getApplicationContext(),getString(R.string.fileLengthInfo), Toast.LENGTH_SHORT).show();
							}
							if(filesServers.size()>0){
								UploadTaskByServer  uploadTaskbyServer =   new UploadTaskByServer();
								uploadTaskbyServer.execute(filesServers.toArray(new File[filesServers.size()]));
								Log.i("SaveToServer--->", "SaveToServer--->");
							}
						}else{
							Log.i("SaveToMobileHttp--->", "SaveToMobileHttp--->");
							UploadTaskByHttp uploadTask = new UploadTaskByHttp();
							uploadTask.execute(files);
						}
					}else if(drivceType!=null&&drivceType.equalsIgnoreCase("LOCAL")){
						try{
							List<File> filesLocal=new ArrayList<File>();
							if(files!=null&&files.length>0){
								for(int i=0;i<files.length;i++){
									File f=files[i];
									if(f!=null&&f.exists()){
										filesLocal.add(f);
									}
								}
							}
							boolean isConn=true;
							Socket socket = null;
							try {
								 socket = NetUtil.connect(ipAddress,Integer.getInteger("rem.peerPort", 9090));
								
							} catch (Exception e) {
								// A failed connect only sets the flag, so the error toast appears
								// and the selection is left untouched.
								isConn=false;
							}
							if(isConn){
								Editable editable=picbzInfo.getText();
								String bztext="";
								if(editable!=null){
									bztext=editable.toString();
								}
								// TransferFile runs on its own thread; the selection and note are
								// cleared at once, without waiting for the transfer's outcome.
								new TransferFile(socket,machineName,ipAddress,filesLocal,bztext,"Image",getApplicationContext()).start();  //开始传送文件
								for(int i = 0; i < adapter.getCount(); i++){
									File file = (File)adapter.getItem(i);
									if(checkedSet.contains(file)){
										checkedSet.remove(file);
									}
									View view = gridView.getChildAt(i);
									if(view != null){
										ImageView checkedImageView = (ImageView)view.findViewById(R.id.ItemChecked);
					            		checkedImageView.setVisibility(View.GONE);
									}
				            	}
								picbzInfo.setText("");
							}else{
								Toast.makeText(PictureActivity.this, getString(R.string.sendfileError), Toast.LENGTH_LONG).show();
							}
							Log.e("SaveToconnection---------------------->", "SaveToconnection----------------->");
						}catch(Exception e){
							Toast.makeText(PictureActivity.this, getString(R.string.sendfileError), Toast.LENGTH_LONG).show();
						}
					}else if (drivceType!=null&&drivceType.equalsIgnoreCase("getway")) {
						try {
							if (device != null) {
								List<File> filesLocal=new ArrayList<File>();
								if(files!=null&&files.length>0){
									for(int i=0;i<files.length;i++){
										File f=files[i];
										if(f!=null&&f.exists()){
											filesLocal.add(f);
										}
									}
								}
								Editable editable=picbzInfo.getText();
								String bztext="";
								if(editable!=null){
									bztext=editable.toString();
								}
								GetwayRequestHandler getway = GetwayRequestHandler.map.get(device.getMacsAddress());
								if (getway != null) {
									try {
										// The device's isTcpClient flag picks the direction: false
										// makes the gateway push to the client, true makes the
										// client send to the gateway.
										if (!device.isTcpClient()) { //客户端是否主动连接
											getway.getwaySendToClient(filesLocal, bztext, "Image", getApplicationContext());
										}else {
											getway.clientSendToGetway(filesLocal, bztext, "Image", getApplicationContext());
										}
										
										
									} catch (Exception e) {
										Toast.makeText(getApplicationContext(),
												getString(R.string.sendfileError), Toast.LENGTH_LONG).show();
									}
								} else {
									System.out.println("getway is null");
									Toast.makeText(getApplicationContext(),
											getString(R.string.sendfileError), Toast.LENGTH_LONG).show();

								}
								// The selection is cleared here even when no handler was found or
								// the send threw.
								for(int i = 0; i < adapter.getCount(); i++){
									File file = (File)adapter.getItem(i);
									if(checkedSet.contains(file)){
										checkedSet.remove(file);
									}
									View view = gridView.getChildAt(i);
									if(view != null){
										ImageView checkedImageView = (ImageView)view.findViewById(R.id.ItemChecked);
					            		checkedImageView.setVisibility(View.GONE);
									}
				            	}
								picbzInfo.setText("");
							} else {
								Tools.showToast(getApplicationContext(), Toast.LENGTH_LONG, "device==null");
							}
						} catch (Exception e) {
							Toast.makeText(PictureActivity.this,
									getString(R.string.sendfileError), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
        picfilebzlayout=(LinearLayout)this.findViewById(R.id.picfilebzlayout);
        picfilemainlayout=(LinearLayout)this.findViewById(R.id.picfile_main);
        picfile_beizhuBut=(Button)this.findViewById(R.id.picfile_beizhuBut);
        picbzok=(Button)this.findViewById(R.id.picbzok);
        picbzcancel=(Button)this.findViewById(R.id.picbzcancel);
        picbzInfo=(EditText)this.findViewById(R.id.picbeizhuInfo);
        picfile_beizhuBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				picfilebzlayout.setVisibility(View.VISIBLE);
				picfilemainlayout.setEnabled(false);
			}
		});
        // OK only hides the panel and keeps the typed note; cancel below also erases it.
        picbzok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				picfilebzlayout.setVisibility(View.GONE);
				picfilemainlayout.setEnabled(true);
			}
		});
        picbzcancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				picfilebzlayout.setVisibility(View.GONE);
				picfilemainlayout.setEnabled(true);
				picbzInfo.setText("");
			}
		});
        
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// getLongExtra never returns null, so this block runs once per activity instance.
		if(computerId == null){
	        computerId = getIntent().getLongExtra("computerId", 0);
	        
	        albumDirectory = getIntent().getStringExtra("albumDirectory");
	        computerMAC=getIntent().getStringExtra("computerMAC");
	        machineName=Config.getDeviceName();
        	ipAddress=getIntent().getStringExtra("DeviceIP");
        	drivceType=getIntent().getStringExtra("DeviceType");
	        REMApplication app = (REMApplication)getApplication();
			listPictureTask = new ListPictureTask();
			// Three parameters are passed, but doInBackground reads only the album directory at
			// index 2.
			listPictureTask.execute(new String[]{String.valueOf(app.getUserId_2()), String.valueOf(computerId), albumDirectory});
		}
        mWakeLock.acquire();
        mWifiLock.acquire();

	}

	@Override
	protected void onDestroy() {
		// cancel(true) allows the listing thread to be interrupted, and the dialog is dismissed so
		// its window does not outlive the destroyed activity.
		if(listPictureTask!=null){
			listPictureTask.cancel(true);
			if(listPictureTask.progressDialog!=null&&listPictureTask.progressDialog.isShowing()){
				listPictureTask.progressDialog.dismiss();
			}
		}
		super.onDestroy();
	}

	public String getUserName(){
    	return REMApplication.getInstance().getUsername();
    }
    
    /**
     * Lists the album on a background thread behind an indeterminate progress dialog, then
     * installs the grid adapter on the UI thread.
     */
    private class ListPictureTask extends AsyncTask<String, Void, List<File>>{
    	ProgressDialog progressDialog = null;
    	
    	@Override
		protected void onPreExecute() {
    		// A failure to show the dialog is only logged, so the listing still runs and
    		// onPostExecute skips the null dialog.
    		try {
				progressDialog = ProgressDialog.show(PictureActivity.this, "",
						PictureActivity.this.getString(R.string.load_data_inprocess), true);
			} catch (Exception e) {
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}
    	}
    	
		@Override
		protected List<File> doInBackground(String... params) {
			String albumDirectory = params[2];
			List<File> pictures = listPictures(new File(albumDirectory));
			return pictures;
		}
		
		//只读取照片格式
		private List<File> listPictures(File directory){
			List<File> pictures = new ArrayList<File>();
			// listFiles gives null when the path is not a readable directory; the method then
			// returns an empty list, which produces an empty grid.
			File[] files = directory.listFiles();
			if(files != null){
				for(File file : files){
					if(file.length()<=0){
						continue;
					}else if(!file.isFile()){
						continue;
					}else if(file.isHidden()){
						continue;
					}else if(!file.canRead()||!file.canWrite()){
						continue;
					}
					//过滤文件有无(JPG JPEG PNG GIF BMP)格式
					String extName=StringUtils.substringAfterLast(file.getName(), ".");
					if(!"JPG".equalsIgnoreCase(extName)&&!"JPEG".equalsIgnoreCase(extName)
							&&!"PNG".equalsIgnoreCase(extName)&&!"GIF".equalsIgnoreCase(extName)
							&&!"BMP".equalsIgnoreCase(extName)	){
						continue;
					}
					pictures.add(file);
				}
			}
			return pictures;
		}

		@Override
		protected void onPostExecute(List<File> param) {
			if(progressDialog != null){
		    	progressDialog.dismiss();
		    }
		    if(param != null){
		    	// The screen metrics go to PictureAdapter together with the shared checkedSet.
		    	Display display = getWindowManager().getDefaultDisplay();
		    	DisplayMetrics metrics = new DisplayMetrics();
		    	display.getMetrics(metrics);
		    	adapter = new PictureAdapter(PictureActivity.this, param, checkedSet, metrics);
		    	gridView.setAdapter(adapter);
		    }
		}
    }
    
    /**
     * Runnable that sends one PULL_FILE command per file through the given socket reader, each
     * carrying the XML-escaped absolute path, the size, the phone's URL, IP and HTTP port, and the
     * file type.
     */
    class SendCommandthread implements Runnable{
    	private String url;
    	private CommandSocketReader socketReader;
    	private List<File> files;
    	private String port;
    	private String ip;
    	private String fileType;
    	public  SendCommandthread(String url,String port,String ip,List<File> files,String fileType,CommandSocketReader socketReader){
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

    	private void send(){
    		for(int i=0;i<files.size();i++){
				File f=files.get(i);
				Protocol protocol = new Protocol();
				Command command = new Command();
				command.setName("PULL_FILE");
				command.setUuid(String.valueOf(System.currentTimeMillis()));
				Map<String, String> params = new HashMap<String, String>();
				params.put("PATH", StringUtils.convertXMLChars(f.getAbsolutePath()));
				params.put("SIZE", String.valueOf(f.length()));
				params.put("URL", url);
				params.put("IP", ip);
				params.put("PORT", port);
				params.put("FILETYPE", fileType);
				command.setParams(params);
				protocol.setCommand(command);
				socketReader.send(protocol); 
			}
    	}
    }
     
    /**
     * HTTP route: asks the computer to fetch the files from the phone, then waits on the shared
     * DownloadState counters for the outcome.
     */
    private class UploadTaskByHttp extends AsyncTask<File, Integer,Boolean> {
    	ProgressDialog progressDialog = null;
    	/**
    	 * MessageFormat pattern whose {0} is filled with the phone's Wi-Fi IP, giving "IP:port"
    	 * with the port taken from AndroidSocketManage.HTTP_PORT.
    	 */
    	private String androidUrl="{0}:"+ AndroidSocketManage.HTTP_PORT;
    	
    	@Override
    	protected void onPreExecute() {
    		try {
				progressDialog = ProgressDialog.show(PictureActivity.this,  
						PictureActivity.this.getString(R.string.upload_pictures_title), 
						PictureActivity.this.getString(R.string.upload_pictures_inprocess), true);
			} catch (Exception e) {
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}
    	}
    	
		@Override
		protected Boolean doInBackground(File... params) {
			// fileNumber counts only existing files; with none, the task returns false without
			// resetting DownloadState or starting any command.
			boolean isOk = true;
			List<File> files=new ArrayList<File>();
			int fileNumber=0;
			if(params!=null&&params.length>0){
				for(int i=0;i<params.length;i++){
					File f=params[i];
					if(f!=null&&f.exists()){
						files.add(f);
						fileNumber++;
					}
				}
			}
			if(fileNumber>0){
				// DownloadState is reset before the commands go out, so the counters polled below
				// start from this batch.
				DownloadState.initState();
				isOk = sendeCommandToPC(files);
			}else{
				isOk = false;
			}
			if(isOk){
				// Polls every 200 ms and publishes the OK count, current progress, error count and
				// total.
				while(true){
					// The loop ends as soon as OK plus error counts reach fileNumber, and the task
					// returns true only when no file failed. With 3 files sent, 2 OK and 1 error
					// ends the wait with false.
					if(DownloadState.getDownLoaderrorCount()+DownloadState.getDownLoadOKCount()==fileNumber){
						return DownloadState.getDownLoaderrorCount()==0;
					}
					try{
						Thread.sleep(200);
					}catch(InterruptedException e){
						e.printStackTrace();
						Log.e("updateprogressbarerror", "error", e);
					}
					//更新 已完成的文件数、当前文件进度、失败的文件数、文件总数
					publishProgress(new Integer[]{DownloadState.getDownLoadOKCount(),DownloadState.getCurrentNum(),DownloadState.getDownLoaderrorCount(),params.length});
					long newTime=System.currentTimeMillis();
					// The 20,000 ms window runs from DownloadState's last time, not from the
					// start, so a long transfer that keeps reporting is not cut off; a gap of
					// 20,001 ms ends the wait with false.
					if(newTime- DownloadState.getLastTime()>1000*20){//如果20秒内没有通知则默认失败
						isOk=false;
						break;
					}
				}
			}
			return isOk;
		}
		
	    /**
	     * Returns true once the command thread has started, not once the commands are delivered;
	     * without a Wi-Fi IP nothing is sent and false is returned.
	     */
	    public boolean sendeCommandToPC(List<File> files){
	    	boolean isRun=false;
	    	String phoneIPAddress = getAndroidIpAddress();
			if(phoneIPAddress != null && !"".equals(phoneIPAddress.trim())){
			   String url = MessageFormat.format(androidUrl, phoneIPAddress.trim());
			   CommandSocketReader socketReader = getSocketReader(computerMAC);  //取得该连接的Reader
			   new Thread(new SendCommandthread(url,AndroidSocketManage.HTTP_PORT+"",phoneIPAddress,files,"Image",socketReader)).start();
			   
			   isRun=true;
			}
			return isRun;
	    }
		
		private CommandSocketReader getSocketReader(String macString){
			AndroidSocketManage socketserverManager=new AndroidSocketManage();
			CommandSocketReader socketReader = (CommandSocketReader) socketserverManager.getCommandSocketReader(macString);  //取得该连接的Reader
			return socketReader;
		} 
		
		private String getAndroidIpAddress(){
			return AddressUtil.getWifiIPAddress(PictureActivity.this);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			if(progressDialog != null){
				// The values are the OK count, the current progress with "%" appended, the error
				// count and the total, in the order doInBackground publishes them.
				String msg = MessageFormat.format(PictureActivity.this.getString(R.string.upload_pictures_hint3), values[0],values[1]+"%",values[2],values[3]);
				progressDialog.setMessage(msg);
			}
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// DownloadState is ended on every outcome, before the dialog closes.
			DownloadState.endState();
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			if(result){
				Toast.makeText(getApplicationContext(), getString(R.string.toast_backup_success), Toast.LENGTH_SHORT).show();
				//清除界面状态
				for(int i = 0; i < adapter.getCount(); i++){
					File file = (File)adapter.getItem(i);
					if(checkedSet.contains(file)){
						checkedSet.remove(file);
					}
					View view = gridView.getChildAt(i);
					if(view != null){
						ImageView checkedImageView = (ImageView)view.findViewById(R.id.ItemChecked);
	            		checkedImageView.setVisibility(View.GONE);
					}
            	}
				picbzInfo.setText("");
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.toast_backup_error), Toast.LENGTH_SHORT).show();
			}
		}
    }
    
    /**
     * Direct route: uploads each existing file in turn through SyncServer with the stored account
     * credentials and the computer id.
     */
    private class UploadTaskByServer extends AsyncTask<File, Integer,Boolean> {
    	ProgressDialog progressDialog = null;
    	
    	@Override
    	protected void onPreExecute() {
    		try {
				progressDialog = ProgressDialog.show(PictureActivity.this,  
						PictureActivity.this.getString(R.string.upload_pictures_title), 
						PictureActivity.this.getString(R.string.upload_pictures_inprocess), true);
			} catch (Exception e) {
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}
    	}
    	
		@Override
		protected Boolean doInBackground(File... params) {
			boolean isOk = false;
			
			// The address is only a gate for starting; it is never sent with the uploads.
			String ipAddress = getAndroidIpAddress();
			if(ipAddress != null && !ipAddress.trim().equals("")){
				// Success needs the phone's IP address and every existing file uploaded.
				isOk = true;
				if(params != null && params.length > 0){
					for(int i=0; i<params.length; i++){
						File file = params[i];
						if(file.exists()){
							SyncServer delegate = new SyncServer();
							REMApplication app = (REMApplication)getApplication();
							// The &= still calls uploadFile for every file after a failure: with
							// three files where the second fails, the third is still uploaded and
							// the task returns false.
							isOk &= delegate.uploadFile(app.getUsername(), app.getPassword(), String.valueOf(computerId), "Image", file);
						}
						// Missing files are skipped but still counted, so the progress reaches
						// params.length of params.length.
						publishProgress(new Integer[]{i+1, params.length});
					}
				}
			}
			return isOk;
		}
		
		private String getAndroidIpAddress(){
			return AddressUtil.getIPAddress();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			if(progressDialog != null){
				String msg = MessageFormat.format(PictureActivity.this.getString(R.string.upload_pictures_hint), values[0], values[1]);
				progressDialog.setMessage(msg);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			// On success the whole selection and the note are cleared; on failure they are kept so
			// the user can retry.
			if(result){
				Toast.makeText(getApplicationContext(), getString(R.string.toast_backup_success), Toast.LENGTH_SHORT).show();
				//清除界面状态
				for(int i = 0; i < adapter.getCount(); i++){
					File file = (File)adapter.getItem(i);
					if(checkedSet.contains(file)){
						checkedSet.remove(file);
					}
					
					View view = gridView.getChildAt(i);
					if(view != null){
						ImageView checkedImageView = (ImageView)view.findViewById(R.id.ItemChecked);
	            		checkedImageView.setVisibility(View.GONE);
					}
            	}
				picbzInfo.setText("");
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.toast_backup_error), Toast.LENGTH_SHORT).show();
			}
		}
    }
    
    
}
