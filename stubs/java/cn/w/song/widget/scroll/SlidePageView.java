/*
 * Stand-in for the outside widget cn.w.song.widget.scroll.SlidePageView (no registry serves it):
 * a small pager written from how ImpSystemPage and its layout use it. Its child views are the
 * pages; one page fills the view at a time, a horizontal swipe shows the next or the previous one,
 * and the listener hears of each page change.
 */
package cn.w.song.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidePageView extends ViewGroup {

	public interface OnPageViewChangedListener {
		void OnPageViewChanged(int currPagePosition, View currPageView);
	}

	private int currPagePosition = 0;
	private OnPageViewChangedListener listener;
	private float downX;

	public SlidePageView(Context context) {
		super(context);
	}

	public SlidePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCurrPagePosition() {
		return currPagePosition;
	}

	/** Shows the page at this position (kept within the pages there are). */
	public void setCurrPagePosition(int position) {
		int count = getChildCount();
		if (count == 0) {
			currPagePosition = 0;
			return;
		}
		position = Math.max(0, Math.min(position, count - 1));
		boolean changed = position != currPagePosition;
		currPagePosition = position;
		requestLayout();
		invalidate();
		if (changed && listener != null) {
			listener.OnPageViewChanged(currPagePosition, getChildAt(currPagePosition));
		}
	}

	public void setOnPageViewChangedListener(OnPageViewChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			int left = (i - currPagePosition) * width;
			getChildAt(i).layout(left, 0, left + width, b - t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		}
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > 20;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			if (dx < -getWidth() / 4f) {
				setCurrPagePosition(currPagePosition + 1);
			} else if (dx > getWidth() / 4f) {
				setCurrPagePosition(currPagePosition - 1);
			}
			return true;
		default:
			return true;
		}
	}
}
