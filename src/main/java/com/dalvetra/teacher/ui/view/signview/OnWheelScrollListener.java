package com.dalvetra.teacher.ui.view.signview;

/**
 * 滚轮开始滚动、停下时的回调
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
