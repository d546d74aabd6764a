/*
 * Adds a new chat group or renames an existing one, with deletion reachable from rename mode.
 * onCreate reads the title, name and id from the extras, and the title alone picks add (type 1) or
 * rename (type 2). Save puts a TransAddGroup or TransUpdateGroup with a Base64-encoded name on the
 * shared send queue. The reply comes back through the handler published in ChatStaticVariables and
 * always finishes the screen. Delete dims the window, shows a popup and can open
 * DeleteGroupActivity for a result, while the state field tracks whether the popup is up for the
 * Back key.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.android.R;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.Tools;
import com.zenlevan.tools.TopClearEditText;
import com.zenlevan.transBean.TransAddGroup;
import com.zenlevan.transBean.TransUpdateGroup;

import java.util.List;

/**
 * 添加、修改或删除分组
 */
public class ActivityEditGroup extends Activity{
	private TextView titleTV;
	private TextView backTV;
	private String titleStr;
	private String groupName;
	private String hint;
	/**
	 * Stays 0 until onCreate sets it to 1 for add or 2 for rename; save builds nothing for any
	 * other value.
	 */
	private int type = 0;
	/**
	 * Only created in save, so handler's dialog.cancel relies on a request having been sent first.
	 */
	private Dialog dialog;
	private TopClearEditText edit_group;
	private TextView save;
	private String groupId;
	private Button deleteGroup;
	/**
	 * True while the delete popup is shown and the window is dimmed; every path that closes the
	 * popup resets it.
	 */
	private boolean state = false ;                 //屏幕灰色  true 有灰色
	/**
	 * The window's own attributes object; changing alpha and calling setAttributes dims or
	 * restores the whole activity.
	 */
	private WindowManager.LayoutParams lp ;
	private DeleteGroupPopupWindow menuWindow;  
	//接收关闭信息
	
