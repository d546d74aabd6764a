package com.zenlevan.pulldown;

import android.content.Context;
import android.util.AttributeSet;

import com.zenlevan.view.ChatPullToRefreshListView;

/**
 * 聊天界面以前用的下拉列表; 聊天界面现在用 ChatPullToRefreshListView, ActivityChat 还实现着它的监听接口
 */
public class PullDownView extends ChatPullToRefreshListView {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
