package com.zenlevan.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新: 列表在顶部时向下拉出提示头, 拉过提示头的高度后松开即刷新, 刷新完成后调用 onRefreshComplete()
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private final T refreshableView;
	private final LinearLayout header;
	private final TextView headerText;
	private final int headerHeight;
	private final int touchSlop;
	private int state = STATE_RESET;
	private float downY = -1;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		headerText.setTextColor(Color.DKGRAY);
		headerText.setPadding(0, pad, 0, pad);
		header.addView(headerText, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();

		refreshableView = createRefreshableView(context, attrs);
		addHeaderView(header);
		addView(refreshableView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1));
		setState(STATE_RESET);
	}

	/** 创建被下拉的列表 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 放提示头的位置: 默认在列表上方 */
	protected void addHeaderView(View header) {
		addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** 刷新完成, 收起提示头 */
	public void onRefreshComplete() {
		setState(STATE_RESET);
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case STATE_RESET:
			headerText.setText("下拉刷新");
			header.setPadding(0, -headerHeight, 0, 0);
			break;
		case STATE_PULL:
			headerText.setText("下拉刷新");
			break;
		case STATE_RELEASE:
			headerText.setText("松开刷新");
			break;
		case STATE_REFRESHING:
			headerText.setText("正在刷新…");
			header.setPadding(0, 0, 0, 0);
			break;
		}
	}

	/** 列表是否在最顶部 */
	private boolean isReadyForPull() {
		if (refreshableView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = refreshableView.getChildAt(0);
		return first == null || first.getTop() >= refreshableView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && ev.getY() - downY > touchSlop && isReadyForPull()) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING || downY < 0) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int distance = (int) ((ev.getY() - downY) / 2);
			header.setPadding(0, Math.max(distance, 0) - headerHeight, 0, 0);
			setState(distance > headerHeight ? STATE_RELEASE : STATE_PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (state == STATE_RELEASE) {
				setState(STATE_REFRESHING);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				setState(STATE_RESET);
			}
			return true;
		}
		return true;
	}
}
