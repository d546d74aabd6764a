/*
 * Runs an SMS backup or restore against the remote server on a background thread, with a progress
 * dialog shown on the UI thread. The constructor's method value picks the path: 1 uploads through
 * backup, 2 downloads through recovery, and any other value shows only the base title and does no
 * work. Both paths build a request from a SmsMgr transfer object plus login credentials, post it,
 * and look for a Login reply with code 0. Only then do they hand the returned TransSms back to
 * SmsMgr. Results and errors reach the caller as what=1 messages on the given handler, which may
 * be null.
 */
package com.zenlevan.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zenlevan.android.R;
import com.zenlevan.bean.Login;
import com.zenlevan.bean.SmsMgr;
import com.zenlevan.config.Msg;
import com.zenlevan.protocol.JsonSync;
import com.zenlevan.server.RomeServer;
import com.zenlevan.tools.MD5;
import com.zenlevan.transmission.TransSms;

import java.util.ArrayList;

public class AsyncTaskSms extends AsyncTask<Integer, String, Object> {

	/**
	 * Created in onPreExecute and left null if showing it throws, which is why the progress and
	 * completion callbacks check for null.
	 */
	private ProgressDialog progressDialog = null;
	private Context context = null;
	private int method = 0;
	private Handler handler;
	private int userid = 0;
	/**
	 * The password is kept as given and hashed each time a request is built.
	 */
	private String username,password;
	
	
	public final static int TYPE_CONTACTS = 1;
	public final static int TYPE_SMS = 2;
	public final static int TYPE_CALLLOG = 3;
	
	public AsyncTaskSms(Context context,Handler handler, int method, int userid,String username,String password) {
		this.context = context;
		this.method = method;
		this.userid = userid;
		this.username = username;
		this.password = password;
		this.handler = handler;
	}
	
    @Override
    protected void onPreExecute() {
    	//选取标题
    	String title = context.getString(R.string.sms);
    	
    	// The base title gets a direction suffix; any other method value keeps only the SMS title.
    	switch(method) {
    	case 1:
    		//上传到服务器
    		title = title + context.getString(R.string.fromClient);
    		break;
    	case 2:
    		//从服务器上下载
    		title = title + context.getString(R.string.fromServer);
    		break;
    	}    	

    	//显示进度条
		try{
			this.progressDialog = ProgressDialog.show(context, title,
					context.getString(R.string.sync_process_inprogress), true);
		}catch(Exception e) {
			e.printStackTrace();
		}
    }
	
    @Override
    protected Void doInBackground(Integer... params) {
    	// Runs on the worker thread and always returns null, so onPostExecute only dismisses the
    	// dialog.
    	switch(method) {
    	case 1:
    		//上传到服务器
    		backup();
    		break;
    	case 2:
    		//从服务器上下载
    		recovery();
    		break;
    	}
    	return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
       	if(progressDialog != null) {
       		// Only the first string is shown; every publishProgress call here passes exactly one.
       		progressDialog.setMessage(String.valueOf(values[0]));
       	}
        super.onProgressUpdate(values);
    }
    
