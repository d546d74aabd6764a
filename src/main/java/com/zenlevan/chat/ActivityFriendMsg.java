/*
 * Shows one friend's profile. onCreate queues a friend-information request for the id passed in
 * the intent on the shared send queue, shows a loading dialog and then waits. The reply arrives as
 * a SHOW_FRIENDINFOR message on the handler published in ChatStaticVariables. That handler fills
 * the views through fillValue and closes the dialog. onDestroy unpublishes the handler and drops
 * pending messages, and a close broadcast can finish the screen at any time.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.Tools;

/**
 * 好友信息
 */
public class ActivityFriendMsg extends Activity {

    private ImageView friendInfor_icon;//头像
    private TextView friendInfor_name;//账号
    private TextView friendInfor_nickname;//昵称
    private TextView friendInfor_sex;//性别
    private TextView friendInfor_age;//年龄
    private TextView friendInfor_phone;//电话
    private TextView friendInfor_mobile;//手机
    private TextView friendInfor_email;//邮箱
    private TextView friendInfor_location;//地址
    private TextView friendInfor_signature;//个性签名

    private TextView backTV;
    private TextView titleTV;
    private String id;//用户Id
    private Dialog mDialog;

    /**
     * Finishes the screen when the close-activity action registered in onCreate is broadcast.
     * Because it is registered against this activity, it has to be unregistered in onDestroy.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            ActivityFriendMsg.this.finish();
        }
    };
    
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    		case ChatMsg.SHOW_FRIENDINFOR://获取好友信息
				// Under this what code, msg.obj has to be the reply object; the cast fails for any
				// other type.
				ChatBuilder.TransFriendInformation tfi = (ChatBuilder.TransFriendInformation)msg.obj;
				fillValue(tfi);
				// The dialog shown in onCreate is closed only here, so it stays up until a reply
				// arrives.
				mDialog.cancel();
				break;

			default:
				break;
			}
    	};
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set. setFeatureInt then loads the custom title layout into that feature.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_friend_information);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_left);

        initView();
        titleTV.setText(R.string.personal_data);
        backTV.setText(R.string.get_back);

        mDialog = Tools.creatLoadingTopDialog(this, getString(R.string.load_data_inprocess));
        mDialog.show();
        // Publishes this handler so the code that reads replies can post the friend data here. It
        // is set before the request is queued, so the handler is in place before any reply can be
        // posted.
        ChatStaticVariables.handlerFriendInfor = handler;

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        ChatBuilder.TransFriendInformation fi = new ChatBuilder.TransFriendInformation();
		// The id extra must hold a decimal long; parseLong throws on null or non-numeric text.
		fi.setId(Long.parseLong(id));
		try {
			// put may wait for room in the queue. If the wait is interrupted, nothing is queued
			// and only the stack trace is printed.
			ChatStaticVariables.sendQueue.put(fi);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

        //注册销毁Activity的Receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rem365.closeActivity");
        registerReceiver(closeReceiver, filter);
    }

    /**
     * 返回
     *
     * @param v
     */
    public void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
        // Clears the shared handler only while it still points at this instance, so a newer
        // instance that already replaced it keeps receiving replies.
        if (ChatStaticVariables.handlerFriendInfor == handler) {
            ChatStaticVariables.handlerFriendInfor = null;
        }
        // Drops queued messages so fillValue cannot run against a finished activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 加载view
     */
    private void initView() {
        friendInfor_icon = (ImageView) findViewById(R.id.friendInfor_icon);
        friendInfor_name = (TextView) findViewById(R.id.friendInfor_name);
        friendInfor_nickname = (TextView) findViewById(R.id.friendInfor_nickname);
        friendInfor_sex = (TextView) findViewById(R.id.friendInfor_sex);
        friendInfor_age = (TextView) findViewById(R.id.friendInfor_age);
        friendInfor_phone = (TextView) findViewById(R.id.friendInfor_phone);
        friendInfor_mobile = (TextView) findViewById(R.id.friendInfor_mobile);
        friendInfor_email = (TextView) findViewById(R.id.friendInfor_email);
        friendInfor_location = (TextView) findViewById(R.id.friendInfor_location);
        friendInfor_signature = (TextView) findViewById(R.id.friendInfor_signature);
        backTV = (TextView) findViewById(R.id.title_back_tv);
        titleTV = (TextView) findViewById(R.id.title_tv);
    }

    /**
     * 填充值到view
     *
     * @param friend
     */
    private void fillValue(ChatBuilder.TransFriendInformation friend) {
        String photo = friend.getPhoto();
        // With no photo, the layout's default icon stays. Otherwise the Base64 text is decoded to
        // bytes, then to a bitmap, and shown with corners rounded by 5.
        if (photo != null && !photo.equals("")) {
            Bitmap bitmap = ChatTool.decodeByteToBitmap(Base64.decode(photo));
            friendInfor_icon.setImageBitmap(ChatTool.toRoundCorner(bitmap, 5));
        }
        friendInfor_name.setText(friend.getUsername());
        // Nickname, address and signature arrive Base64-encoded and are decoded to text; the other
        // fields are shown as received.
        friendInfor_nickname.setText(Base64.decodeString2String(friend.getNickname()));
        // A sex value of "0" shows the man label; any other value, null included, shows woman.
        if ("0".equals(friend.getSex())) {
            friendInfor_sex.setText(R.string.man);
        } else {
            friendInfor_sex.setText(R.string.woman);
        }
        friendInfor_age.setText(friend.getAge());
        friendInfor_phone.setText(friend.getPhone());
        friendInfor_mobile.setText(friend.getMobile());
        friendInfor_email.setText(friend.getEmail());
        friendInfor_location.setText(Base64.decodeString2String(friend.getAddress()));
        friendInfor_signature.setText(Base64.decodeString2String(friend.getContent()));

    }
}
