/* Stand-in for xUtils' PauseOnScrollListener: a scroll listener for image lists; this stand-in does not pause loading, so it does nothing. */
package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

import com.lidroid.xutils.BitmapUtils;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	/**
	 * All three arguments are dropped, while xUtils keeps them to pause BitmapUtils tasks during
	 * scroll or fling as the two flags say.
	 */
	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
