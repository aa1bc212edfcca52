package com.sylefen.manager.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.manager.activity.R;

/**
 * A list that refreshes when pulled down from its top and asks for more when its last row shows:
 * a head row tells the pull ("下拉刷新", "松开刷新", "正在刷新..."), a foot row the loading.
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnGetMoreListener {
		void onGetMore();
	}

	private static final int PULL_TO_REFRESH = 60;

	private final View head;
	private final TextView headText;
	private final TextView footText;
	private OnRefreshListener refreshListener;
	private OnGetMoreListener getMoreListener;
	private boolean canRefresh = true;
	private boolean refreshing;
	private boolean hasMore = true;
	private boolean gettingMore;
	private float downY = -1;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		head = LayoutInflater.from(context).inflate(R.layout.pull_list_head, null);
		headText = (TextView) head.findViewById(R.id.pull_head_text);
		footText = (TextView) LayoutInflater.from(context).inflate(R.layout.pull_list_foot, null);
		addHeaderView(head, null, false);
		addFooterView(footText, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnGetMoreListener(OnGetMoreListener listener) {
		getMoreListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	/** Refreshes as a pull would, showing the head until refreshComplete. */
	public void performRefresh() {
		refreshing = true;
		showHead(0, "正在刷新...");
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void refreshComplete() {
		refreshing = false;
		headText.setVisibility(View.GONE);
	}

	public void getMoreComplete() {
		gettingMore = false;
		footText.setText(hasMore ? "加载更多" : "没有更多了");
	}

	public void setHasMore() {
		hasMore = true;
		footText.setText("加载更多");
	}

	public void setNoMore() {
		hasMore = false;
		footText.setText("没有更多了");
	}

	/** Puts the head row back in front of the headers added since (e.g. a QuickReturnHeader's spacer). */
	public void reAddHeadView() {
		removeHeaderView(head);
		addHeaderView(head, null, false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		doOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/** Asks for more once the foot row shows below at least one row of data. */
	public void doOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		if (hasRows && hasMore && !gettingMore && getMoreListener != null
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			gettingMore = true;
			footText.setText("正在加载...");
			getMoreListener.onGetMore();
		}
	}

	/** Follows the pull here rather than in onTouchEvent, since a row's button may take the touch. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (canRefresh && !refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = canScrollVertically(-1) ? -1 : ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY >= 0 && ev.getY() > downY) {
					float pulled = (ev.getY() - downY) / getResources().getDisplayMetrics().density;
					showHead((int) (ev.getY() - downY) / 3, pulled > PULL_TO_REFRESH ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (downY >= 0 && (ev.getY() - downY) / getResources().getDisplayMetrics().density > PULL_TO_REFRESH) {
					performRefresh();
				} else {
					headText.setVisibility(View.GONE);
				}
				downY = -1;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showHead(int paddingTop, String text) {
		headText.setPadding(0, paddingTop, 0, 0);
		headText.setText(text);
		headText.setVisibility(View.VISIBLE);
	}
}
