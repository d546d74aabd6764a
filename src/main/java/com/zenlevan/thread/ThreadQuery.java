package com.zenlevan.thread;

import android.content.Context;
import android.os.Handler;

import com.zenlevan.android.R;
import com.zenlevan.bean.Login;
import com.zenlevan.config.Msg;
import com.zenlevan.protocol.JsonSync;
import com.zenlevan.server.RomeServer;
import com.zenlevan.tools.MD5;
import com.zenlevan.transmission.TransQuery;

import java.util.ArrayList;

/**
 * 向同步服务器查询服务器上的联系人, 短信, 通话记录数量.
 * 成功时发送消息 40, obj为TransQuery; 出错时发送消息 1, obj为提示文字.
 */
public class ThreadQuery extends Thread {
	private Context context;
	private Handler handler;
	private String username;
	private String password;

	/**
	 * @param password 明文密码, 发送时取MD5小写
	 */
	public ThreadQuery(Context context, Handler handler, String username, String password) {
		this.context = context;
		this.handler = handler;
		this.username = username;
		this.password = password;
	}

	@Override
	public void run() {
		try {
			ArrayList<Object> sendList = new ArrayList<Object>();
			sendList.add(new TransQuery());
			sendList.add(new Login(username, MD5.getMD5(password).toLowerCase()));

			ArrayList<Object> list = JsonSync.parse(RomeServer.post2(JsonSync.build(sendList)));

			//检索登录返回代码
			Login login = null;
			for (Object item : list) {
				if (item instanceof Login) {
					login = (Login) item;
					break;
				}
			}
			if (login == null) {
				handler.sendMessage(handler.obtainMessage(1, context.getString(R.string.server_return_error)));
			} else if (login.getCode() != 0) {
				handler.sendMessage(handler.obtainMessage(1, context.getString(R.string.toast_login_error)));
			} else {
				for (Object item : list) {
					if (item instanceof TransQuery) {
						handler.sendMessage(handler.obtainMessage(Msg.ACTION_QUERY, item));
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(1, context.getString(R.string.toast_network_error)));
		}
	}
}
