/*
 * Lists the audio files of one phone directory, one check box per row, and sends the checked files
 * to a computer, a server or a gateway. onResume reads the intent extras once and starts
 * ListPictureTask, which scans the directory in the background and fills both the shared pictures
 * list and the adapter's checks list. The two lists line up index for index. The upload button
 * turns the checked indexes into files and picks a route by the DeviceType extra: "server" either
 * has a connected PC pull the files over HTTP (UploadTaskByHttp with SendCommandthread) or uploads
 * them directly (UploadTaskByServer), "LOCAL" streams them over a socket with TransferFile, and
 * "getway" hands them to the gateway handler for the device's MAC. A dim wake lock and a Wi-Fi
 * lock are acquired in onResume and released in onPause.
 */
package com.zenlevan.android;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class MusicActivity_List extends ListActivity {
	/**
	 * Stays null until ListPictureTask's onPostExecute builds it, and every button listener reads
	 * its checks list.
	 */
	private MusicListAdapter adapter = null;
	/**
	 * Also serves as the first-resume marker: onResume loads the intent extras and starts the scan
	 * only while this is still null.
	 */
	private Long computerId = null;
	private String albumDirectory = null;// 相册文件夹
	/**
	 * Written from ListPictureTask's background thread. Entry i is the file behind row i and
	 * behind adapter.checks entry i, because both are built from the same sorted result.
	 */
	private List<File> pictures = null;
	private WifiManager.WifiLock mWifiLock = null;
	// WakeLock is used to prevent the system from sleeping when wakelock is
	// acquired.
	private PowerManager.WakeLock mWakeLock;
	private LinearLayout musicfilebzlayout, musicfilemainlayout;
	private String machineName;// 手机型号
	private String ipAddress;// 电脑IP地址
	private EditText musicbzInfo;
	private Button musicfile_beizhuBut, musicbzok, musicbzcancel;
	private String drivceType;
	/**
	 * Static and written in both onCreate and onResume from the same extra. It is the key used to
	 * find the PC's command socket for the "server" route.
	 */
	public static String computerMAC = null; // 电脑的mac地址
	private Device device = null;
	/**
	 * Display width in pixels, handed to the adapter when the list is built.
	 */
	private int screenWidth = 0;

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the acquire calls in onResume, so the locks are held only while the activity
		// is in the foreground.
		mWakeLock.release();
		mWifiLock.release();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_list);
		// 通过宣告的WakeLock来明确说明让系统不要当掉
		device = (Device) getIntent().getExtras().getSerializable("device");
		computerMAC = getIntent().getStringExtra("computerMAC");
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the CPU running and the screen on but dimmed while a transfer
		// runs.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		this.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Keeps the Wi-Fi radio awake, which the socket and HTTP routes depend on.
		mWifiLock = manager.createWifiLock("wifiLockTag");
		// 全选
		Button selectAllButton = (Button) findViewById(R.id.SelectAllButtonmusic_list);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sets every flag to true, then notifyDataSetChanged redraws the rows from those
				// flags.
				for (int i = 0; i < adapter.checks.size(); i++) {
					adapter.checks.set(i, true);
				}
				adapter.notifyDataSetChanged();
			}
		});
		// 全不选
		Button unselectAllButton = (Button) findViewById(R.id.UnselectAllButtonmusic_list);
		unselectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < adapter.checks.size(); i++) {
					adapter.checks.set(i, false);
				}
				adapter.notifyDataSetChanged();
			}
		});
		// 选取备份
		Button uploadButton = (Button) findViewById(R.id.UploadButtonmusic_list);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The set drops duplicate files, and its order has nothing to do with the list
				// order.
				Set<File> checkedSet = new HashSet<File>();
				if (pictures != null && pictures.size() > 0) {
					for (int i = 0; i < adapter.checks.size(); i++) {
						if (adapter.checks.get(i)) {
							checkedSet.add(pictures.get(i));
						}
					}
					// Removes files that were deleted or emptied since the scan. If none remain,
					// the toast below is shown and nothing is sent.
					for (Iterator<File> it = checkedSet.iterator(); it.hasNext();) {
						File item = it.next();
						if (!item.exists() || item.length() == 0) {
							it.remove();
						}
					}
					if (checkedSet.size() <= 0) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.nonemicinfo),
								Toast.LENGTH_SHORT).show();
						return;
					}
					File[] files = checkedSet
							.toArray(new File[checkedSet.size()]);
					AndroidSocketManage socketserverManager = new AndroidSocketManage();
					CommandSocketReader socketReader = null;
					if (drivceType != null
							&& drivceType.equalsIgnoreCase("server")) {// 如果传到服务器上
						// An empty or null MAC skips the lookup, so socketReader stays null and
						// the files go straight to the server.
						if (computerMAC != null && !("").equals(computerMAC)) {
							socketReader = ((CommandSocketReader) socketserverManager
									.getCommandSocketReader(computerMAC));
						}
						// A live command socket for this MAC means a PC is connected, so the PC is
						// asked to pull the files from the phone over HTTP.
						if (socketReader != null) {
							Log.i("SaveToMobileHttp--->", "SaveToMobileHttp--->");
							new UploadTaskByHttp().execute(files);
						} else {
							List<File> files2 = new ArrayList<File>();
							boolean bool = false;
							for (int i = 0; i < files.length; i++) {
								// The limit is 10 * 1024 * 1024 = 10,485,760 bytes. For example, a
								// 12 MB file is left out and triggers the toast once, while a 3 MB
								// file in the same batch is still uploaded.
								long fileLength = 10 * 1024 * 1024;
								long currentLength = files[i].length();
								Log.i("currentLength--->", String.valueOf(currentLength));
								if (currentLength > fileLength) {
									bool = true;
								} else {
									files2.add(files[i]);
								}
							}
							if (bool) {
								Toast.makeText(getApplicationContext(), getString(R.string.fileLengthInfo),
										Toast.LENGTH_SHORT).show();
							}
							// If every file was over the limit, no task starts and only the toast
							// appears.
							if (files2.size() > 0) {
								new UploadTaskByServer().execute(files2.toArray(new File[files2.size()]));
								Log.i("SaveToServer--->", "SaveToServer--->");
							}
						}
					} else if (drivceType != null
							&& drivceType.equalsIgnoreCase("LOCAL")) {// 如果传到电脑上
						try {
							List<File> files2 = new ArrayList<File>();
							if (files != null && files.length > 0) {
								for (int i = 0; i < files.length; i++) {
									File file = files[i];
									if (file != null && file.exists()) {
										files2.add(file);
									}
								}
							}
							boolean isConnect = true;
							Socket socket = null;
							try {
								// The port comes from the system property rem.peerPort and falls
								// back to 9090 when that property is not set.
								socket = NetUtil.connect(ipAddress, Integer.getInteger("rem.peerPort", 9090));
							} catch (Exception e) {
								isConnect = false;
							}
							// On a failed connect this returns before the memo is read or the
							// selection cleared, so the user can retry with the same choice.
							if (!isConnect) {
								Toast.makeText(
										MusicActivity_List.this,
										getString(R.string.sendfileError) + "xx",
										Toast.LENGTH_LONG).show();
								return;
							}
							Editable aa = musicbzInfo.getText();
							String bztext = "";
							if (aa != null) {
								bztext = aa.toString();
							}
							// The memo text and the "Music" type travel with the file list. The
							// selection below is cleared as soon as start() returns.
							new TransferFile(socket, machineName, ipAddress,
									files2, bztext, "Music",
									getApplicationContext()).start();
							// Clears every flag so the next upload starts from an empty selection.
							for (int i = 0; i < adapter.checks.size(); i++) {
								adapter.checks.set(i, false);
								View view = adapter.getView(i, null, null);
								FileInfo fileInfo = (FileInfo) view.getTag();
								fileInfo.chkbBox.setChecked(false);
								adapter.notifyDataSetChanged();
							}
							musicbzInfo.setText("");
						} catch (Exception e) {
							Toast.makeText(MusicActivity_List.this,
									getString(R.string.sendfileError), Toast.LENGTH_LONG).show();
						}
					} else if (drivceType != null
							&& drivceType.equalsIgnoreCase("getway")) {
						// 网关TCP连接方式
						List<File> files2 = new ArrayList<File>();
						if (files != null && files.length > 0) {
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file != null && file.exists()) {
									files2.add(file);
								}
							}
						}
						Editable aa = musicbzInfo.getText();
						String bztext = "";
						if (aa != null) {
							bztext = aa.toString();
						}
						// The handler is looked up in a static map keyed by the device's MAC
						// address. If no entry exists, only the error toast is shown.
						GetwayRequestHandler getway = GetwayRequestHandler.map.get(device.getMacsAddress());
						if (getway != null) {
							try {
								// The device's TCP role decides the direction: the gateway sends
								// to the client, or this client sends to the gateway.
								if(!device.isTcpClient()){
									getway.getwaySendToClient(files2, bztext, "Music", getApplicationContext());
								}else{//TCP的Client连接
									getway.clientSendToGetway(files2, bztext, "Music", getApplicationContext());
								}
							} catch (Exception e) {
								Toast.makeText(MusicActivity_List.this, getString(R.string.sendfileError),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(MusicActivity_List.this, getString(R.string.sendfileError), Toast.LENGTH_LONG)
									.show();
						}
						// Runs on success and on failure alike, so the selection is lost even
						// after an error toast.
						for (int i = 0; i < adapter.checks.size(); i++) {
							adapter.checks.set(i, false);
							View view = adapter.getView(i, null, null);
							FileInfo fileInfo = (FileInfo) view.getTag();
							fileInfo.chkbBox.setChecked(false);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
		musicfilebzlayout = (LinearLayout) findViewById(R.id.musicfilebzlayout);
		musicfilemainlayout = (LinearLayout) findViewById(R.id.musicfile_main);
		musicfile_beizhuBut = (Button) findViewById(R.id.musicfile_beizhuBut);
		musicbzok = (Button) findViewById(R.id.musicbzok);
		musicbzcancel = (Button) findViewById(R.id.musicbzcancel);
		musicbzInfo = (EditText) findViewById(R.id.musicbeizhuInfo);
		musicfile_beizhuBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the memo panel and disables the main layout while it is shown.
				musicfilebzlayout.setVisibility(View.VISIBLE);
				musicfilemainlayout.setEnabled(false);
			}
		});
		musicbzok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// OK hides the panel and keeps the typed memo for the next send.
				musicfilebzlayout.setVisibility(View.GONE);
				musicfilemainlayout.setEnabled(true);
			}
		});
		musicbzcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel hides the panel and also discards the memo.
				musicfilebzlayout.setVisibility(View.GONE);
				musicfilemainlayout.setEnabled(true);
				musicbzInfo.setText("");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.computerId == null) {
			// Defaults to 0 when the extra is absent, so computerId is never null after the first
			// resume and the scan is not repeated.
			this.computerId = getIntent().getLongExtra("computerId", 0l);
			this.albumDirectory = getIntent().getStringExtra("albumDirectory");
			computerMAC = getIntent().getStringExtra("computerMAC");
			this.machineName = Config.getDeviceName();
			this.ipAddress = getIntent().getStringExtra("DeviceIP");
			this.drivceType = getIntent().getStringExtra("DeviceType");
			REMApplication app = (REMApplication) getApplication();
			// Only the third parameter, the directory, is read by doInBackground.
			new ListPictureTask().execute(String.valueOf(app.getUserId_2()),
					String.valueOf(computerId), albumDirectory);
		}
		// Acquired on every resume to match the release in every onPause.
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
	 * 异步任务：获取音乐列表
	 */
	private class ListPictureTask extends
			AsyncTask<String, Void, List<File>> {
		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			try {
				// An indeterminate dialog. If it cannot be shown, the error is only logged and the
				// scan still runs.
				progressDialog = ProgressDialog.show(MusicActivity_List.this,
						"",
						getString(R.string.load_data_inprocess), true);
			} catch (Exception e) {
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}
		}

		@Override
		protected List<File> doInBackground(String... params) {
			String albumDirectory = params[2];
			// Also stored in the activity field so the upload listener can map checked indexes
			// back to files.
			pictures = listPictures(new File(albumDirectory));
			return pictures;
		}

		/**
		 * Looks only at direct children, not subdirectories, and keeps non-empty regular files
		 * whose extension matches the listed names, ignoring case.
		 */
		private List<File> listPictures(File directory) {
			List<File> pictures = new ArrayList<File>();
			// listFiles returns null when the path is not a readable directory, and the result is
			// then an empty list.
			File[] files = directory.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile() && file.length() > 0) {
						String extName = StringUtils.substringAfterLast(
								file.getName(), ".");
						if ("MP3".equalsIgnoreCase(extName)
								|| "WAV".equalsIgnoreCase(extName)
								|| "MIDI".equalsIgnoreCase(extName)
								|| "WMA".equalsIgnoreCase(extName)
								|| "vqf".equalsIgnoreCase(extName)) {
							pictures.add(file);
						}
					}
				}
			}
			// The final row order is whatever ComparatorFile defines.
			ComparatorFile cf = new ComparatorFile();
			Collections.sort(pictures, cf);
			return pictures;
		}

		@Override
		protected void onPostExecute(List<File> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				// A new adapter is built on each load, and each file adds one unchecked flag so
				// checks.size() equals the row count.
				adapter = new MusicListAdapter(MusicActivity_List.this,
						MusicActivity_List.this.screenWidth);
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (File file : result) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("image", R.drawable.audio);
					// The display name is the text after the last path separator, for example
					// "a.mp3" from "/sdcard/Music/a.mp3".
					map.put("fileName", file.getAbsolutePath().substring(file
							.getAbsolutePath().lastIndexOf(File.separator) + 1));
					long filelength = file.length();
					String filesize = OtherUtil.getFileSize(filelength);
					map.put("fileLength", filesize);
					list.add(map);
					adapter.checks.add(false);
				}
				adapter.datas = list;
				setListAdapter(adapter);
			}
		}

	}

	/**
	 * 向电脑发送请求下载指令的线程
	 */
	class SendCommandthread implements Runnable {
		/**
		 * URL, IP and PORT tell the computer where to fetch each file, and socketReader is the
		 * channel the commands go out on.
		 */
		private String url;
		private CommandSocketReader socketReader;
		private List<File> files;
		private String port;
		private String ip;
		private String fileType;

		public SendCommandthread(String url, String port, String ip,
				List<File> files, String fileType,
				CommandSocketReader socketReader) {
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

		/**
		 * 为每个文件向电脑发送一条拉取文件的指令
		 */
		private void send() {
			// Sends one PULL_FILE command per file, in list order, on this thread.
			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				Protocol protocol = new Protocol();
				Command command = new Command();
				command.setName("PULL_FILE");
				command.setUuid(String.valueOf(System.currentTimeMillis()));
				Map<String, String> map = new HashMap<String, String>();
				// The path is passed through convertXMLChars and the size is the raw byte length
				// at send time.
				map.put("PATH", StringUtils
						.convertXMLChars(file.getAbsolutePath()));
				map.put("SIZE",
						String.valueOf(file.length()));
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

	/**
	 * 异步任务：备份音乐 发送http的请求连接服务器下载指定文件
	 */
	private class UploadTaskByHttp extends AsyncTask<File, Integer, Boolean> {
		ProgressDialog progressDialog = null;
		private String androidUrl = "{0}:" + AndroidSocketManage.HTTP_PORT;

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = ProgressDialog
						.show(MusicActivity_List.this,
								getString(R.string.upload_music_title),
								getString(R.string.upload_music_inprocess),
								true);
			} catch (Exception e) {
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}
		}

		@Override
		protected Boolean doInBackground(File... params) {
			Boolean result = false;
			// fileCount counts only files that still exist and is the target of the wait loop,
			// while the progress total reported below is params.length.
			int fileCount = 0;
			List<File> files2 = new ArrayList<File>();
			if (params != null && params.length > 0) {
				for (int i = 0; i < params.length; i++) {
					File file = params[i];
					if (file != null && file.exists()) {
						files2.add(file);
						fileCount++;
					}
				}
			}
			if (fileCount > 0) {
				// DownloadState is reset before the command thread starts, and ended in
				// onPostExecute on both outcomes.
				DownloadState.initState();
				// Returns true as soon as the command thread is started, not once the commands are
				// delivered or the files arrive.
				boolean bool = sendeCommandToPC(files2);
				if (bool) {
					result = true;
					// The loop polls every 200 ms until OK plus error counts equal fileCount. It
					// gives up with false once more than 20000 ms (20 s) pass since
					// DownloadState's last recorded time. result is set true before the loop, so
					// only that timeout or a failed file turns it false.
					while (true) {
						if ((DownloadState.getDownLoaderrorCount() + DownloadState
								.getDownLoadOKCount()) == fileCount) {
							result = DownloadState.getDownLoaderrorCount()==0;
							break;
						}
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Log.e("updateprogressbarerror", "error", e);
						}
						// Passes the OK count, the current percentage, the error count and the
						// total count, in that order.
						publishProgress(DownloadState.getDownLoadOKCount(),
								DownloadState.getCurrentNum(),
								DownloadState.getDownLoaderrorCount(),
								params.length);
						long newTime = System.currentTimeMillis();
						if (newTime - DownloadState.getLastTime() > 20000) {
							result = false;
							break;
						}
					}
				}
			}
			return result;
		}

		/**
		 * 请求电脑连接，发送相应的请求指令
		 */
		public boolean sendeCommandToPC(List<File> files) {
			boolean bool = false;
			// Uses the Wi-Fi address. If it is null or blank, no thread starts and doInBackground
			// returns false.
			String phoneIPAddress = getAndroidIpAddress();
			if (phoneIPAddress != null && !("").equals(phoneIPAddress.trim())) {
				String url = MessageFormat.format(androidUrl,
						phoneIPAddress.trim());
				CommandSocketReader socketReader = getSocketReader(computerMAC);
				Thread thread = new Thread(new SendCommandthread(url,
						AndroidSocketManage.HTTP_PORT + "", phoneIPAddress,
						files, "Music", socketReader));
				thread.start();
				bool = true;
			}
			return bool;
		}

		/**
		 * 获取macString对应的CommandSocketReader 安卓与PC通信的socket的客户端
		 * 
		 * @param macString
		 * @return CommandSocketReader
		 */
		private CommandSocketReader getSocketReader(String macString) {
			AndroidSocketManage socketserverManager = new AndroidSocketManage();
			CommandSocketReader socketReader = ((CommandSocketReader) socketserverManager
					.getCommandSocketReader(macString));
			return socketReader;
		}

		/**
		 * 获取Android当前IP地址
		 * 
		 * @return ip地址
		 */
		private String getAndroidIpAddress() {
			// The phone's Wi-Fi address as AddressUtil reports it for this activity.
			return AddressUtil.getWifiIPAddress(MusicActivity_List.this);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (progressDialog != null) {
				// hint3 gets {0} files done, {1} the percentage with "%" appended, {2} errors and
				// {3} the total.
				String msg = MessageFormat.format(
						getString(R.string.upload_pictures_hint3), values[0],
						values[1] + "%", values[2], values[3]);
				progressDialog.setMessage(msg);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DownloadState.endState();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Success clears the selection and the memo. Failure keeps both so the same files can
			// be sent again.
			if (result) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_backup_success),
						Toast.LENGTH_SHORT).show();
				for (int i = 0; i < adapter.checks.size(); i++) {
					adapter.checks.set(i, false);
					View view = adapter.getView(i, null, null);
					FileInfo fileInfo = (FileInfo) view.getTag();
					fileInfo.chkbBox.setChecked(false);
					adapter.notifyDataSetChanged();
				}
				musicbzInfo.setText("");
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_backup_error), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 异步任务：备份音乐 直接保存到服务器
	 */
	private class UploadTaskByServer extends AsyncTask<File, Integer, Boolean> {
		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = ProgressDialog
						.show(MusicActivity_List.this,
								getString(R.string.upload_music_title),
								getString(R.string.upload_music_inprocess),
								true);
			} catch (Exception e) {
				Log.e("progressDialog error:", "progressDialog error--->", e);
			}
		}

		@Override
		protected Boolean doInBackground(File... params) {
			// This task uses AddressUtil.getIPAddress rather than the Wi-Fi-specific lookup. A
			// blank result returns false without uploading anything.
			String ipAddress = getAndroidIpAddress();
			Boolean result = false;
			// The result needs an address and every existing file uploaded.
			if (ipAddress == null || ipAddress.trim().equals("")) {
				result = false;
			} else {
				// The result starts true and is ANDed with each upload. For example, with 3 files
				// where the second fails, the third still uploads and the result ends false.
				result = true;
				if (params != null && params.length > 0) {
					// 上传音乐
					for (int i = 0; i < params.length; i++) {
						File file = params[i];
						// A missing file is skipped without changing the result, but it still
						// advances the progress count.
						if (file.exists()) {
							SyncServer delegate = new SyncServer();
							REMApplication app = (REMApplication) getApplication();
							// Each file is sent with the stored account credentials, this
							// computerId and the "Music" type.
							result &= delegate.uploadFile(
									app.getUsername(), app.getPassword(),
									String.valueOf(computerId),
									"Music", file);
						}
						// Reports files handled so far against the total, for example 2 and 5
						// after the second of five.
						publishProgress(i + 1, params.length);
					}
				}
			}
			return result;
		}

		/**
		 * 获取当前IP地址
		 */
		private String getAndroidIpAddress() {
			return AddressUtil.getIPAddress();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (progressDialog != null) {
				String msg = MessageFormat.format(
						getString(R.string.upload_pictures_hint), values[0],
						values[1]);
				progressDialog.setMessage(msg);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_backup_success),
						Toast.LENGTH_SHORT).show();
				// Unlike the other routes, this one calls notifyDataSetChanged once after the loop
				// instead of on every row.
				for (int i = 0; i < adapter.checks.size(); i++) {
					adapter.checks.set(i, false);
					View view = adapter.getView(i, null, null);
					FileInfo fileInfo = (FileInfo) view.getTag();
					fileInfo.chkbBox.setChecked(false);
				}
				adapter.notifyDataSetChanged();
				musicbzInfo.setText("");
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_backup_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
