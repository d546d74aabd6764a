/*
 * Backs up (method 1) or restores (method 2) the call log against the server while showing a
 * progress dialog. Both paths build a request from CallLogMgr's TransCallLog plus a Login with the
 * lowercase MD5 of the password, send it through JsonSync.build, RomeServer.post2 and
 * JsonSync.parse, and look for a Login in the reply. When that Login has code 0, the first
 * TransCallLog in the reply goes back to CallLogMgr to apply. Failures go to the caller's handler
 * as message 1 with a text, and myHandler turns progress percentages from the restore into dialog
 * text.
 */
package com.zenlevan.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zenlevan.android.R;
import com.zenlevan.bean.CallLogMgr;
import com.zenlevan.bean.Login;
import com.zenlevan.config.Msg;
import com.zenlevan.protocol.JsonSync;
import com.zenlevan.server.RomeServer;
import com.zenlevan.tools.MD5;
import com.zenlevan.transmission.TransCallLog;

import java.util.ArrayList;

public class AsyncTaskCallLog extends AsyncTask<Integer, String, Object> {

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

	public AsyncTaskCallLog(Context context, Handler handler, int method, int userid, String username, String password) {
		this.context = context;
		this.method = method;
		this.userid = userid;
		this.username = username;
		this.password = password;
		this.handler = handler;
	}

	/**
	 * The title is the call string plus fromClient or fromServer; any other method keeps the plain
	 * title. If showing the dialog throws, the error is only printed and progressDialog stays
	 * null, so later updates and dismiss skip it.
	 */
	protected void onPreExecute() {
		String title = this.context.getString(R.string.call);
		switch (method) {
		case 1:
			title = title + this.context.getString(R.string.fromClient);
			break;
		case 2:
			title = title + this.context.getString(R.string.fromServer);
			break;
		}
		try {
			progressDialog = ProgressDialog.show(context, title, this.context.getString(R.string.sync_process_inprogress), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Methods other than 1 and 2 do nothing, and the result is always null.
	 */
	protected Void doInBackground(Integer... params) {
		switch (method) {
		case 1:
			backup();
			break;
		case 2:
			recovery();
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
	 * A null TransCallLog from the manager means there is nothing to upload, and the caller gets
	 * no_data_need_update without contacting the server.
	 */
	private void backup() {
		
		publishProgress(this.context.getString(R.string.analysising_local_data));
		CallLogMgr itemMgr = new CallLogMgr(this.context);
		TransCallLog trans = itemMgr.getBackupTrans(userid);
		if (trans != null) {
			ArrayList<Object> objects = new ArrayList<Object>();
			objects.add(trans);
			Login login = new Login(username, MD5.getMD5(password).toLowerCase());
			objects.add(login);

			String xml = JsonSync.build(objects);

			try {
				publishProgress(this.context.getString(R.string.uploading_data_to_server));

				ArrayList<Object> returnList = JsonSync.parse(RomeServer.post2(xml));

				// Cleared so the Login that was sent is not mistaken for one that came back.
				login = null;
				for (Object object : returnList) {
					if (object instanceof Login) {
						login = (Login) object;
						break;
					}
				}
				// When the reply has no TransCallLog, nothing is applied and no message is sent.
				if (login != null && login.getCode() == 0) {
					for (Object object : returnList) {
						if (object instanceof TransCallLog) {
							trans = (TransCallLog) object;
							itemMgr.actionBackupTrans(trans, handler, userid);
							break;
						}
					}
				} else {
					// A reply without a Login gives server_return_error; a Login with a nonzero
					// code gives toast_login_error.
					if (login == null) {
						if (handler != null) {
							handler.sendMessage(handler.obtainMessage(1, this.context.getString(R.string.server_return_error)));
						}
					} else {
						if (handler != null) {
							handler.sendMessage(handler.obtainMessage(1, this.context.getString(R.string.toast_login_error)));
						}
					}
				}
			} catch (Exception e) {
				// Any exception from the network call, the parsing or the applying step ends here
				// and gives contatsORsmsORcolllogfailed.
				e.printStackTrace();
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(1, this.context
							.getString(R.string.contatsORsmsORcolllogfailed)));
				}
			}
		} else {
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(1, this.context.getString(R.string.no_data_need_update)));
			}
		}
	}

	/**
	 * Unlike backup, it sends whatever getRecoveryTrans returns without a null check, and it also
	 * passes myHandler so restore progress reaches the dialog.
	 */
	private void recovery() {
		publishProgress(context.getString(R.string.analysising_local_data));
		CallLogMgr itemMgr = new CallLogMgr(this.context);
		TransCallLog trans = itemMgr.getRecoveryTrans(userid);
		ArrayList<Object> objects = new ArrayList<Object>();
		objects.add(trans);
		Login login = new Login(username, MD5.getMD5(password).toLowerCase());
		objects.add(login);

		String xml = JsonSync.build(objects);
		try {
			publishProgress(this.context.getString(R.string.uploading_data_to_server));
			ArrayList<Object> returnList = JsonSync.parse(RomeServer.post2(xml));

			login = null;
			for (Object object : returnList) {
				if (object instanceof Login) {
					login = (Login) object;
					break;
				}
			}

			if (login != null && login.getCode() == 0) {
				for (Object object : returnList) {
					if (object instanceof TransCallLog) {
						trans = (TransCallLog) object;
						itemMgr.actionRecoveryTrans(trans, handler, myHandler, userid);
						break;
					}
				}
			} else {
				if (login == null) {
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(1, this.context.getString(R.string.server_return_error)));
					}
				} else {
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(1, this.context.getString(R.string.toast_login_error)));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(1, this.context.getString(R.string.contatsORsmsORcolllogfailed)));
			}
		}
	}

	/**
	 * Created in a field initializer, so it binds to the thread that constructs the task. The
	 * prefix is read once and ends in a space, e.g. obj 40 gives "<operator_progress> 40%"; other
	 * message codes are ignored.
	 */
	private Handler myHandler = new Handler() {

		private String s = null;

		public void handleMessage(Message msg) {

			if (s == null) {
				s = context.getString(R.string.operator_progress) + " ";
			}

			switch (msg.what) {

			case Msg.REFRESH_PROGRESS:
				publishProgress(this.s + String.valueOf(msg.obj) + "%");
				break;

			}

			super.handleMessage(msg);
		}

	};

}