	private BroadcastReceiver closeReceiver = new  BroadcastReceiver(){
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();
		}
	};
	//点击保存监听
	private View.OnClickListener saveClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String groupName_new = edit_group.getText().toString();
			save(groupName_new,groupId,type);
		} 
		
	};
	//删除点击监听
	private View.OnClickListener deleteClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The window is dimmed to 0.5 before the popup appears, and every close path sets it
			// back to 1f.
			state = true;
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
			// A new popup is built on each click, and menuWindow keeps the latest one so the other
			// listeners can dismiss it.
			menuWindow = new DeleteGroupPopupWindow(ActivityEditGroup.this, alertItemsOnClick, onTouchListener);
			//显示窗口 
			menuWindow.showAtLocation((View) findViewById(R.id.edit_group_main), 
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	};
	
	//自定义选择按钮
	private View.OnClickListener alertItemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//关闭弹出框
			menuWindow.dismiss();
			state = false;
			switch (v.getId()) {
			//取消，恢复屏幕灰色效果
			case R.id.alert_btn_canler:
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				break;
			//删除分组改变屏幕灰色效果
			case R.id.alert_btn_deleteGroup:
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				// The dim is restored before delete, which may start another activity.
				delete();
				break;
			default:
				break;
			}
		}
	};			 
	/**
	 * 点击弹出框上方的区域时关闭弹出框
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Measured in the touched view's coordinates, a release above the top of pop_layout
			// counts as outside; with a top of 600, a release at y 400 dismisses. Every touch is
			// consumed because the method returns true.
			int height = v.findViewById(R.id.pop_layout).getTop();
		    int y = (int) event.getY();
		    if(event.getAction() == MotionEvent.ACTION_UP){
				if(y < height){
					state = false;
					menuWindow.dismiss();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
		    }				
			return true;
		}
	};
	//handle获取创建和更新分组
	private Handler handler = new Handler(){	
		@Override
		public void dispatchMessage(android.os.Message msg) {
			// Overriding dispatchMessage means this switch runs after super has run any message
			// callback or handleMessage.
			super.dispatchMessage(msg);
			switch (msg.what) {
			//创建分组
			case ChatMsg.ADDGROUP:				
				dialog.cancel();				
				int result1 = msg.arg1;
				// The screen finishes whether the add succeeds or fails; only the toast differs.
				if(result1 == 0){
					Toast.makeText(ActivityEditGroup.this, getString(R.string.add_succeed), Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(ActivityEditGroup.this, getString(R.string.add_error), Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case ChatMsg.UPDATEGROUP:				
				dialog.cancel();				
				int result2 = msg.arg1;
				if(result2 == 0){
					Toast.makeText(ActivityEditGroup.this, getString(R.string.update_succeed), Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(ActivityEditGroup.this, getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			default:
				break;
			}
		}   
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_edit_group);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_right_text);
		initView();
		backTV.setText(R.string.get_back);
		ChatStaticVariables.handlerEditGroup = handler;
		// Needs extras holding at least "title", because titleStr is dereferenced without a null
		// check.
		Bundle b = this.getIntent().getExtras();
		/*
		 * 判断是添加分组还是修改分组
		 */
		titleStr = b.getString("title"); 
		groupName = b.getString("groupName");
		groupId = b.getString("groupId");
		lp = getWindow().getAttributes();
		// The localized add_group text is compared to decide the mode; any other title means
		// rename and shows the delete button.
		if(titleStr.equals(getString(R.string.add_group))){
			type = 1;
			deleteGroup.setVisibility(View.GONE);
		}else{
			type = 2;
			deleteGroup.setVisibility(View.VISIBLE);
		}
		// A null name shows the hint; otherwise the name is prefilled with the cursor at its end.
		if(groupName == null){
			edit_group.setHint(R.string.input_group_name);
		}else{
			edit_group.setText(groupName);
			//让名字置后。
			CharSequence text = edit_group.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
		titleTV.setText(titleStr);
		/*
		 * 当有文字改变的时候，设置编辑按钮
		 */
		edit_group.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Save gets a listener only when the text is non-empty and differs from the
				// starting name, so before any edit, or after typing the original "Friends" back,
				// tapping save does nothing.
				if (s.toString() != null && !s.toString().equals(groupName) && !s.toString().equals("")) {
					save.setOnClickListener(saveClickListener);
				} else {		
					save.setOnClickListener(null);	
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
				
			}
		});
		deleteGroup.setOnClickListener(deleteClick);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		registerReceiver(closeReceiver, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		if (ChatStaticVariables.handlerEditGroup == handler) {
			ChatStaticVariables.handlerEditGroup = null;
		}
		handler.removeCallbacksAndMessages(null);
	}
	/**
	 * 删除功能
	 */
	private void delete(){
		// Starts DeleteGroupActivity for each group whose id matches groupId; Integer.parseInt
		// throws if groupId is not numeric.
		List<ChatGroup> chatGroupList = ChatStaticVariables.chatGroupList;
		for(ChatGroup group:chatGroupList){
			if(group.getId() ==Integer.parseInt(groupId) ){
				Intent intent = new Intent(ActivityEditGroup.this, DeleteGroupActivity.class);
				Bundle b = new Bundle();
				b.putString("groupName", groupName);
				b.putString("groupId", groupId);
				intent.putExtras(b);
				this.startActivityForResult(intent, 1);
			}
		}
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the delete screen; RESULT_OK keeps this screen, and any other result
		// closes it.
		if(requestCode == 1){
			if(resultCode == Activity.RESULT_OK){
				//无需做任何处理
			}else{
				finish();
			}
		}
	}
	/**
	 * 重写返回键功能，弹出的时候返回键只是让关闭弹出框，不是结束当前activity
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays false on the popup-closing path and for other keys; only the finishing path
		// reports the key as consumed.
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(state){
				state = false;
				if(menuWindow != null){
					menuWindow.dismiss();
				}
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}else{
				finish();
				b = true;
			} 	
		}
		return b;
	}
	public void back(View v) {
		finish();
	} 
	/**
	 * The name is Base64-encoded before queueing, and only the update request carries the group
	 * id.
	 */
	private void save(String groupN,String groupI,int type){
		Intent intent = new Intent();
		if(type==1){
			hint = getString(R.string.adding);
			TransAddGroup temp = new TransAddGroup();
			temp.setGroupName(Base64.encodeString2String(groupN));
			try {
				ChatStaticVariables.sendQueue.put(temp);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else if(type == 2){
			hint = getString(R.string.updateing);
			TransUpdateGroup temp = new TransUpdateGroup();
			temp.setGroupName(Base64.encodeString2String(groupN));
			temp.setGroupId(groupI);
			try {
				ChatStaticVariables.sendQueue.put(temp);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
		// A new dialog is built on each call and replaces the previous reference that handler will
		// cancel.
		dialog = Tools.creatLoadingTopDialog(this,hint);
		dialog.show();
	} 
	/**
	 * Must run before onCreate touches these views, which is why it is called right after the
	 * layout is set.
	 */
	private void initView(){
		save = (TextView) findViewById(R.id.title_ok_btn);
		titleTV = (TextView) findViewById(R.id.title_tv);
		backTV = (TextView) findViewById(R.id.title_back_tv);
		deleteGroup = (Button) findViewById(R.id.group_edit_delete);
		edit_group = (TopClearEditText) findViewById(R.id.edit_groupName_et);
	}
}
