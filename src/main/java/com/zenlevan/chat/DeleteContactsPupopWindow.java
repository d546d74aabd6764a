/*
 * Builds a full-width bottom popup from pupopwindow_delete that shows the given title above a
 * delete button and a cancel button. Both buttons share the caller's click listener, which has to
 * tell them apart by view id. The caller's touch listener goes on the root view. The window uses
 * the AnimBottom animation style and an empty background drawable.
 */
package com.zenlevan.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlevan.android.R;

public class DeleteContactsPupopWindow extends PopupWindow {
	private Button btn_delete, btn_cancel;
	private LinearLayout pop_layout;
	private View mMenuView;
	private TextView tv_title;
	/**
	 * title and onTouchListener are kept as fields, but the shown code reads them only while the
	 * constructor runs.
	 */
	private String title;
	private View.OnTouchListener onTouchListener;
	@SuppressLint("InflateParams")
	public DeleteContactsPupopWindow(Activity context,
			OnClickListener itemsOnClick,String title,OnTouchListener onTouchListener) {
		super(context);
		this.title = title;
		this.onTouchListener = onTouchListener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pupopwindow_delete, null);
		tv_title = (TextView) mMenuView
				.findViewById(R.id.alert_tv_title);
		pop_layout = (LinearLayout) mMenuView
				.findViewById(R.id.pop_layout);
		btn_delete = (Button) mMenuView
				.findViewById(R.id.alert_btn_delete);
		btn_cancel = (Button) mMenuView
				.findViewById(R.id.alert_btn_canler);

		tv_title.setText(title);
		// One listener serves both buttons, so the caller branches on R.id.alert_btn_delete versus
		// R.id.alert_btn_canler.
		btn_delete.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// This Animation subclass overrides nothing, so the visible slide comes from the
		// AnimBottom window style set next.
		pop_layout.setAnimation(new Animation() {
		});
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// A BitmapDrawable with a null bitmap draws nothing, so the window gets a background
		// drawable while the area outside the inflated layout stays transparent.
		this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap)null));
		// Touches on the root view go to the caller, which decides whether to dismiss the popup.
		mMenuView.setOnTouchListener(onTouchListener);
	}
}
