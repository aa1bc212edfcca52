/*
 * Pages its children side by side by scrolling itself: each child is laid out right after the
 * previous one, and drags scroll the group directly. On release, a fling or a half-width drag
 * picks the neighbouring page, which a Scroller animates to through computeScroll. snapToScreen
 * alone moves curScreen and notifies the listener.
 */
package com.sylefen.manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.sylefen.manager.listener.OnViewChangeListener;

/**
 * Pages side by side, one screen wide each, turned by a horizontal swipe. The listener hears the
 * page reached, and the page count itself when the user swipes on past the last page.
 */
public class MyScrollLayout extends ViewGroup {
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private int curScreen;
	private float lastMotionX;
	private float downX;
	private OnViewChangeListener onViewChangeListener;

	public MyScrollLayout(Context context) {
		this(context, null);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		onViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the group's own specs, so a match-parent child is one group wide,
			// which the whichScreen * getWidth() target in snapToScreen relies on.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastMotionX = ev.getX();
			return false;
		}
		// More than 10 px of horizontal travel from the down point takes the gesture from the
		// children; vertical travel alone never does.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = lastMotionX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left, x falling from 300 to 280, scrolls the content 20 px;
			// overshoot past either end is undone by the snap on release.
			scrollBy((int) (lastMotionX - event.getX()), 0);
			lastMotionX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			float dragged = downX - event.getX();
			// Positive velocity, or a drag of over half the width to the right, means the previous
			// page: for example, releasing 200 px right of the down point on a 360 px layout,
			// since 200 exceeds 180.
			if (velocityX > SNAP_VELOCITY || dragged < -getWidth() / 2) {
				snapToScreen(curScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY || dragged > getWidth() / 2) {
				snapToScreen(curScreen + 1);
			} else {
				snapToScreen(curScreen);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	/** Turns to the page; past the last one the listener hears the page count and the last page stays. */
	public void snapToScreen(int whichScreen) {
		// Only an index past the last page reaches the listener here, as the raw value (3 for
		// three pages); an index below zero is clamped silently.
		if (whichScreen > getChildCount() - 1 && onViewChangeListener != null) {
			onViewChangeListener.OnViewChange(whichScreen);
		}
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The animation lasts one millisecond per pixel to cover, so a full 360 px page takes 360
		// ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		if (whichScreen != curScreen) {
			curScreen = whichScreen;
			if (onViewChangeListener != null) {
				onViewChangeListener.OnViewChange(curScreen);
			}
		}
	}
}
