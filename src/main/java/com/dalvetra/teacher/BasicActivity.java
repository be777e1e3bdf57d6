package com.dalvetra.teacher;

import android.app.Activity;

/**
 * UI基类
 */

public abstract class BasicActivity extends Activity {
	/**
	 * 初始化组件
	 */
	public abstract void init_ctrl();

}
