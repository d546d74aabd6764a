package com.zenlevan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 聊天记录列表, 下拉加载更早的消息
 */
public class ChatPullToRefreshListView extends ChatPullToRefreshBase<ListView> {

	public ChatPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}
}
