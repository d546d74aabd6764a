package com.zenlevan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * 聊天记录的下拉(加载更早的消息): 提示头在列表上方, 不占列表的行
 */
public abstract class ChatPullToRefreshBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public interface OnRefreshListener extends PullToRefreshBase.OnRefreshListener {
	}

	public ChatPullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
