/*
 * Bottom popup of device actions. Each code in the list makes one action button visible: 1 start,
 * 2 shutdown, 3 download, 4 remove. All five buttons, cancel included, share the caller's click
 * listener, which tells them apart by view id. Touches on the popup's root view go to the caller's
 * touch listener.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

public class MyDeviceSelectWindow extends PopupWindow {
	private Button btn_shutdown, btn_cancel, btn_starting, btn_download,btn_remove;
	private TextView tv_title;
	
	private String title;

	private LinearLayout pop_layout;
	
	private List<Integer> list=null;
	private View mMenuView;
	
	private View.OnTouchListener onTouchListener;

	public MyDeviceSelectWindow(Activity context, View.OnClickListener itemsOnClick, List<Integer> list,String title, View.OnTouchListener onTouchListener) {
		super(context);
		this.list = list;
		this.title=title;
		this.onTouchListener = onTouchListener;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		tv_title=(TextView) mMenuView.findViewById(R.id.alert_tv_title);
		btn_starting = (Button) mMenuView.findViewById(R.id.alert_btn_starting);
		btn_shutdown = (Button) mMenuView.findViewById(R.id.alert_btn_shutdown);
		pop_layout = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
		
		btn_download = (Button) mMenuView.findViewById(R.id.alert_btn_download);
		btn_remove = (Button) mMenuView.findViewById(R.id.alert_btn_remove);
		btn_cancel = (Button) mMenuView.findViewById(R.id.alert_btn_canler);
		tv_title.setText(title);
		// Example: [2, 4] shows shutdown and remove. Codes outside 1 to 4 are ignored, and
		// repeated codes just set the same visibility again.
		Iterator<Integer> iterator=list.iterator();
		while (iterator.hasNext()) {
			Integer i = iterator.next();
			switch(i){
			case 1:btn_starting.setVisibility(View.VISIBLE);
					break;
			case 2:btn_shutdown.setVisibility(View.VISIBLE);
					break;
			case 3:btn_download.setVisibility(View.VISIBLE);
					break;
			case 4:btn_remove.setVisibility(View.VISIBLE);
					break;
			}
		}
		
		btn_starting.setOnClickListener(itemsOnClick);
		btn_shutdown.setOnClickListener(itemsOnClick);
		btn_download.setOnClickListener(itemsOnClick);
		btn_remove.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(itemsOnClick);
		
		
		this.setContentView(mMenuView);
		// The popup spans the full width and is only as tall as its visible buttons.
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		
		
		
		pop_layout.setAnimation(new Animation() {
		});
		
		// AnimBottom supplies the show and hide transitions.
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// A BitmapDrawable with no bitmap draws nothing, so the popup gets a transparent but
		// non-null background.
		this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
		
		// The caller's listener decides what touches on the inflated root do.
		mMenuView.setOnTouchListener(onTouchListener);
		
	}

}
