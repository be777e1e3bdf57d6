package com.dalvetra.teacher.ui.view.signview;

/**
 * 滚轮的数据：条目个数和每一条显示的文字
 */
public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);
}
