/*
 * Builds a full-width bottom popup from delete_friend_dialog with a delete button and a cancel
 * button, both wired to the caller's click listener, and gives the root view the caller's touch
 * listener.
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

public class DeleteFriendPopupWindow extends PopupWindow {
	private Button btn_cancel;
	private Button btn_download;
	private View mMenuView;
	public DeleteFriendPopupWindow(Activity context,
			OnClickListener itemsOnClick,OnTouchListener onTouchListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.delete_friend_dialog, null);

		btn_download = (Button) mMenuView.findViewById(R.id.alert_btn_delete_F);
		btn_cancel = (Button) mMenuView.findViewById(R.id.alert_btn_canler_F);
		
		// The field btn_download holds the button R.id.alert_btn_delete_F, and the shared listener
		// tells it apart from R.id.alert_btn_canler_F by id.
		btn_download.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.AnimBottom);
		// Sets an empty drawable as the background, so nothing is drawn around the layout.
		this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap)null));
		mMenuView.setOnTouchListener(onTouchListener);
	}
}
