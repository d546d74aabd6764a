/*
 * Bottom popup for profile choices, built the same way as the device popup. Each code in number
 * reveals one button: 1 photograph, 2 from album, 3 man, 4 woman. All five buttons share the
 * caller's click listener, and the caller's touch listener watches the inflated root. addAnima
 * attaches the push-bottom-out animation to the inner layout. The back key listener restores
 * ActivityMyProfile's window alpha through that screen's static fields.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class MySettingsSelectWindow extends PopupWindow {
	private Button btn_photograph,btn_from_album,btn_man,btn_woman, btn_cancel;
	private Activity context;
	private LinearLayout pop_layout;
	private RelativeLayout rl;
	private WindowManager.LayoutParams lp;
	
	private View mMenuView;
	private int[] number=null;
	private View.OnTouchListener onTouchListener;

	
	/**
	 * Example: {1, 2} shows the two photo sources, and {3, 4} shows the two gender choices. The lp
	 * argument is not stored by this constructor.
	 */
	public MySettingsSelectWindow(Activity context, View.OnClickListener itemsOnClick, int[] number, WindowManager.LayoutParams lp, View.OnTouchListener onTouchListener) {
		super(context);
		this.context=context;
		this.number = number;
		this.onTouchListener = onTouchListener;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_settings, null);
		btn_photograph = (Button) mMenuView.findViewById(R.id.alert_btn_photograph);
		btn_from_album = (Button) mMenuView.findViewById(R.id.alert_btn_from_album);
		btn_man = (Button) mMenuView.findViewById(R.id.alert_btn_man);
		btn_woman = (Button) mMenuView.findViewById(R.id.alert_btn_woman);
		btn_cancel = (Button) mMenuView.findViewById(R.id.alert_btn_canler);
		pop_layout = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
		// Codes outside 1 to 4 are ignored, so the only button always wired without a code is
		// cancel.
		for (int i = 0; i < number.length; i++) {
			switch(number[i]){
			case 1:btn_photograph.setVisibility(View.VISIBLE);
					break;
			case 2:btn_from_album.setVisibility(View.VISIBLE);
					break;
			case 3:btn_man.setVisibility(View.VISIBLE);
					break;
			case 4:btn_woman.setVisibility(View.VISIBLE);
					break;
			}
		}
		
		btn_photograph.setOnClickListener(itemsOnClick);
		btn_from_album.setOnClickListener(itemsOnClick);
		btn_man.setOnClickListener(itemsOnClick);
		btn_woman.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(itemsOnClick);
		
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// The bitmap-less drawable gives the popup a transparent, non-null background.
		this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
		mMenuView.setOnTouchListener(onTouchListener);
	}
			/**
			 * The animation is attached to pop_layout rather than started directly, so it plays
			 * when that layout is next drawn.
			 */
			public void addAnima(){
				pop_layout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_out));
				}
			
			/**
			 * On KEYCODE_BACK it resets ActivityMyProfile.lp alpha to 1 and applies it to that
			 * activity's window, which undoes any dimming. It returns false so the back key is
			 * still handled as usual.
			 */
			View.OnKeyListener back = new View.OnKeyListener(){
	    		@Override
	    		public boolean onKey(View v, int keyCode, KeyEvent event) {
	    			if(keyCode == KeyEvent.KEYCODE_BACK){
	    				ActivityMyProfile.lp.alpha = 1f;
	    				ActivityMyProfile.context.getWindow().setAttributes(ActivityMyProfile.lp);
	    			}
	    			return false;
	    		}
	    	};
}
