/*
 * Lists the non-empty video files in one directory and lets the user check rows and send them to a
 * peer device. The route is chosen by the "DeviceType" intent extra. With "server", the PC pulls
 * files over HTTP when a command socket exists for computerMAC, and otherwise each file is
 * uploaded to the sync server. With "LOCAL", files go over a direct socket, and with "getway",
 * they go through a gateway handler. pictures and adapter.checks are index-aligned and are built
 * by ListPictureTask, which onResume starts only once. A note typed in the side panel goes with
 * each LOCAL, getway or successful HTTP send and is then cleared.
 */
package com.zenlevan.android;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.zenlevan.tools.ComparatorFile;
import com.zenlevan.tools.DownloadState;
import com.zenlevan.tools.FileInfo;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoActivity_List extends ListActivity {
	/**
	 * Null until ListPictureTask.onPostExecute creates it; its checks list holds one flag per
	 * entry of pictures, at the same index.
	 */
	private VideoAdapter_List adapter = null;
	/**
	 * Null means onResume has not read the intent extras yet. Once set (0 when the extra is
	 * absent), later resumes skip reloading the list.
	 */
	private Long computerId = null;
	private String albumDirectory = null;
	/**
	 * Written on the AsyncTask's background thread; entry i is the file shown in row i and flagged
	 * by adapter.checks at i.
	 */
	private List<File> pictures = null;
	private WifiManager.WifiLock mWifiLock = null;
	private Device device = null;
	/**
	 * Static, so the value is shared by every instance of this activity; it is the key for finding
	 * the PC's command socket reader.
	 */
	public static String computerMAC = null;
	 private Button videofile_beizhuBut;
	 private Button videobzok;
	 private Button videobzcancel;
	 private LinearLayout videofilebzlayout;
	 private EditText videobzInfo;
	 private LinearLayout videofilemainlayout;
	/**
	 * Compared ignoring case against "server", "LOCAL" and "getway"; any other value, or null,
	 * makes the upload button do nothing after the selection checks.
	 */
	private String drivceType;
	private String ipAddress;
	private String machineName;
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Read in onCreate and handed to the adapter when the list is built.
	 */
	private int screenWidth = 0;

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the locks that onResume acquired, so each pause balances the acquire made by
		// the resume before it.
		mWakeLock.release();
		mWifiLock.release();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list);
		Intent intent=this.getIntent();
		Bundle bundle= intent.getExtras();
		// Read from the "device" extra and used only by the getway route, to find the gateway
		// handler by MAC.
		device = (Device)bundle.getSerializable("device");
		PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// A dim-screen wake lock, acquired in onResume, keeps the device awake while transfers run
		// in the foreground.
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		 WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        // Keeps the Wi-Fi radio active while the activity is resumed, since every route sends
	        // over the network.
	        mWifiLock = wifiManager.createWifiLock("wifiLockTag");
		Button selectAllButton = (Button) findViewById(R.id.SelectAllButtonvideo_list);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sets every flag, and notifyDataSetChanged then redraws the checkboxes from these
				// flags.
				for (int i = 0; i < adapter.checks.size(); i++) {
					adapter.checks.set(i, true);
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		Button unselectAllButton = (Button) findViewById(R.id.UnselectAllButtonvideo_list);
		unselectAllButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < adapter.checks.size(); i++) {
					adapter.checks.set(i, false);
				}
				adapter.notifyDataSetChanged();
			}
		});
				
		Button uploadButton = (Button) findViewById(R.id.UploadButtonvideo_list);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// A set drops duplicate files, but it also loses the row order, so files may be
				// sent in any order.
				Set<File> checkedSet = new HashSet<File>();
				if ((null != pictures) && (pictures.size()>0)) {
					//首先找出选中的所有文件
					for (int i = 0; i < adapter.checks.size(); i++) {
						if (adapter.checks.get(i)) {
							checkedSet.add(pictures.get(i));
						}
					}
					// Files can be deleted or emptied after the list was built, so these are
					// dropped before sending.
					for (Iterator<File> iterator = checkedSet.iterator(); iterator.hasNext();) {
						File file = iterator.next();
						if (!file.exists() || (file.length() == 0)) {
							iterator.remove();
						}
					}
					// Reached when nothing is checked or every checked file has vanished; the user
					// is told and nothing is sent.
					if (checkedSet.size()<=0) {
						Toast.makeText(getApplicationContext(), getString(R.string.nonevideoinfo), Toast.LENGTH_SHORT).show();
						return;
					}
					//调用异步Task来执行
					File[] files = checkedSet.toArray(new File[checkedSet.size()]);
					AndroidSocketManage socketserverManager = new AndroidSocketManage();
					CommandSocketReader socketReader = null;
					if (drivceType != null && drivceType.equalsIgnoreCase("server")) {
						if (computerMAC != null && !"".equals(computerMAC)) {
							// A reader exists only when the PC holds an open command connection
							// for that MAC; in that case, the PC is asked to pull the files over
							// HTTP.
							socketReader =(CommandSocketReader)socketserverManager.getCommandSocketReader(computerMAC);
						}
						if (socketReader!=null) {
							Log.i("SaveToMobileHttp--->", "SaveToMobileHttp--->");
							new UploadTaskByHttp().execute(files);
						} else {
							// With no command connection, files go to the sync server instead, and
							// files above the size limit are left out.
							List<File> files2 = new ArrayList<File>();
							boolean bool = false;
							for (int i = 0; i < files.length; i++) {
								long currentLength = files[i].length();
								Log.i("currentLength--->", String.valueOf(currentLength));
								// 1024*10*1024 = 10,485,760 bytes. For example, with files of 12
								// MB and 3 MB, the 12 MB file is skipped, one toast is shown and
								// only the 3 MB file is uploaded.
								long fileLength = 1024*10*1024;
								if(currentLength>fileLength) {
									bool = true;
								} else {
									files2.add(files[i]);
								}
							}
							if(bool) {
								Toast.makeText(getApplicationContext(), getString(R.string.fileLengthInfo), Toast.LENGTH_SHORT).show();
							}
							if (files2.size()>0) {
								new UploadTaskByServer().execute(files2.toArray(new File[files2.size()]));
								Log.i("SaveToServer--->", "SaveToServer--->");
							}
						}
						
					} else if (drivceType != null && drivceType.equalsIgnoreCase("LOCAL")){
						
						// LOCAL route: opens a socket straight to the peer at ipAddress and hands
						// the files to a TransferFile thread.
						try {
							List<File> files3 = new ArrayList<File>();
							if (files != null && files.length > 0) {
								for (int i = 0; i < files.length; i++) {
									File file = files[i];
									if (file != null && file.exists()) {
										files3.add(file);
									}
								}
							}
							boolean isConnect = true;
							Socket socket = null ;
							try {
								// The port comes from the system property rem.peerPort, with 9090
								// when it is unset. Any connect exception turns into isConnect =
								// false and an error toast.
								socket = NetUtil.connect(ipAddress, Integer.getInteger("rem.peerPort", 9090));
							} catch (Exception e) {
								isConnect = false;
							}
							if (isConnect) {
								Editable editable = videobzInfo.getText();
								String bztext = "";
								if (editable!=null) {
									bztext = editable.toString();
								}
								// The transfer runs on its own thread, so the selection and note
								// are cleared right after it starts, not when it finishes.
								new TransferFile(socket, machineName, ipAddress, files3, bztext, "Video", getApplicationContext()).start();
								for (int i = 0; i < adapter.checks.size(); i++) {
									adapter.checks.set(i, false);
									// getView with a null convertView builds a fresh row; the
									// checkbox held in its FileInfo tag is unchecked along with
									// the flag.
									FileInfo fileInfo = (FileInfo) adapter.getView(i, null, null).getTag();
									fileInfo.chkbBox.setChecked(false);
								}
								adapter.notifyDataSetChanged();
								videobzInfo.setText("");
							} else {
								Toast.makeText(VideoActivity_List.this, getString(R.string.sendfileError), Toast.LENGTH_LONG).show();
							}
							Log.e("SaveToconnection---------------------->", "SaveToconnection----------------->");
						} catch (Exception e) {
							Toast.makeText(VideoActivity_List.this, getString(R.string.sendfileError), Toast.LENGTH_LONG).show();
						}
					} else if (drivceType != null && drivceType.equalsIgnoreCase("getway")) {
						// Without the device there is no MAC to look up the gateway handler, so
						// the route stops here.
						if (device ==null) {
							Tools.showToast(getApplicationContext(), Toast.LENGTH_LONG, "device==null");
							return;
						}
						try {
							List<File> files3 = new ArrayList<File>();
							if (files != null && files.length > 0) {
								for (int i = 0; i < files.length; i++) {
									File file = files[i];
									if (file != null && file.exists()) {
										files3.add(file);
									}
								}
							}
							Editable editable = videobzInfo.getText();
							String bztext = "";
							if (editable!=null) {
								bztext = editable.toString();
							}
							// Handlers are registered by device MAC. isTcpClient decides the
							// direction: gateway-to-client when false, client-to-gateway when
							// true.
							GetwayRequestHandler getway = GetwayRequestHandler.map.get(device.getMacsAddress());
							if (null != getway) {
								try {
									if (!device.isTcpClient()) {
										getway.getwaySendToClient(files3, bztext, "Video", getApplicationContext());
									} else {
										getway.clientSendToGetway(files3, bztext, "Video", getApplicationContext());
									}
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(), getString(R.string.sendfileError), Toast.LENGTH_LONG).show();
								}
							} else {
								System.out.println("getway is null");
								Toast.makeText(getApplicationContext(), getString(R.string.sendfileError), Toast.LENGTH_LONG).show();
							}
							// The selection and note are cleared whether or not the gateway send
							// threw or found no handler.
							for (int i = 0; i < adapter.checks.size(); i++) {
								adapter.checks.set(i, false);
								FileInfo fileInfo = (FileInfo) adapter.getView(i, null, null).getTag();
								fileInfo.chkbBox.setChecked(false);
							}
							adapter.notifyDataSetChanged();
							videobzInfo.setText("");
						} catch (Exception e) {
							Toast.makeText(VideoActivity_List.this, getString(R.string.sendfileError), Toast.LENGTH_LONG).show();
						}
						
					}
				}
			}
		});	
		// The note panel: videofile_beizhuBut shows it, OK hides it and keeps the text, and cancel
		// hides it and clears the text.
		videofilebzlayout =(LinearLayout) findViewById(R.id.videofilebzlayout);
		videofilemainlayout =(LinearLayout) findViewById(R.id.videofile_main);
		videofile_beizhuBut =(Button) findViewById(R.id.videofile_beizhuBut);
		 videobzok =(Button) findViewById(R.id.videobzok);
		 videobzcancel =(Button) findViewById(R.id.videobzcancel);
		 videobzInfo =(EditText) findViewById(R.id.videobeizhuInfo);
		 videofile_beizhuBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				videofilebzlayout.setVisibility(View.VISIBLE);
				// The main layout is disabled while the note panel is visible and enabled again by
				// either panel button.
				videofilemainlayout.setEnabled(false);
			}
		});
		 videobzok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					videofilebzlayout.setVisibility(View.GONE);
					videofilemainlayout.setEnabled(true);
				}
			});
		 videobzcancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					videofilebzlayout.setVisibility(View.GONE);
					videofilemainlayout.setEnabled(true);
					// Only cancel clears the note; after OK, the text stays in videobzInfo and is
					// read as bztext by the next upload.
					videobzInfo.setText("");
				}
			});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs once per activity instance, because computerId becomes non-null here; later resumes
		// only re-acquire the locks.
		if (computerId==null) {
			computerId = this.getIntent().getLongExtra("computerId", 0);
			albumDirectory = this.getIntent().getStringExtra("albumDirectory");
			computerMAC = this.getIntent().getStringExtra("computerMAC");
			machineName = Config.getDeviceName();
			ipAddress = this.getIntent().getStringExtra("DeviceIP");
			drivceType = this.getIntent().getStringExtra("DeviceType");
			REMApplication app = (REMApplication) this.getApplication();
			
			// Passes user id, computer id and directory, but doInBackground reads only params[2],
			// the directory.
			new ListPictureTask().execute(String.valueOf(app.getUserId_2()), String.valueOf(computerId), albumDirectory);
		}
		// Balanced by the releases in onPause.
		mWakeLock.acquire();
		mWifiLock.acquire();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public String getUserName() {
		return REMApplication.getInstance().getUsername();
	}
	
	/**
	 * Scans the album directory off the main thread, then builds the adapter rows on the main
	 * thread.
	 */
	private class ListPictureTask extends AsyncTask<String, Void, List<File>> {
		ProgressDialog progressDialog = null;
		
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = ProgressDialog.show(VideoActivity_List.this, "", getString(R.string.load_data_inprocess), true);
			} catch (Exception e) {
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}
		}
		
		@Override
		protected List<File> doInBackground(String... params) {
			String albumDirectory = params[2];
			// Sets the outer pictures field as well as returning it, so the upload handlers index
			// into the same list the rows are built from.
			pictures = listPictures(new File(albumDirectory));
			return pictures;
		}
		
		private List<File> listPictures(File directory) {
			List<File> pictures = new ArrayList<File>();
			// listFiles returns null when the path is not a readable directory; the result is then
			// an empty, but non-null, list.
			File[] files = directory.listFiles();
			if (files!=null) {
				for (File file : files) {
					// Only non-empty regular files are kept, and subdirectories are not searched.
					if (file.isFile() && file.length()>0) {
						String extName = StringUtils.substringAfterLast(file.getName(), ".");
						// The extension is matched ignoring case against a fixed list of video
						// types.
						if ("avi".equalsIgnoreCase(extName) ||
							"wmv".equalsIgnoreCase(extName) ||
							"mpeg".equalsIgnoreCase(extName) ||
							"mp4".equalsIgnoreCase(extName) ||
							"mov".equalsIgnoreCase(extName) ||
							"mkv".equalsIgnoreCase(extName) ||
							"flv".equalsIgnoreCase(extName) ||
							"f4v".equalsIgnoreCase(extName) ||
							"m4v".equalsIgnoreCase(extName) ||
							"rmvb".equalsIgnoreCase(extName) ||
							"rm".equalsIgnoreCase(extName) ||
							"3gp".equalsIgnoreCase(extName) ||
							"ts".equalsIgnoreCase(extName) ||
							"mts".equalsIgnoreCase(extName) ||
							"vob".equalsIgnoreCase(extName)) {
								pictures.add(file);
						}						
					}
				}
			}
			// Sorted before display, so row order and the pictures index order are the same.
			ComparatorFile cf = new ComparatorFile();
			Collections.sort(pictures, cf);
		
			return pictures;
		}
		
		@Override
		protected void onPostExecute(List<File> pictures) {
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
			if (pictures!=null) {
				// Each file adds one row map and one false flag, which keeps datas, checks and
				// pictures the same length.
				adapter = new VideoAdapter_List(VideoActivity_List.this, screenWidth);
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> map;
				long filelength;
				String filesize;
				for (File file : pictures) {
					map = new HashMap<String, Object>();
					map.put("image", R.drawable.video);
					// Keeps only the part of the absolute path after the last separator.
					map.put("fileName", file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(File.separator)+1));
					filelength = file.length();
					filesize = OtherUtil.getFileSize(filelength);
					map.put("fileLength", filesize);
					list.add(map);
					adapter.checks.add(false);
				}
				adapter.datas = list;
				VideoActivity_List.this.setListAdapter(adapter);
			}
		}
	}
	/**
	 * Sends one PULL_FILE command per file over the PC's command socket, so the PC can fetch each
	 * file from the phone's HTTP address.
	 */
	class SendCommandthread implements Runnable {
		private String url;
		private String port;
		private String ip;
		private List<File> files;
		private String fileType;
		private CommandSocketReader socketReader;
		
		public SendCommandthread(String url, String port, String ip, List<File> files, String fileType, CommandSocketReader socketReader) {
			this.url = url;
			this.socketReader = socketReader;
			this.files = files;
			this.port = port;
			this.ip = ip;
			this.fileType = fileType;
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
				// The uuid is the current time in milliseconds, so two commands built in the same
				// millisecond get the same value.
				command.setUuid(String.valueOf(System.currentTimeMillis()));
				Map<String, String> map = new HashMap<String, String>();
				// Each command carries the escaped file path, its size in bytes, the phone's URL,
				// IP and port, and the file type.
				map.put("PATH", StringUtils.convertXMLChars(file.getAbsolutePath()));
				map.put("SIZE", String.valueOf(file.length()));
				map.put("URL", url);
				map.put("IP", ip);
				map.put("PORT", port);
				map.put("FILETYPE", fileType);
				command.setParams(map);
				protocol.setCommand(command);
				socketReader.send(protocol);
			}
		}
	}
	
	private class UploadTaskByHttp extends AsyncTask<File, Integer, Boolean> {
		ProgressDialog progressDialog = null;
	    private String androidUrl = "{0}:"+AndroidSocketManage.HTTP_PORT;
		
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = ProgressDialog.show(VideoActivity_List.this, getString(R.string.upload_video_title), getString(R.string.upload_video_inprocess), true);
			} catch (Exception e) {
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}
		}

		@Override
		protected Boolean doInBackground(File... params) {
boolean success = false;
			
			// Counts only files that still exist; the wait loop below compares the download
			// counters against this number.
			int fileCount = 0;
			List<File> files = new ArrayList<File>();
			if (params != null && params.length > 0) {
				for (int i = 0; i < params.length; i++) {
					File file = params[i];
					if (file != null && file.exists()) {
						files.add(file);
						fileCount++;
					}
				}
			}
			
			if (fileCount > 0) {
				
				// A true result only means the command thread was started, not that the PC
				// accepted any file.
				// The counters are reset before the commands go out, so counts left over from an
				// earlier upload do not end the wait early and a fast PC's counts are kept.
				DownloadState.initState();
				boolean bool = sendeCommandToPC(files);
				if (bool) {
					while (true) {
						// The wait ends only when every file sent has been counted as either
						// downloaded or failed, and reports success only when no file failed.
						if ((DownloadState.getDownLoaderrorCount() + DownloadState.getDownLoadOKCount()) == fileCount) {
							success = DownloadState.getDownLoaderrorCount()==0;
							return success;
						}
						try {
							// Polls every 50 ms; an interrupt is logged and polling continues.
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Log.e("updateprogressbarerror", "error", e);
						}
						// Reports the OK count, current percent, error count and total file count
						// to the dialog.
						publishProgress(DownloadState.getDownLoadOKCount(),DownloadState.getCurrentNum(), DownloadState.getDownLoaderrorCount(), params.length);
						long newTime = System.currentTimeMillis();
				        // Stops waiting once more than 20,000 ms have passed since DownloadState's
				        // last recorded time; success is still false then.
				        if ((newTime-DownloadState.getLastTime())>(1000*20)) {
				        	return success;
				        }
					}
				}
			}
			return success;
		}
	    
		/**
		 * Returns false only when no Wi-Fi address is found; otherwise, it starts the command
		 * thread and returns true without waiting for it.
		 */
		public boolean sendeCommandToPC(List<File> files) {
	        boolean state= false;
	        String phone = getAndroidIpAddress();
	        if (phone==null || "".equals(phone.trim())) {
				return state;
			}
	        String url = MessageFormat.format(androidUrl, phone.trim());
	        CommandSocketReader socketReader = getSocketReader(computerMAC);
			Thread  thread = new Thread(new SendCommandthread(url, String.valueOf(AndroidSocketManage.HTTP_PORT),phone,files, "Video",socketReader));
			thread.start();
			state = true;
	        return state;
	    }
		
		private CommandSocketReader getSocketReader(String macString) {
			AndroidSocketManage socketserverManager = new AndroidSocketManage();
			CommandSocketReader socketReader =(CommandSocketReader)socketserverManager.getCommandSocketReader(macString);
			return socketReader;
		}
		private String getAndroidIpAddress() {
			return AddressUtil.getWifiIPAddress(VideoActivity_List.this);
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (progressDialog!=null) {
				// progress[1] gets a "%" appended before being put into the hint string.
				String msg = MessageFormat.format(getString(R.string.upload_pictures_hint3), progress[0], progress[1]+"%", progress[2], progress[3]);
				progressDialog.setMessage(msg);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			// Runs for every outcome, closing the download state that doInBackground opened with
			// initState.
			DownloadState.endState();
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}

			if (success) {
				Toast.makeText(getApplicationContext(), getString(R.string.toast_backup_success), Toast.LENGTH_SHORT).show();
				//清空已选文件
				for (int i = 0; i < adapter.checks.size(); i++) {
					adapter.checks.set(i, false);
					View view = adapter.getView(i, null, null);
					FileInfo fileInfo = (FileInfo) view.getTag();
					fileInfo.chkbBox.setChecked(false);
				}
				adapter.notifyDataSetChanged();
				videobzInfo.setText("");
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.toast_backup_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class UploadTaskByServer extends AsyncTask<File, Integer, Boolean> {
		ProgressDialog progressDialog = null;
		
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = ProgressDialog.show(VideoActivity_List.this, getString(R.string.upload_video_title), getString(R.string.upload_video_inprocess), true);
			} catch (Exception e) {
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}
		}

		@Override
		protected Boolean doInBackground(File... params) {
			boolean success = false;
			// Uses AddressUtil.getIPAddress, not the Wi-Fi address used by the HTTP route; with no
			// address, nothing is uploaded.
			String ipAddress = getAndroidIpAddress();
			if (ipAddress == null || ipAddress.trim().equals("")) {
				return success; 
			}
			
			// Starts true and is ANDed with each upload result, so a single failed upload makes
			// the whole result false.
			success = true;
			if (params != null && params.length > 0) {
				for (int i = 0; i < params.length; i++) {
					File file = params[i];
					if (file.exists()) {
						SyncServer delegate = new SyncServer();
						REMApplication app = (REMApplication) VideoActivity_List.this.getApplication();
						// Each file gets a new SyncServer and is uploaded with the app's stored
						// username and password under this computerId.
						success &= delegate.uploadFile(app.getUsername(), app.getPassword(), String.valueOf(computerId), "Video", file);
					}
					// Progress advances for every parameter, including files skipped for not
					// existing, so "n of total" always reaches total.
					publishProgress(i+1, params.length);
				}
			}
			
			// Once an address is found, the result is true when every existing file was uploaded.
			return success;
		}
		
		private String getAndroidIpAddress() {
			return AddressUtil.getIPAddress();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (progressDialog!=null) {
				String msg = MessageFormat.format(getString(R.string.upload_pictures_hint), progress[0], progress[1]);
				progressDialog.setMessage(msg);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}

			// On success, the selection and note are cleared the same way as in the HTTP route; on
			// failure, they are left as they were.
			if (success) {
				Toast.makeText(getApplicationContext(), getString(R.string.toast_backup_success), Toast.LENGTH_SHORT).show();
				//清空已选文件
				for (int i = 0; i < adapter.checks.size(); i++) {
					adapter.checks.set(i, false);
					View view = adapter.getView(i, null, null);
					FileInfo fileInfo = (FileInfo) view.getTag();
					fileInfo.chkbBox.setChecked(false);
				}
				adapter.notifyDataSetChanged();
				videobzInfo.setText("");
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.toast_backup_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
