package com.sylefen.manager.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scroll view with a zooming header: the header is the first child of the scroll view's
 * content. Pulled down while the view is at its top, the header grows with the finger (half the
 * distance), so a picture in it that crops to fit zooms in; on release it goes back to its height.
 */
public class PullToZoomScrollViewEx extends ScrollView {
	private int headerHeight;
	private float lastY = -1;

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The header's size; its height is the one the header keeps when it is not pulled. */
	public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
		headerHeight = params.height;
		header().setLayoutParams(params);
	}

	private View header() {
		return ((ViewGroup) getChildAt(0)).getChildAt(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		ViewGroup.LayoutParams params = header().getLayoutParams();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				float dy = lastY < 0 ? 0 : ev.getY() - lastY;
				lastY = ev.getY();
				if (getScrollY() == 0 && headerHeight > 0 && (dy > 0 || params.height > headerHeight)) {
					params.height = Math.max(headerHeight, params.height + (int) (dy / 2));
					header().setLayoutParams(params);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				if (headerHeight > 0 && params.height != headerHeight) {
					params.height = headerHeight;
					header().setLayoutParams(params);
				}
				break;
		}
		return super.onTouchEvent(ev);
	}
}
