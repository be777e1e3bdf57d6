/*
 * Shows at most one progress dialog at a time and shows short toasts. The dialog lives in a static
 * field, which keeps the last caller's dialog until closeProgressDialog runs.
 */
package com.dalvetra.teacher.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 进度对话框和提示信息
 */
public class PromptManager {
	private static ProgressDialog dialog;

	/**
	 * 显示进度对话框，同时只显示一个
	 */
	public static void showProgressDialog(Context context, String msg) {
		// Closing first dismisses and drops the previous dialog before the field is replaced. A
		// null context then leaves no dialog at all.
		closeProgressDialog();
		if (context == null) {
			return;
		}
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		dialog.show();
	}

	public static void closeProgressDialog() {
		if (dialog != null) {
			// dismiss may throw once the dialog's window is gone. The error is only logged, and
			// the field is cleared either way.
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = null;
		}
	}

	public static void showToast(Context context, String msg) {
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		// Null or empty text shows nothing. The application context lets the toast outlive the
		// calling screen.
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取数据失败的提示
	 */
	public static void showContentFailed(Context context) {
		showToast(context, "获取数据失败，请检查网络后重试");
	}
}
