/*
 * Shows the signed-in user's profile and sends edits to it through the shared
 * ChatStaticVariables.sendQueue. A TransFriendInformation request is queued on create, and the
 * views are filled when the handler later receives ChatMsg.SETTINGS. Edits go out as
 * TransCheckInformation objects: text fields come back from ActivityEditMsg (request code 4), sex
 * from a pop-up MySettingsSelectWindow, and the photo from camera or album, then crop (codes 2 or
 * 1, then 3). checkType and tempValue record the one pending change; a ChatMsg.CHECKINFORMATION
 * reply of "0" makes informViewCheck show tempValue and clear that field's spinner. The static lp
 * alpha is set to 0.5 while the pop-up is open and back to 1 when it closes, on back key, on
 * resume and on any activity result.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevan.chat.ChatBuilder;
import com.zenlevan.chat.ChatMsg;
import com.zenlevan.chat.ChatStaticVariables;
import com.zenlevan.chat.ChatTool;
import com.zenlevan.chat.ThreadChatListener;
import com.zenlevan.config.ContextSave;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.Tools;
import com.zenlevan.transBean.TransUserMsg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyProfile extends Activity {
	/**
	 * Set in onCreate; onDestroy clears it only while it still points at the instance being
	 * destroyed, so an older instance's destroy cannot wipe a newer one.
	 */
	public static Activity context = null;
	/**
	 * Window attributes shared by every dim/restore step; alpha 0.5 is also the flag onKeyDown
	 * reads to know the pop-up is open.
	 */
	public static WindowManager.LayoutParams lp;
	
	/**
	 * A new window is built on each photo or sex row click; alertItemsOnClick, onTouchListener and
	 * onKeyDown dismiss it.
	 */
	private MySettingsSelectWindow menuWindow;
	
	//各个View
	private RelativeLayout settings_icon;
	private LinearLayout  settings_sex,settings_nick,settings_age,settings_phone,settings_mobile,settings_email,settings_location,settings_signature;
	private TextView settings_nick_tv,settings_sex_tv,settings_age_tv,settings_phone_tv,settings_mobile_tv,settings_email_tv,settings_location_tv,settings_signature_tv,title,back;
	private ImageView settings_icon_iv,settings_icon_loading,settings_sex_loading,settings_myprofile_nick_loading,settings_age_loading,settings_phone_loading,settings_mobile_loading,settings_email_loading,settings_location_loading,settings_signature_loading;	
	
	//photo
	private String photoName;
	/**
	 * Cropped bitmap held back until the server accepts the photo; informViewCheck case 0 then
	 * sets it as the icon background.
	 */
	private Drawable photoDrawable;
	
	//check字段关联
	private int checkType;
	/**
	 * checkType names the pending field (0 photo, 1 sex, 2 to 8 the text fields in editListener
	 * order); tempValue is what informViewCheck shows for it, the display text for text and sex,
	 * or the Base64 JPEG for the photo.
	 */
	private String tempValue=null;
	
	/** 加载数据对话框 */
	private Dialog dialog;
	
	//联系人对象
	private TransUserMsg item = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The custom title feature must be requested before setContentView, and setFeatureInt must
	    // follow it.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_myprofile);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_left);
		lp = getWindow().getAttributes();
		// lp remains set after the activity finishes.
		ActivityMyProfile.context = ActivityMyProfile.this;
		
		dialog = Tools.creatLoadingTopDialog(ActivityMyProfile.this, getString(R.string.load_data_inprocess));
		
		// Lets the message thread post SETTINGS and CHECKINFORMATION to this screen; onDestroy
		// unregisters it only if no newer screen replaced it.
		ChatStaticVariables.handlerMyProfile = handler;
		
		initView();
		
		back.setText(R.string.setting);
		title.setText(R.string.my_profile);
		
		// The cached record's mt goes into the refresh request; with no cached record
		// Long.MAX_VALUE is sent instead.
		item = ChatStaticVariables.userMgr.load(MySharedPreferences.getUsername(this));
		
		if(item!=null)
			refreshMsg(item.getMt());
		else
			refreshMsg(Long.MAX_VALUE);
		
		// Any "com.rem365.closeActivity" broadcast finishes this screen; the receiver is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		registerReceiver(closeReceiver, filter);
	}
	
	//返回
	public void back(View v)
	{
		finish();
	}
	
	/**
	 * 刷新信息
	 */
	private void refreshMsg(long mt)
	{
		//对话框显示
		dialog.show();
		
		//获取用户信息
		ChatBuilder.TransFriendInformation tfi = new ChatBuilder.TransFriendInformation();
		// The reply is not read here; the loading dialog shown above stays up until the handler
		// gets ChatMsg.SETTINGS and cancels it.
		tfi.setId(ThreadChatListener.id);
		tfi.setMt(mt);
		try {
			// A failed put is only logged, so the dialog then stays open.
			ChatStaticVariables.sendQueue.put(tfi);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(closeReceiver);
		if (ChatStaticVariables.handlerMyProfile == handler)
			ChatStaticVariables.handlerMyProfile = null;
		// Drops queued results so none reach fillValue or informViewCheck after the views are
		// gone.
		handler.removeCallbacksAndMessages(null);
		if (ActivityMyProfile.context == ActivityMyProfile.this)
			ActivityMyProfile.context = null;
	}
	
	@Override
	protected void onResume() {
		// Restores full opacity in case the pop-up dimmed the window before another activity, such
		// as the camera, took over.
		lp.alpha = 1f;
		//设置窗口恢复正常
	    getWindow().setAttributes(lp);
		 
		super.onResume();
	}
	
	/**
	 * 绑定事件
	 * 
	 * */
	private void bingingListener()
	{
		//头像
		settings_icon.setOnClickListener(relativeLayoutClick);
		//性别
		settings_sex.setOnClickListener(relativeLayoutClick);
		//昵称
		settings_nick.setOnClickListener(editListener);
		//年龄
		settings_age.setOnClickListener(editListener);
		//手机
		settings_phone.setOnClickListener(editListener);
		//电话
		settings_mobile.setOnClickListener(editListener);
		//邮箱
		settings_email.setOnClickListener(editListener);
		//地址
		settings_location.setOnClickListener(editListener);
		//签名
		settings_signature.setOnClickListener(editListener);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView()
	{
		// Must run after setContentView, or every lookup returns null.
		back = (TextView) this.findViewById(R.id.title_back_tv);
		title = (TextView) this.findViewById(R.id.title_tv);
		settings_icon_iv = (ImageView) findViewById(R.id.settings_myprofile_icon);
		settings_nick_tv = (TextView) findViewById(R.id.settings_myprofile_nick);
		settings_sex_tv = (TextView) findViewById(R.id.settings_myprofile_sex);
		settings_age_tv = (TextView) findViewById(R.id.settings_myprofile_age);
		settings_phone_tv = (TextView) findViewById(R.id.settings_myprofile_phone);
		settings_mobile_tv = (TextView) findViewById(R.id.settings_myprofile_mobile);
		settings_email_tv = (TextView) findViewById(R.id.settings_myprofile_email);
		settings_location_tv = (TextView) findViewById(R.id.settings_myprofile_location);
		settings_signature_tv = (TextView) findViewById(R.id.settings_myprofile_signature);
		
		// Row containers; the click listeners switch on these ids.
		settings_icon = (RelativeLayout) findViewById(R.id.settings_myprofile_icon_rl);
		settings_nick = (LinearLayout) findViewById(R.id.settings_myprofile_nick_ll);
		settings_sex = (LinearLayout) findViewById(R.id.settings_myprofile_sex_ll);
		settings_age = (LinearLayout) findViewById(R.id.settings_myprofile_age_ll);
		settings_phone = (LinearLayout) findViewById(R.id.settings_myprofile_phone_ll);
		settings_mobile = (LinearLayout) findViewById(R.id.settings_myprofile_mobile_ll);
		settings_email = (LinearLayout) findViewById(R.id.settings_myprofile_email_ll);
		settings_location = (LinearLayout) findViewById(R.id.settings_myprofile_location_ll);
		settings_signature = (LinearLayout) findViewById(R.id.settings_myprofile_signature_ll);
		
		// Spinner images that loading() rotates and informViewCheck clears.
		settings_icon_loading = (ImageView) findViewById(R.id.settings_myprofile_icon_loading);
		settings_sex_loading = (ImageView) findViewById(R.id.settings_myprofile_sex_loading);
		settings_myprofile_nick_loading = (ImageView) findViewById(R.id.settings_myprofile_nick_loading);
		settings_age_loading = (ImageView) findViewById(R.id.settings_myprofile_age_loading);
		settings_phone_loading = (ImageView) findViewById(R.id.settings_myprofile_phone_loading);
		settings_mobile_loading = (ImageView) findViewById(R.id.settings_myprofile_mobile_loading);
		settings_email_loading = (ImageView) findViewById(R.id.settings_myprofile_email_loading);
		settings_location_loading = (ImageView) findViewById(R.id.settings_myprofile_location_loading);
		settings_signature_loading = (ImageView) findViewById(R.id.settings_myprofile_signature_loading);
	}
	
	/**
	 * 添充值
	 */
	private void fillValue()
	{
		// item must be non-null here; the photo is a Base64 string decoded to a bitmap and shown
		// with corner radius 5.
		String photo = item.getPhoto();
		if(photo!=null&&!photo.equals(""))
		{
			//加载照片
			Bitmap bitmap = ChatTool.decodeByteToBitmap(Base64.decode(photo));
			settings_icon_iv.setImageBitmap(ChatTool.toRoundCorner(bitmap, 5));
		}
		
		//昵称
		settings_nick_tv.setText(item.getNickname());
		
		//性别
		if("0".equals(item.getSex()))
		{
			// Only "0" shows as man; any other value, null included, shows as woman, matching the
			// codes checkSex sends.
			settings_sex_tv.setText(R.string.man);
		}else{
			settings_sex_tv.setText(R.string.woman);
		}
		
		//年龄
		settings_age_tv.setText(item.getAge());
		settings_phone_tv.setText(item.getPhone());
		settings_mobile_tv.setText(item.getMobile());
		settings_email_tv.setText(item.getEmail());
		settings_location_tv.setText(item.getAddress());
		settings_signature_tv.setText(item.getContent());
		
		//绑定监听
		bingingListener();
	}
	
	/**
	 * 编辑信息点击事件
	 * */
	private View.OnClickListener editListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// One intent for all text rows; the title and current text let the editor start from
			// the shown value.
			Intent intent=new Intent(ActivityMyProfile.this, ActivityEditMsg.class);
			
			switch (v.getId())
			{	
				case R.id.settings_myprofile_nick_ll://昵称
					// checkType 2 to 8 must stay in step with informViewCheck's cases.
					checkType = 2;
					intent.putExtra("title",getString(R.string.nickname));
					intent.putExtra("content",settings_nick_tv.getText());
					break;
				case R.id.settings_myprofile_age_ll://年龄
					checkType = 3;
					intent.putExtra("title",getString(R.string.age));
					intent.putExtra("content",settings_age_tv.getText());
					break;
				case R.id.settings_myprofile_phone_ll://手机
					checkType = 4;
					intent.putExtra("title",getString(R.string.phone));
					intent.putExtra("content",settings_phone_tv.getText());
					break;
				case R.id.settings_myprofile_mobile_ll://电话
					checkType = 5;
					intent.putExtra("title",getString(R.string.moblie));
					intent.putExtra("content",settings_mobile_tv.getText());
					break;
				case R.id.settings_myprofile_email_ll://邮箱
					checkType = 6;
					intent.putExtra("title",getString(R.string.email));
					intent.putExtra("content",settings_email_tv.getText());
					break;
				case R.id.settings_myprofile_location_ll://地址
					checkType = 7;
					intent.putExtra("title",getString(R.string.location));
					intent.putExtra("content",settings_location_tv.getText());
					break;
				case R.id.settings_myprofile_signature_ll://签名
					checkType = 8;
					intent.putExtra("title",getString(R.string.signature));
					intent.putExtra("content",settings_signature_tv.getText());
					break;
			}
			// onActivityResult case 4 picks the field from the returned resultCode, 1 nickname
			// through 7 signature, one less than the checkType set here.
			ActivityMyProfile.this.startActivityForResult(intent, 4);
		}
	};
	
	/**
	 * RelativeLayout点击事件
	 * 
	 * */
	private View.OnClickListener relativeLayoutClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Photo row passes {1,2} and sex row {3,4} to MySettingsSelectWindow; any other view
			// would pass null.
			int []number = null;
			if(v.getId()==R.id.settings_myprofile_icon_rl)//头像编辑
			{
				number = new int[]{1,2};
			}else if(v.getId()==R.id.settings_myprofile_sex_ll) //性别
			{
				number = new int[]{3,4};
			}
			// Dimming before showing the pop-up also sets the 0.5 flag that onKeyDown checks.
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
			menuWindow = new MySettingsSelectWindow(ActivityMyProfile.this,alertItemsOnClick, number, lp, onTouchListener);
			//显示窗口
			menuWindow.showAtLocation((View) ActivityMyProfile.this.findViewById(R.id.settings_man), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0); 
		}
	};
	
	/**按钮点击事件**/
	private View.OnClickListener alertItemsOnClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Every button closes the pop-up first; the camera and album cases leave the window
			// dimmed until onActivityResult restores it.
			menuWindow.dismiss();
			switch (v.getId()) 
			{
				case R.id.alert_btn_photograph://拍照
					checkType = 0;
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android的相机  
					// photoName is kept in a field because onActivityResult case 2 rebuilds the
					// captured file's path from it; the name is "REM_" plus a yyyyMMdd_HHmmss
					// stamp.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");                       
					String dates = sdf.format(Calendar.getInstance().getTime()); 
					photoName = "REM_"+dates+".jpg"; 
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ContextSave.path, photoName)));  
					ActivityMyProfile.this.startActivityForResult(intent, 2);// 采用ForResult打开  
					break;
				case R.id.alert_btn_from_album://本地相册
					checkType = 0;
					Intent intents = new Intent(Intent.ACTION_PICK, null);
					intents.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					ActivityMyProfile.this.startActivityForResult(intents, 1);
					break;
				// checkSex sends a change only when the chosen label differs from the shown one,
				// so checkType 1 may be set with nothing pending.
				case R.id.alert_btn_man://男
					checkType = 1;
					//窗口恢复正常
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					
					checkSex(getString(R.string.man),settings_sex_tv.getText().toString());
					
					break;
				case R.id.alert_btn_woman://女
					checkType = 1;
					//窗口恢复正常
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					
					checkSex(getString(R.string.woman),settings_sex_tv.getText().toString());
					
					break;
				case R.id.alert_btn_canler://取消
					//窗口恢复正常
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					menuWindow.dismiss();
					break;
			}
		}
	};
	  
    /**
     * 点击弹出窗口以外区域时关闭窗口
     * */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() 
    {
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// pop_layout's top marks where the visible panel starts; a finger lifted above it
			// (smaller y) counts as outside, closing the menu and undimming.
			int height = v.findViewById(R.id.pop_layout).getTop();
			int y=(int) event.getY();
			if(event.getAction()==MotionEvent.ACTION_UP)
			{
				if(y<height)
				{
					menuWindow.dismiss();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			}			
			// Always true, so every touch on the pop-up's root is consumed here.
			return true;
		}
	};
    
    /**
     * Created while the activity is constructed on the main thread, so messages run there and may
     * touch views.
     */
    private Handler handler = new Handler()
	 {
	     @Override
	     public void handleMessage(Message msg) 
	     {
	         super.handleMessage(msg);
	         switch (msg.what) 
	         {
	            // The record is reloaded from userMgr, not taken from msg.obj; fillValue then
	            // binds the row listeners, so no edit is possible before this first load.
	            case ChatMsg.SETTINGS://用户信息
	            	item=null;
	            	item = ChatStaticVariables.userMgr.load(MySharedPreferences.getUsername(ActivityMyProfile.this));
	            	fillValue();
	        		dialog.cancel();
	            	break;
	            	
	            // The result code comes in obj; 0 means the server accepted the change, and only then
	            // is the pending value shown and its loading icon cleared. Any other result leaves the
	            // spinner running.
	            case ChatMsg.CHECKINFORMATION://信息修改结果
	            	// String.valueOf turns a null obj into "null", which counts as a failure. Only
	            	// the latest checkType and tempValue are kept, so if a second edit is sent
	            	// before the first reply, the reply shows the second edit's value.
	            	if("0".equals(String.valueOf(msg.obj)))
					{
						try {
							informViewCheck();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
	         }
	     }
	 };
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
		// 0.5 is exact as a float, so the equality holds whenever the pop-up dimmed the window;
		// back then closes the menu instead of the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && lp.alpha == 0.5)//按了返回键，且菜单已弹出
		{
			//恢复原值
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
			menuWindow.dismiss();
			return true;
		}else 
			return super.onKeyDown(keyCode, event);
	 }
	 
	 /**
		 * activity 结束广播
		 */
	    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
	 
		/**
		 * 视图改变
		 * @throws JSONException 
		 */
		private void informViewCheck() throws JSONException
		{
			// Each case makes the field visible and clears its spinner image (resource 0 removes
			// it) before showing the value; case 0 also undoes setPicToView hiding the icon.
			switch(checkType)
			{
				case 0://头像
					settings_icon_iv.setVisibility(View.VISIBLE);
					settings_icon_loading.setImageResource(0);
					settings_icon_iv.setBackgroundDrawable(photoDrawable);
					break;
				case 1://性别
					settings_sex_tv.setVisibility(View.VISIBLE);
					settings_sex_loading.setImageResource(0);
					settings_sex_tv.setText(tempValue);
					break;
				case 2://昵称
					settings_nick_tv.setVisibility(View.VISIBLE);
					settings_myprofile_nick_loading.setImageResource(0);
					settings_nick_tv.setText(tempValue);
					break;
				case 3://年龄
					settings_age_tv.setVisibility(View.VISIBLE);
					settings_age_loading.setImageResource(0);
					settings_age_tv.setText(tempValue);
					break;
				case 4://手机
					settings_phone_tv.setVisibility(View.VISIBLE);
					settings_phone_loading.setImageResource(0);
					settings_phone_tv.setText(tempValue);
					break;
				case 5://电话
					settings_mobile_tv.setVisibility(View.VISIBLE);
					settings_mobile_loading.setImageResource(0);
					settings_mobile_tv.setText(tempValue);
					break;
				case 6://邮箱
					settings_email_tv.setVisibility(View.VISIBLE);
					settings_email_loading.setImageResource(0);
					settings_email_tv.setText(tempValue);
					break;
				case 7://地址
					settings_location_tv.setVisibility(View.VISIBLE);
					settings_location_loading.setImageResource(0);
					settings_location_tv.setText(tempValue);
					break;
				case 8://签名
					settings_signature_tv.setVisibility(View.VISIBLE);
					settings_signature_loading.setImageResource(0);
					settings_signature_tv.setText(tempValue);
					break;
			}
		}
	 
	/** 
	 * 检测
	 */
	private void checkSex(String newValue,String oldValue)
	{
		// The comparison ignores case against the shown label; when nothing changed, no spinner
		// starts and nothing is sent.
		if(!newValue.equalsIgnoreCase(oldValue))//检测改动过值
		{
			tempValue = newValue;
			loading(settings_sex_loading);
			ChatBuilder.TransCheckInformation temp = new ChatBuilder.TransCheckInformation();
			// "1" for woman, "0" otherwise, the same codes fillValue reads back.
			if(newValue.equalsIgnoreCase(getString(R.string.woman)))
			{
				temp.setSex("1");
			}else	
			{
				temp.setSex("0");
			}
			
			try 
			{
				ChatStaticVariables.sendQueue.put(temp);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//窗口恢复正常
		lp.alpha = 1f;
	    getWindow().setAttributes(lp);
		
		switch (requestCode) 
		{
			case 1:// 直接从相册获取 
		        // The album returns the picked image's Uri, which goes straight to cropping.
		        if (data != null) 
		        {  
		            startPhotoZoom(data.getData());  
		        }  
		        break;  
		    case 2:// 调用相机拍照 
		        // The camera writes to EXTRA_OUTPUT, so the file is found again from
		        // ContextSave.path and photoName rather than from data.
		        if (resultCode == RESULT_OK)
		        {
		            File temp = new File(ContextSave.path + "/" + photoName);  
		            startPhotoZoom(Uri.fromFile(temp));  
		        }
		        break;  
		    case 3:// 取得裁剪后的图片  
		        // The crop result carries the bitmap in its extras because startPhotoZoom asks for
		        // return-data.
		        if (data != null) 
		        {  
		            setPicToView(data);
		        }  
		        break;  
		    case 4:
		    	// A cancelled editor gives null data or no "data" string, so nothing is sent.
		    	String value = data != null ? data.getStringExtra("data") : null;
		    	if(value!=null)
		    	{
		    		// tempValue keeps the plain text for display; nickname, address and signature
		    		// are Base64-encoded only in the outgoing object, the other fields go as
		    		// typed. A resultCode outside 1 to 7 still sends obj, with no field set here
		    		// and no spinner.
		    		tempValue = value;
		    		ChatBuilder.TransCheckInformation obj = new ChatBuilder.TransCheckInformation();
		    		switch(resultCode)
		    		{
			    		case 1://昵称
			    			loading(settings_myprofile_nick_loading);
			    			obj.setNickname(Base64.encodeString2String(value));
			    			break;
			    		case 2://年龄
			    			loading(settings_age_loading);
			    			obj.setAge(value);
			    			break;
			    		case 3://手机
			    			loading(settings_phone_loading);
			    			obj.setPhone(value);
			    			break;
			    		case 4://电话
			    			loading(settings_mobile_loading);
			    			obj.setMobile(value);
			    			break;
			    		case 5://邮箱
			    			loading(settings_email_loading);
			    			obj.setEmail(value);
			    			break;
			    		case 6://地址
			    			loading(settings_location_loading);
			    			obj.setAddress(Base64.encodeString2String(value));
			    			break;
			    		case 7://签名
			    			loading(settings_signature_loading);
			    			obj.setContent(Base64.encodeString2String(value));
			    			break;
		    		}
		    		
		    		try 
					{
		    			// item is non-null here, since these rows are only clickable after
		    			// fillValue has read it.
		    			obj.setId(item.getId());
		    			ChatStaticVariables.sendQueue.put(obj);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		    	}
		    	
		        break;  
		    default:
		        break;
	    }  
    // The base class is called after the handling above, whatever the request code.
    super.onActivityResult(requestCode, resultCode, data);  
	}
	
	public void startPhotoZoom(Uri uri) 
	{  
        // Asks for a 1:1 crop scaled to 150 by 150, returned as a bitmap in the result's extras
        // under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);// 裁剪框比例  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 150);// 输出图片大小  
        intent.putExtra("outputY", 150);  
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, 3); 
	}
	
	
	private void setPicToView(Intent picdata) 
	{  
		    Bundle extras = picdata.getExtras();  
		    if (extras != null) 
		    {  
		        // The bitmap arrives under the "data" key, as startPhotoZoom's return-data asked.
		        Bitmap photo = extras.getParcelable("data");  
		        photoDrawable = new BitmapDrawable(photo);
		        // The loading view replaces the icon until the server's reply makes
		        // informViewCheck show it again.
		        settings_icon_loading.setVisibility(View.VISIBLE);
		        settings_icon_iv.setVisibility(View.GONE);
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        // Compressed as JPEG at quality 60; the Base64 text is both sent and kept in
		        // tempValue.
		        photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);  
		        byte[] b = baos.toByteArray();  
		        tempValue = new String(Base64.encodeBytes(b));
		        
		        //更新照片
		        ChatBuilder.TransCheckInformation temp = new ChatBuilder.TransCheckInformation();
		        temp.setPhoto(tempValue);
		        try {
					ChatStaticVariables.sendQueue.put(temp);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		    }  
	}
	
	/**
	 * 
	 * 联系人对象java转json
	 * */
	public static JSONObject objToJSONObject(ChatBuilder.TransFriendInformation obj)
	{
		// Each getter's value is stored under a lower-case key; if a JSONException is thrown, null
		// is returned instead of a partial object.
		JSONObject object = null;
		try 
		{
			object = new JSONObject();
			object.put("id", obj.getId());
			object.put("mt", obj.getMt());
			object.put("address", obj.getAddress());
			object.put("age", obj.getAge());
			object.put("content", obj.getContent());
			object.put("email", obj.getEmail());
			object.put("mobile", obj.getMobile());
			object.put("nickname", obj.getNickname());
			object.put("phone", obj.getPhone());
			object.put("photo", obj.getPhoto());
			object.put("sex", obj.getSex());
			object.put("username", obj.getUsername());
		} catch (JSONException e) 
		{
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	
	private void loading(final ImageView imageLoading)
	{
		// MATRIX scaling is needed so the setImageMatrix calls below take effect.
		imageLoading.setImageResource(R.drawable.image_loading);
		
		imageLoading.setScaleType(ImageView.ScaleType.MATRIX);   
		//动画本身不移动，只用于周期性触发旋转
		Animation am = new TranslateAnimation(1,1,1, 1);
		// The 100 ms repeat is only a timer: each repeat turns the image 30 degrees more, so a
		// full turn takes 12 repeats, about 1.2 s.
		am.setDuration(100);
		am.setRepeatCount(Animation.INFINITE);
		am.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{  
		        // The angle lives in the view's tag, so a later call on the same view starts from
		        // the last angle; for example 330 plus 30 gives 360, which wraps to 0.
		        int tag = 0;  
		        Object obj = imageLoading.getTag();  
		        if(obj instanceof Integer){  
		            tag = (Integer)obj;  
		        }  
		        tag += 30;  
		        if(tag==360){  
		            tag=0;  
		        }  
		        imageLoading.setTag(tag);  
		        Matrix matrix=new Matrix();   
		        // Rotates about the view's centre plus one pixel, measured from the current width
		        // and height.
		        matrix.postRotate(tag, (imageLoading.getWidth()/2)+1, (imageLoading.getHeight()/2)+1);   
		        imageLoading.setImageMatrix(matrix); 
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		
		imageLoading.startAnimation(am);
	}
}
