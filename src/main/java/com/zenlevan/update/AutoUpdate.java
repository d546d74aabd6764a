/*
 * Checks a server for a newer build of the running app, offers it in a dialog, and downloads the
 * package on a background thread while showing progress in a status-bar notification. update()
 * calls checkUpdate(), which fetches JSON, parses it with VersionInfo.parse and compares
 * versionCode with the installed one. A newer result stores downloadUrl and opens
 * showUpdateDialog, whose yes button starts downloadTheFile. Its worker thread writes to external
 * storage and drives refreshNotification. Once the byte count matches the content length, the
 * package name and signatures are compared with the installed app before openFile launches the
 * package. The notification and the tempFile, fos and inputStream fields are shared between the
 * calling thread and that worker.
 */
package com.zenlevan.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.android.R;
import com.zenlevan.server.HttpClientUtil;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.JsonTool;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.Tools;
import com.zenlevan.tools.UrlBroker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The fields hold the state of one download at a time, so a second download started on the same
 * instance replaces tempFile, fos and inputStream.
 */
public class AutoUpdate {
	private static final String LOG_TAG = "AutoUpdate";
	private Activity activity = null;
	private String downloadUrl = null;
	private NotificationManager notificationManager;
	private Notification notification;
	/* 设置对应的notificationId */
	private int notification_id = 20120326;
	/**
	 * Target file of the current download; refreshNotification deletes it whenever an error is
	 * reported.
	 */
	private File tempFile = null;
	private FileOutputStream fos = null;
	/**
	 * Time of the last posted progress update, used to throttle posts to roughly one per 800 ms.
	 */
	private long refreshNotificationTime = 0;
	private InputStream inputStream=null;
	/**
	 * Builds the notification once with a custom RemoteViews layout; later calls only change its
	 * views and post it again under the same id. Tapping it reopens the activity class that
	 * created this object.
	 */
	public  AutoUpdate (Activity act){
		activity = act;
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.remlogo, activity.getString(R.string.shujutong_downLoad), System.currentTimeMillis());
		RemoteViews views = new RemoteViews(activity.getPackageName(), R.layout.downloadshujutong);

		notification.contentView = views;
		
