/*
 * Overlays a header view on a ListView and slides the header up as the list scrolls down, and back
 * as it scrolls up. The constructor requires the header_id and content_id attributes.
 * onFinishInflate finds both views and installs the scroll listener. onMeasure adds or resizes a
 * blank list header row matching the header's height, so list items start below the overlay. The
 * scroll listener turns each event into a pixel delta and keeps currentHeaderPosition between
 * -headerHeight and 0, and onLayout reapplies that offset.
 */
package com.sylefen.manager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.PullListView;

public class QuickReturnHeader extends RelativeLayout  {
	private static final String TAG = QuickReturnHeader.class.getSimpleName();
	
	private int headerId = 0;
	private int contentId = 0;
	private View headerView = null;
	private ListView contentView = null;
	private View dummyHeaderView = null;
	private int currentHeaderPosition = 0;
	private int headerHeight;

	public QuickReturnHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QuickReturnHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Both ids must name views inside this layout, or the constructor throws.
		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.QuickReturnHeader, 0, 0);

		if (arr != null) {
			this.headerId = arr.getResourceId(R.styleable.QuickReturnHeader_header_id, 0);
			this.contentId = arr.getResourceId(R.styleable.QuickReturnHeader_content_id, 0);
			arr.recycle();
		}

		if (this.headerId == 0) {
			throw new IllegalArgumentException("请指定header_id");
		}

		if (this.contentId == 0) {
			throw new IllegalArgumentException("请指定content_id");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (headerView != null) {
			measureChildWithMargins(headerView, widthMeasureSpec,
					0, heightMeasureSpec, 0);

			int height = headerView.getMeasuredHeight();

			if (headerHeight != height) {
				headerHeight = height;

				final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, headerHeight);

				if (this.dummyHeaderView == null) {
					dummyHeaderView = new View(getContext());
					dummyHeaderView.setLayoutParams(lp);
					contentView.addHeaderView(dummyHeaderView);
					if(contentView instanceof PullListView){
						((PullListView)contentView).reAddHeadView();
					}
				} else {
					// A later change in the header's height resizes the existing spacer, deferred
					// with post until after the current measure pass.
					post(new Runnable() {
						@Override
						public void run() {
							dummyHeaderView.setLayoutParams(lp);
						}
					});
				}
			}
		}

	}

	@Override
	protected void onFinishInflate() {
		headerView = findViewById(headerId);
		
		View vContent = findViewById(contentId);

		if (!(vContent instanceof ListView)) {
			throw new IllegalArgumentException("content只能是ListView");
		}
		
		contentView = (ListView) vContent;
		// This replaces any scroll listener the list had, which is why onScroll forwards events to
		// a PullListView.
		contentView.setOnScrollListener(new ListViewScrollListener());
		
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Placing the header at currentHeaderPosition keeps it where scrolling left it when the
		// layout is redone.
		int offsetY = currentHeaderPosition;
		
		int left = getPaddingLeft();
		int top = getPaddingTop();
		
		if (headerView != null) {
			MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();

			left = left + lp.leftMargin;
			top = top + lp.topMargin + offsetY;

			int right = left + headerView.getMeasuredWidth();
			int bottom = top + headerView.getMeasuredHeight();

			headerView.layout(left, top, right, bottom);
		}
	}
	
	class ListViewScrollListener implements AbsListView.OnScrollListener {

		private int lastTop;
		private int lastHeight;
		private int lastFirstVisibleItem;
		
		@Override
		public void onScroll(AbsListView view,
				int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			
			 if(contentView != null && contentView instanceof PullListView){
				 ((PullListView)contentView).doOnScroll(view, firstVisibleItem,visibleItemCount,totalItemCount);
			 }
			View childAt = view.getChildAt(0);
			
			 if(childAt != null) {
				int top = childAt.getTop();
				int height = childAt.getHeight();

				int dy = 0;

				if (lastFirstVisibleItem == firstVisibleItem) {
					dy = top - lastTop;
				} else {
					// Skipped rows are assumed to be as tall as the current first row. Example:
					// the first row was 3 at top -40 (height 100) and is now 4 at top -10, so dy =
					// -10 + 40 - 100 = -70, and the header moves up 70 pixels.
					if (firstVisibleItem > lastFirstVisibleItem) {
						dy = firstVisibleItem - lastFirstVisibleItem - 1;
						dy = top - lastTop - (dy * height + lastHeight);
					} else {
						dy = lastFirstVisibleItem - firstVisibleItem - 1;
						dy = top - lastTop + (dy * height + height);
					}
				}

				// The header stops at 0 when fully shown and at -headerHeight when fully hidden.
				int tempDY = currentHeaderPosition + dy;

				if (tempDY > 0) {
					tempDY = 0;
				}

				if (tempDY < -headerHeight) {
					tempDY = -headerHeight;
				}

				if (tempDY != currentHeaderPosition) {
					// The header is moved by the difference only, and the new position is kept for
					// onLayout.
					headerView.offsetTopAndBottom(tempDY - currentHeaderPosition);

					currentHeaderPosition = tempDY;

					invalidate();
				}

				lastFirstVisibleItem = firstVisibleItem;
				lastTop = top;
				lastHeight = childAt.getHeight();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

	}
	
}
