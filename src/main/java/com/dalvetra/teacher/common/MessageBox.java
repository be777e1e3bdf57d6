/*
 * Builds and shows an OK/Cancel confirmation dialog with one static call and routes each button to
 * a listener. A null listener is allowed, and either button then only closes the dialog.
 */
package com.dalvetra.teacher.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 确定/取消 两个按钮的确认对话框
 */
public class MessageBox {

	/**
	 * 显示确认对话框，title为空时不显示标题
	 */
	public static void showConfirmDialog(Context context, String title, String message,
			final ConfirmDialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onOK(dialog, which);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onCancel(dialog, which);
				}
			}
		});
		// show() both creates and displays the dialog, so the context must be one that can host a
		// window, such as an activity.
		builder.show();
	}

	public interface ConfirmDialogListener {
		public void onOK(DialogInterface dialog, int which);

		public void onCancel(DialogInterface dialog, int which);
	}
}
