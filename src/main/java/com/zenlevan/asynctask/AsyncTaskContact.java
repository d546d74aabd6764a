/*
 * Runs a two-way contact sync (method 1) with the server behind a progress dialog. The local
 * TransContact from ContactHoldersMgr and a Login with the lowercase MD5 of the password are sent
 * through JsonSync and RomeServer.post2. A reply Login with code 0 passes the first returned
 * TransContact back to the manager, with myHandler for progress; otherwise the caller's handler
 * gets message 1 with an error text. myHandler turns percentages and title messages into dialog
 * text.
 */
package com.zenlevan.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zenlevan.android.R;
import com.zenlevan.bean.ContactHoldersMgr;
import com.zenlevan.bean.Login;
import com.zenlevan.config.Msg;
import com.zenlevan.protocol.JsonSync;
import com.zenlevan.server.RomeServer;
import com.zenlevan.tools.MD5;
import com.zenlevan.transmission.TransContact;

import java.util.ArrayList;

public class AsyncTaskContact extends AsyncTask<Integer, String, Object> {

	
	public static final int TYPE_CONTACTS = 1;
	public static final int TYPE_SMS = 2;
	public static final int TYPE_CALLLOG = 3;
	private ProgressDialog progressDialog = null;
	private Context context = null;
	private int method = 0;
	private int userid = 0;
	private String username;
	private String password;
	private Handler handler;
	
	public AsyncTaskContact(Context context, Handler handler, int method,int userid,String username, String password) {
		this.context = context;
		this.method = method;
		this.userid = userid;
		this.username = username;
		this.password = password;
		this.handler = handler;
	}

	protected void onPreExecute() {
		// The title is the same for every method: contacts followed by twoWay.
		String title = this.context.getString(R.string.contacts)+ this.context.getString(R.string.twoWay);;
		try {
			progressDialog = ProgressDialog.show(context, title, this.context.getString(R.string.sync_process_inprogress), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only method 1 does work; the int that sync returns is discarded and the result is always
	 * null.
	 */
	protected Void doInBackground(Integer... params) {
		switch (method) {
		case 1:
			sync();
			break;
		}
		return null;
	}

	protected void onProgressUpdate(String... values) {
		if (progressDialog != null) {
			progressDialog.setMessage(String.valueOf(values[0]));
		}
		super.onProgressUpdate(values);
	}

	protected void onPostExecute(Object result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onPostExecute(result);
	}

	/**
	 * Returns the manager's code when a TransContact is applied, -1 on an exception, and 0 in
	 * every other case.
	 */
	private int sync() {
	
		int what = 0;
		
		publishProgress(this.context.getString(R.string.analysising_local_data));

		ContactHoldersMgr itemMgr = new ContactHoldersMgr(this.context);

		TransContact trans = itemMgr.getSyncTrans(userid);

		ArrayList<Object> objects = new ArrayList<Object>();
		objects.add(trans);
		Login login = new Login(username, MD5.getMD5(password).toLowerCase());
		objects.add(login);
		
		String xml = JsonSync.build(objects);
		try {
			publishProgress(this.context.getString(R.string.uploading_data_to_server));
			ArrayList<Object> returnList = JsonSync.parse(RomeServer.post2(xml));
			// Cleared so the Login that was sent is not mistaken for the server's answer.
			login = null;
			for (Object object : returnList) {
				if (object instanceof Login) {
					login = (Login) object;
					break;
				}
			}
			if (login != null && login.getCode() == 0) {
				for (Object object : returnList) {
					if (object instanceof TransContact) {
						trans = (TransContact) object;
						what = itemMgr.actionSyncTrans(trans, handler, myHandler,userid);
						break;
					}
				}
			} else {
				// No Login in the reply gives server_return_error; a nonzero code gives
				// toast_login_error.
				if(login == null){
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(1,this.context.getString(R.string.server_return_error)));
					}
				}else{
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(1, this.context.getString(R.string.toast_login_error)));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(1,
						this.context.getString(R.string.contatsORsmsORcolllogfailed)));
			}
			// Any exception from sending, parsing or applying sets -1 after the failure message.
			what = -1;
		}
		
		return what;
	}
	

	 /**
	  * The prefix has no trailing space, so obj 75 gives "<operator_progress>75%".
	  * UPDATE_PROGRESS_TITLE shows obj, cast to String, as the dialog message, since
	  * publishProgress only sets the message.
	  */
	 private Handler myHandler = new Handler(){
		  
		  private String s = null;

		   public void handleMessage( Message msg){ 
			   
			   if(s == null){
					s = context.getString(R.string.operator_progress);
				}
			   
		    switch (msg.what){ 
		         
		     case Msg.REFRESH_PROGRESS:
		    	 publishProgress(s + String.valueOf(msg.obj) + "%");
		      break;	
		      
		     case Msg.UPDATE_PROGRESS_TITLE:
		    	 publishProgress((String)msg.obj);
			break;
		     
		    } 
		    super.handleMessage(msg); 
		   } 

		  }; 
	

}
