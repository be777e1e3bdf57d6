package com.dalvetra.teacher.utils;

import android.content.Context;
import android.content.Intent;

import com.dalvetra.teacher.application.LSBApplication;

/**
 * 退出登录(注销或登录失效)：清除登录状态，停止后台服务，关闭所有界面并回到登录界面
 */
public class ExitTool {
	private static final String ACTIVITY_PACKAGE = "com.dalvetra.teacher.ui.activity.";

	public void exit(Context context) {
		SharedPreferencesUtils.saveBoolean(context, "HAS_LOGIN_SUCCEED", false);
		ConstantValue.userInfo = null;
		LSBApplication application = LSBApplication.getInstance();
		application.setLoginInfo(null);

		context.stopService(new Intent().setClassName(context, ACTIVITY_PACKAGE + "MessageService"));
		context.stopService(new Intent().setClassName(context, ACTIVITY_PACKAGE + "PhotoUploadBackgroundService"));
		context.stopService(new Intent().setClassName(context, ACTIVITY_PACKAGE + "PhotoUploadService"));

		application.finshActivity();

		Intent intent = new Intent().setClassName(context, ACTIVITY_PACKAGE + "LoginAct");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
