/*
 * Logs the user out. It clears the saved login flag, the static user info and the application's
 * login info, then stops the three background services. It then closes the open screens through
 * both application objects and starts the login screen.
 */
package com.dalvetra.teacher.utils;

import android.content.Context;
import android.content.Intent;

import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.ui.activity.LoginAct;
import com.dalvetra.teacher.ui.activity.MessageService;
import com.dalvetra.teacher.ui.activity.PhotoUploadBackgroundService;
import com.dalvetra.teacher.ui.activity.PhotoUploadService;
import com.drametro.libs.application.DCApplication;

/**
 * 退出登录(注销或登录失效)：清除登录状态，停止后台服务，关闭所有界面并回到登录界面
 */
public class ExitTool {

	public void exit(Context context) {
		// The flag is stored through commit, so it already reads false when the steps below run.
		SharedPreferencesUtils.saveBoolean(context, "HAS_LOGIN_SUCCEED", false);
		ConstantValue.userInfo = null;
		LSBApplication application = LSBApplication.getInstance();
		application.setLoginInfo(null);

		context.stopService(new Intent(context, MessageService.class));
		context.stopService(new Intent(context, PhotoUploadBackgroundService.class));
		context.stopService(new Intent(context, PhotoUploadService.class));

		application.finshActivity();
		DCApplication.instance().exit(false);

		Intent intent = new Intent(context, LoginAct.class);
		// A start from a Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, or Android
		// refuses it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
