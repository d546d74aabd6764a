/*
 * A popup that slides in from the bottom with a delete button and a cancel button. Both buttons
 * share the caller's click listener, so the caller tells them apart by view. The caller's touch
 * listener is set on the whole inflated view. The window spans the screen width, takes its
 * content's height and uses the AnimBottom style.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zenlevan.android.R;

public class StopContactsPupopWindow extends PopupWindow {
	private Button btn_delete;
	private Button btn_cancel;
	private View mMenuView;
	// 底部弹出popwindow集成体
	private LinearLayout pop_layout;
	private View.OnTouchListener onTouchListener;
	public StopContactsPupopWindow(Activity context,
			View.OnClickListener itemsOnClick, View.OnTouchListener onTouchListener) {
		super(context);
		this.onTouchListener = onTouchListener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pupop_stop_contacts, null);
		pop_layout = (LinearLayout)mMenuView.findViewById(R.id.pop_layout);
		btn_delete = (Button) mMenuView
				.findViewById(R.id.alert_btn_delete);
		btn_cancel = (Button) mMenuView.findViewById(R.id.alert_btn_canler);
		// 删除按钮
		btn_delete.setOnClickListener(itemsOnClick);
		// 取消按钮
		btn_cancel.setOnClickListener(itemsOnClick);
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);

		pop_layout.setAnimation(new Animation() {
		});
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap)null));
		
		// A touch on the popup's content goes to the listener the caller passed in.
		mMenuView.setOnTouchListener(onTouchListener);
	}
	
}
