package com.dalvetra.teacher.ui.base;

/** 开始加载时所要实现的接口 用于UI界面加载数据时 */
public interface StartLoading {
	/** 加载各类工作在其中完成 */
	void loadDate(String class_no);
}
