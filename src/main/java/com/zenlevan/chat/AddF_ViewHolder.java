/*
 * Caches the three text views of one contact row for MyAdapter.
 */
package com.zenlevan.chat;

import android.widget.TextView;

public class AddF_ViewHolder {
	/* 名称 */
	public TextView contact_name = null;

	public TextView contact_friend_add = null;

	public TextView contact_friend_invite = null;
}
