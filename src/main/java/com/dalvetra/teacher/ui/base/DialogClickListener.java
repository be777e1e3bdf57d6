/*
 * Declares check, a callback for a dialog button click.
 */
package com.dalvetra.teacher.ui.base;

/**按钮点击事件监听接口*/
public interface DialogClickListener {
	public void check();
}
