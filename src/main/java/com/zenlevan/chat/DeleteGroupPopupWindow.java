/*
 * Builds a full-width bottom popup from edit_group_dialog with a delete-group button and a cancel
 * button. Both buttons report to the caller's click listener, and the caller's touch listener goes
 * on the root view.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zenlevan.android.R;

public class DeleteGroupPopupWindow extends PopupWindow {
	private Button btn_cancel;
	private Button btn_delete;
	private View mMenuView;
	public DeleteGroupPopupWindow(Activity context,
			OnClickListener itemsOnClick,OnTouchListener onTouchListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.edit_group_dialog, null);

		btn_delete = (Button) mMenuView.findViewById(R.id.alert_btn_deleteGroup);
		btn_cancel = (Button) mMenuView.findViewById(R.id.alert_btn_canler);
		
		// The caller tells the two buttons apart by R.id.alert_btn_deleteGroup versus
		// R.id.alert_btn_canler.
		btn_delete.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.AnimBottom);
		// An empty BitmapDrawable is the background, so the window draws nothing around its
		// layout; AnimBottom, set just before, controls how the window appears.
		this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap)null));
		mMenuView.setOnTouchListener(onTouchListener);
	}
}
