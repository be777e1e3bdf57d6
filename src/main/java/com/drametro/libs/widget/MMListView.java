/*
 * ListView with a pull-down header and a load-more footer. The header grows while the finger drags
 * at the top of the list, and onRefresh fires when it is released past the refresh height.
 * onLoadMore fires when the footer is tapped or when scrolling stops on the last position. The
 * flags mPullRefreshing, mPullLoading and mLoadComplete keep the two loads from overlapping. The
 * owner must end them with stopRefresh, stopLoadMore or dataLoadComplete.
 */
package com.drametro.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirelia.libs.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的ListView。列表头部下拉松开后调用onRefresh，点击底部"查看更多"或滚动到底部时调用onLoadMore
 */
public class MMListView extends ListView implements AbsListView.OnScrollListener {
	/** 下拉的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 松开即刷新的下拉高度(dp) */
	private static final int REFRESH_HEIGHT_DP = 60;

	/**
	 * Shared by the header and the footer. READY only means something for the header: releasing
	 * now will refresh.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * May be null; the header and footer still change state, but no one is called.
	 */
	private ICWListViewListener mListViewListener;

	private LinearLayout mHeaderContainer;
	private View mHeaderView;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderArrow;
	private View mHeaderProgress;
	/**
	 * Pull height in pixels past which a release refreshes: 60 dp, e.g. 120 px at density 2.0.
	 */
	private int mRefreshHeight;
	private boolean mPullRefreshing = false;
	/**
	 * Raw Y of the previous touch event; -1 means no gesture is being tracked.
	 */
	private float mLastY = -1;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;
	/**
	 * Keeps the footer from being added again on later setAdapter calls.
	 */
	private boolean mFooterAdded = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Set by dataLoadComplete. Until a refresh, setPullLoadEnable(true) or a new adapter clears
	 * it, startLoadMore does nothing and the footer keeps its all-loaded text.
	 */
	private boolean mLoadComplete = false;

	public MMListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// The list is its own scroll listener. A later outside setOnScrollListener call would
		// replace it and stop scroll-triggered loading.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

		// 头部：高度为0的容器，下拉时增大
		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderView = inflater.inflate(R.layout.libs_listview_header, mHeaderContainer, false);
		// The inner view starts at height 0, so the header takes no room until pulled. The
		// container is what the list holds, and only the inner view's height changes.
		mHeaderContainer.addView(mHeaderView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.libs_listview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.libs_listview_header_time);
		mHeaderArrow = mHeaderView.findViewById(R.id.libs_listview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.libs_listview_header_progressbar);
		setHeaderState(STATE_NORMAL);
		// Added as not selectable, so it counts in getHeaderViewsCount and shifts every adapter
		// position by one.
		addHeaderView(mHeaderContainer, null, false);

		// 底部：点击加载更多
		mFooterView = inflater.inflate(R.layout.libs_listview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.libs_listview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.libs_listview_footer_hint_textview);
		mFooterProgress = mFooterView.findViewById(R.id.libs_listview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Load-more starts disabled: the footer content stays hidden until the owner enables it.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部放在最后，只添加一次
		if (!mFooterAdded) {
			mFooterAdded = true;
			// Added just before super.setAdapter, so the footer is part of the wrapped adapter and
			// is always its last item.
			addFooterView(mFooterView, null, false);
		}
		// 换上的列表可以再加载更多
		mLoadComplete = false;
		super.setAdapter(adapter);
	}

	/**
	 * 是否可以加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		// Enabling clears any earlier all-loaded or loading state and shows the footer's normal
		// hint.
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mLoadComplete = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void setListViewListener(ICWListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * 停止刷新，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// The time text changes only when a pull refresh actually ran.
			mHeaderTime.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		}
		// The header is reset and collapsed on every call, even when no refresh was running.
		setHeaderState(STATE_NORMAL);
		setHeaderHeight(0);
	}

	/**
	 * 停止加载更多，恢复底部
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		// After dataLoadComplete the footer keeps its all-loaded text instead of the normal hint.
		if (!mLoadComplete) {
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 数据已全部加载，底部显示提示并不再加载更多
	 */
	public void dataLoadComplete() {
		mPullLoading = false;
		mLoadComplete = true;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.libs_listview_footer_data_load_complete);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		// A refresh loads from the start, so an earlier all-loaded state no longer holds and the
		// footer hint returns to normal.
		mLoadComplete = false;
		if (mEnablePullLoad) {
			setFooterState(STATE_NORMAL);
		}
		setHeaderState(STATE_LOADING);
		// While loading, the header stays open at exactly the refresh height, and touch moves no
		// longer resize it.
		setHeaderHeight(mRefreshHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Only one load at a time: none during a refresh, none after all data has loaded, and none
		// while disabled.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing || mLoadComplete) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// An upward drag can make the computed height negative, so it is clamped to 0.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderState(int state) {
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.GONE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.libs_listview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(state == STATE_READY ? R.string.libs_listview_header_hint_ready
					: R.string.libs_listview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setVisibility(View.GONE);
		} else {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.libs_listview_footer_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no ACTION_DOWN has set the reference point, the first event of the gesture sets it,
		// so the first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header changes only at the top of the list and when it is already open or being
			// pulled down. While it is open, an upward move shrinks it instead of scrolling the
			// list.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Dividing by 1.8 makes the header lag the finger: a 90 px drag adds 50 px.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderHeight() > mRefreshHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the list pinned to its top while the header changes height.
				setSelection(0);
				// Returning true consumes the move, so ListView does not scroll at the same time.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				// With 120 px as the threshold, a release at 130 px starts a refresh, while one at
				// 100 px snaps the header closed.
				if (getHeaderHeight() > mRefreshHeight) {
					startRefresh();
				} else {
					setHeaderState(STATE_NORMAL);
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Down and up events still reach ListView, so clicks and flings work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停在最后一项时加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 刷新和加载更多的监听
	 */
	public interface ICWListViewListener {
		/**
		 * Called once per pull released past the refresh height. Further pulls are ignored until
		 * stopRefresh.
		 */
		public void onRefresh();

		/**
		 * Called from a footer tap or from scrolling that stops on the footer. Later calls are
		 * blocked until stopLoadMore or dataLoadComplete.
		 */
		public void onLoadMore();
	}
}