		/* 设置通知栏横条内容的intent */
		Intent notificationIntent = new Intent(activity, activity.getClass());
		PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;
	}
	
	/**
	 * Returns true only when the server reports a versionCode greater than the installed one; any
	 * failure during the check counts as no update, and the dialog is shown from the calling
	 * thread.
	 */
	public boolean update(){
		boolean hasNewVersion = false;
		VersionInfo versionInfo=checkUpdate();
		if(versionInfo!=null){
			this.downloadUrl = versionInfo.downloadUrl;
			hasNewVersion = true;
			showUpdateDialog(versionInfo);
		}
		
		return hasNewVersion;
	}
	
	/**
	 * Example: server versionCode 12 against installed 11 returns the parsed info, while 11
	 * against 11 returns null; exceptions are logged and also give null. The server's
	 * versionCode and versionName are kept in the preferences for the settings screen. Shows no
	 * dialog, so callers with their own prompt (ActivitySettings) use this instead of update().
	 */
	public  VersionInfo checkUpdate(){
		VersionInfo updateInfo=null;
		try{
			String url=UrlBroker.getUrlOfCurrentVersion();
			String str=HttpClientUtil.get(url);
			updateInfo = VersionInfo.parse(str);
			if(updateInfo!=null){
				MySharedPreferences.setStringValue(activity, "version_code", String.valueOf(updateInfo.versionCode));
				MySharedPreferences.setStringValue(activity, "version_name", updateInfo.versionName);
			}
			PackageInfo packInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0);
			// parse returns null when the response is not valid JSON, which ends the check here.
			if(updateInfo!=null&&packInfo!=null){//如果解析获取的信息正常
				if(updateInfo.versionCode>packInfo.versionCode){
                    return updateInfo;
			    }
			}
		}catch(Exception e){
			Log.e(LOG_TAG, "exception>>>>", e);
		}
		return null;
	}
	
	/**
	 * An empty versionInfo text gives the stock message, otherwise the decoded text is shown in a
	 * custom layout. The yes button reads the downloadUrl field, not versionInfo.downloadUrl, so
	 * it depends on update() having set that field first.
	 */
	public void showUpdateDialog(final VersionInfo versionInfo) {
		final Activity act = activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(R.string.auto_update);

		if (versionInfo.versionInfo.equals("")) {
			builder.setMessage(R.string.update_message);
		} else {
			LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.update, null);
			TextView tv = (TextView) layout.findViewById(R.id.tv_message);
			tv.setText(versionInfo.versionInfo);
			builder.setView(layout);
		}

		builder.setPositiveButton(R.string.dialog_yes, new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,
					int which) {
				downloadTheFile(downloadUrl, act);
			}
		});

		// A null listener means the no button only dismisses the dialog.
		builder.setNegativeButton(R.string.dialog_no, null);
		builder.show();
	}
	
	public void downloadTheFile(final String downloadUrl, final Activity activity) {
		// The file name is everything after the last slash, e.g. ".../files/app.apk" gives
		// "app.apk"; with no slash, lastIndexOf gives -1, so the whole URL is used.
		String fileName = TextUtils.substring(downloadUrl, downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
		final String fileName1 = fileName;
		Runnable r = new Runnable() {
            public void run() {
                try {
                    URL url = new URL(downloadUrl);
                    URLConnection connection = null;
                    connection = url.openConnection();
                    // With no reported length the loop blocks in read, so a stall ends it after 60 s.
                    connection.setReadTimeout(60000);
                    connection.connect();
                    
                    // Reported size from the response; it is the denominator for the percentage
                    // and the exact target for the completion test.
                    final long contentLength = connection.getContentLength();
                    inputStream = connection.getInputStream();
                    String savePath = Tools.getExternalStorageDirectory();
                    
                    if (savePath == null) {
                        Tools.showToast(activity, Toast.LENGTH_LONG, "获取存储器失败!");
                        inputStream.close();
                        inputStream = null;
                        return;
                    }

                    // Ensures a separator so the name is appended as a child of the storage
                    // directory.
                    if (!savePath.endsWith("/")) {
                    	savePath += "/";
                    }
                    
                    tempFile = new File(savePath + fileName1);
                    fos = new FileOutputStream(tempFile);
                    
                    long size = 0L;
                    byte[] buffer = new byte[20480];
                    int offset = 0;
                    long lastGetTime = System.currentTimeMillis();
                    // Polls available() instead of blocking in read when the length is known, so a
                    // stalled connection can be noticed: with no data ready it sleeps 100 ms and
                    // gives up after 60 s without bytes. With no reported length it blocks in read
                    // until the end of the stream.
                    while (true) {
                            if (inputStream.available() > 0 || contentLength < 0) {
                            lastGetTime = System.currentTimeMillis();
                            offset = inputStream.read(buffer);
                            if (offset > 0) {
                                    size += offset;
                                fos.write(buffer, 0, offset);
                                fos.flush();
                                // Example: 5,120,000 of 10,240,000 bytes gives 100 * 5120000 /
                                // 10240000 = 50 percent.
                                refreshNotification(R.string.down_loading, contentLength > 0 ? (int)(100 * size / contentLength) : 0);
                            }

                            // Completion is detected when the byte count equals the reported
                            // length exactly, or at the end of the stream when no length is
                            // reported; the output is closed before verification so the
                            // whole file is on disk.
                            if (size == contentLength || (contentLength < 0 && offset < 0)) {
                                if (fos != null) {
                                        fos.close();
                                        fos = null;
                                    }
                                // The package is opened only when its name and signatures match
                                // the running app; otherwise the error notification also deletes
                                // the downloaded file.
                                if (isSignedAsInstalledPackage(tempFile)) {
                                    openFile(tempFile);
                                } else {
                                    refreshNotification(R.string.down_load_error, 0);
                                }
                                break;
                            }
                        } else {
                                if ((System.currentTimeMillis() - lastGetTime) > 60000) {
                                    //60s没收到数据
                                    try {
                                            //下载出错
                                            if (fos != null) {
                                                fos.close();
                                                fos = null;
                                            }
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                    try {
                                            inputStream.close();
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                    // Reporting the error deletes the partial file through
                                    // refreshNotification.
                                    refreshNotification(R.string.down_load_error, 0);
                                    return;
                                }
                                

                            Thread.sleep(100);
                        }
                    }
                    // After a normal finish fos is already closed and null, so this mainly closes
                    // the network stream.
                    if (fos != null) {
                            fos.close();
                            fos = null;
                        }

                    try {
                            inputStream.close();
                            inputStream = null;
                        } catch (Exception e) {
                                e.printStackTrace();
                            }
                } catch (Exception e) {
                        // Any exception in the worker closes both streams, ignoring close
                        // failures, and then reports an error, which removes the partial file.
                        try {
                                //出错了
                                if (fos != null) {
                                    fos.close();
                                    fos = null;
                                }
                            } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                        try {
                                if (inputStream != null) {
                                        inputStream.close();
                                    }
                            } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                        refreshNotification(R.string.down_load_error, 0);
                        Log.e(LOG_TAG, "exception>>>", e);
                    }
            }
        };

		Thread t = new Thread(r);
		t.start();
	}
	
	/**
	 * Posts only if more than 800 ms passed since the last post, or at 100 percent, or on error,
	 * e.g. updates at 0 ms and 300 ms: the second is dropped, one at 900 ms is posted. The error
	 * branch deletes tempFile and returns without touching the progress bar or the timestamp.
	 */
	private void  refreshNotification(int id, int downLoadRate){
		if (System.currentTimeMillis() - refreshNotificationTime > 800 || downLoadRate == 100 || id == R.string.down_load_error) {
			if (downLoadRate == 100) {
				notification.contentView.setTextViewText(R.id.down_load, activity.getString(R.string.down_load_Ok));
			} else if (id == R.string.down_load_error) {
				notification.contentView.setTextViewText(R.id.down_load, activity.getString(id));
				notificationManager.notify(notification_id, notification);
				if (tempFile != null) {
					if (tempFile.exists()) {
						tempFile.delete();
					}
				}
				
				return;
			} else {
				notification.contentView.setTextViewText(R.id.down_load, activity.getString(id));
			}
			
			/* 设置下载的进度条 */
			notification.contentView.setProgressBar(R.id.progressBar, 100, downLoadRate, false);
			/* 设置显示的百分比 */
			notification.contentView.setTextViewText(R.id.loading, downLoadRate + "%");
			notificationManager.notify(notification_id, notification);
			refreshNotificationTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Reads the archive with signatures; gives false if it cannot be parsed or has another package
	 * name. It gives true only when the installed signature array is non-empty and equals the
	 * archive's element by element in the same order; any exception gives false.
	 */
	private boolean isSignedAsInstalledPackage(File apk) {
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || !activity.getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			Signature[] installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			Signature[] downloaded = archiveInfo.signatures;
			return installed != null && installed.length > 0 && Arrays.equals(installed, downloaded);
		} catch (Exception e) {
			Log.e(LOG_TAG, "exception>>>", e);
			return false;
		}
	}
	
	/**
	 * Points the notification's tap action at the installer view for the file and posts it, then
	 * also starts that view directly.
	 */
	private void openFile(File f) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = getMIMEType(f);
		intent.setDataAndType(Uri.fromFile(f), type);
		PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent, 0);
		/** 显示安装下载好的应用程序提示 */
		notification.contentIntent = contentIntent;
		notificationManager.notify(notification_id, notification);
		activity.startActivity(intent);
	}
	
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		
		// Only the package type is complete already; every other type gets the wildcard subtype
		// appended.
		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		
		Log.d(LOG_TAG, "type = " + type);
		return type;
	}
	
	/**
	 * Holder for the fields of the server's version JSON.
	 */
	public static class VersionInfo
	{
		
		/**
		 * Returns null only when the JSON cannot be built; if a later step throws, the partly
		 * filled object is still returned.
		 */
		public  static VersionInfo parse(String str){
			VersionInfo Info=null;
			try{
				JSONObject json = new JSONObject(str);
				System.out.println("str="+str);
				Info=new VersionInfo();
				Info.versionCode=JsonTool.getJsonInteger(json, "versionCode");
				Info.versionName=JsonTool.getJsonString(json, "versionName");
				Info.downloadUrl=JsonTool.getJsonString(json, "downloadUrl");
				Info.versionInfo=JsonTool.getJsonString(json, "versionInfo");
				// versionInfo arrives Base64 encoded and is replaced by its decoded text.
				Info.versionInfo=Base64.decodeString2String(Info.versionInfo);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return Info;
		}
		
		/**
		 * 版本编号
		 */
		public int versionCode;
		/**
		 * 版本名称
		 */
		public String versionName;
		/**
		 * 下载地址
		 */
		public String downloadUrl;
		/**
		 * 版本提示信息
		 */
		public String versionInfo;
		
	}
}