    @Override
    protected void onPostExecute(Object result) {
    	//取消进度条
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		
        super.onPostExecute(result);
    }
    
    
	private void backup() {
		this.publishProgress(context.getString(R.string.analysising_local_data));
		
		SmsMgr itemMgr = new SmsMgr(context);
		
		//获取上传的数据
		TransSms trans = itemMgr.getBackupTrans(userid);
		
		// A null transfer leads to the no_data_need_update message and no network call.
		if(trans != null) {
			//有更新的数据时，执行上传
			ArrayList<Object> ListObject = new ArrayList<Object>();
			ListObject.add(trans);
			//添加账户信息
			Login login = new Login(username,MD5.getMD5(password).toLowerCase());
			ListObject.add(login);
			
			String data = JsonSync.build(ListObject);
			
			//执行访问
			try {
				this.publishProgress(context.getString(R.string.uploading_data_to_server));
				// Blocking call; any exception from posting or parsing goes to the catch below and
				// reports the generic failure string.
				ArrayList<Object> list = JsonSync.parse(RomeServer.post2(data));
				
				//检索登录返回代码
				login = null;
				// The reply is an untyped list, and the first Login entry in it carries the
				// authentication result.
				for(Object item : list) {
					if(item instanceof Login) {
						login = (Login)item;
						break;
					}
				}
				// Code 0 counts as success, and only then is the first TransSms in the reply
				// passed back; if none is present, nothing is reported.
				if((login != null) && (login.getCode() == 0)) {
					//获取短信处理结果
					for(Object item : list) {
						if(item instanceof TransSms) {
							trans = (TransSms)item;
							
							//保存数据
							itemMgr.actionBackupTrans(trans,handler,userid);
							
							break;
						}
					}
				}else{
					// A missing Login means the reply was unusable, while a nonzero code means the
					// login was refused.
					if(login == null) {
						if(handler != null) {
							handler.sendMessage(handler.obtainMessage(1, context.getString(R.string.server_return_error)));
						}
					}else{
						if(handler != null) {
							handler.sendMessage(handler.obtainMessage(1, context.getString(R.string.toast_login_error)));
						}
					}
				}
				
			}catch(Exception e) {
				e.printStackTrace();
				if(handler != null) {
					handler.sendMessage(handler.obtainMessage(1, context.getString(R.string.contatsORsmsORcolllogfailed)));
				}
			}
		}else{
			if(handler != null) {
				handler.sendMessage(handler.obtainMessage(1, context.getString(R.string.no_data_need_update)));
			}
		}
	}
	
	private void recovery() {
		this.publishProgress(context.getString(R.string.analysising_local_data));
		
		SmsMgr itemMgr = new SmsMgr(context);
		
		//获取下载的数据
		TransSms trans = itemMgr.getRecoveryTrans(userid);
		
		ArrayList<Object> ListObject = new ArrayList<Object>();
		ListObject.add(trans);
		
		//添加账户信息
		Login login = new Login(username,MD5.getMD5(password).toLowerCase());
		ListObject.add(login);

		String data = JsonSync.build(ListObject);
		
		//执行访问
		try {
			this.publishProgress(context.getString(R.string.uploading_data_to_server));
			
			ArrayList<Object> list = JsonSync.parse(RomeServer.post2(data));
			
			//检索登录返回代码
			login = null;
			for(Object item : list) {
				if(item instanceof Login) {
					login = (Login)item;
					break;
				}
			}

			if((login != null) && (login.getCode() == 0)) {
				//获取短信处理结果
				for(Object item : list) {
					if(item instanceof TransSms) {
						trans = (TransSms)item;
						
						//更新本地数据
						itemMgr.actionRecoveryTrans(trans,handler,myHandler,userid);
						
						break;
					}
				}
			}else{
				if(login == null) {
					if(handler != null) {
						handler.sendMessage(handler.obtainMessage(1, context.getString(R.string.server_return_error)));
					}
				}else{
					if(handler != null) {
						handler.sendMessage(handler.obtainMessage(1, context.getString(R.string.toast_login_error)));
					}
				}
			}
			
		}catch(Exception e) {
			e.printStackTrace();
			if(handler != null) {
				handler.sendMessage(handler.obtainMessage(1, context.getString(R.string.contatsORsmsORcolllogfailed)));
			}
		}
	}
	

	/**
	 * Built when the task object is constructed, so the no-argument Handler binds to that thread's
	 * Looper. It turns REFRESH_PROGRESS messages into dialog text: a payload of 40 becomes the
	 * operator_progress string followed by " 40%".
	 */
	private Handler myHandler = new Handler() {
		
		private String prefix = null;
		
		@Override
		public void handleMessage(Message msg) {
			// Resolved once, on the first message, and reused afterwards.
			if(prefix == null) {
				prefix = context.getString(R.string.operator_progress) + " ";
			}
			
			switch(msg.what) {
			case Msg.REFRESH_PROGRESS:
				publishProgress(prefix + msg.obj + "%");
				break;
			}
			super.handleMessage(msg);
		}
	};	
}
