/*
 * Declares done, a callback for when several image uploads finish.
 */
package com.dalvetra.teacher.ui.base;

public interface ImageUpLoadListener {
	/**当多个图片上传完成后调用该方法*/
	void done();
}
