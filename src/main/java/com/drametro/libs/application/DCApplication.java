/*
 * Keeps a process-wide static reference to the running application and a list of open activities,
 * so the whole app can be closed from one place. onCreate creates the list, stores the static
 * instance and passes the context to CWSys. Activities join through addActivity and leave through
 * removeActivity, and exit finishes each one still open and can also kill the process.
 */
package com.drametro.libs.application;

import android.app.Activity;
import android.app.Application;

import com.drametro.libs.utils.CWSys;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共的Application
 */
public class DCApplication extends Application {
	private boolean registerCrashHandler = true;
	private static DCApplication application;
	/**
	 * Null until onCreate runs, so the add, remove and exit calls need onCreate first.
	 */
	private List<Activity> activitys;
	public static final String VERSION_CODE = "versionCode";
	private boolean isVersionUpdate;
	private int lastVersionCode;
	private int curVersionCode;

	/**
	 * 获取Application实例
	 */
	public static DCApplication instance() {
		return application;
	}

	@Override
	public void onCreate() {
		activitys = new ArrayList<Activity>();
		application = this;
		CWSys.setContext(this);
	}

	/**
	 * 设置是否注册crash捕捉
	 */
	public void setRegisterCrashHandler(boolean registerCrashHandler) {
		this.registerCrashHandler = registerCrashHandler;
	}

	public static void setInstance(DCApplication app) {
		application = app;
	}

	public int getCurVersionCode() {
		return curVersionCode;
	}

	public int getLastVersionCode() {
		return lastVersionCode;
	}

	/**
	 * 添加activity到集合进行统一管理.</br>
	 *
	 * @param activity
	 *            activity
	 */
	public void addActivity(Activity activity) {
		// Skips an activity that is already held, so repeated calls store it once.
		if (!activitys.contains(activity)) {
			activitys.add(activity);
		}
	}

	// 移除activity. 集合中移除.
	public void removeActivity(Activity activity) {
		activitys.remove(activity);
	}

	/**
	 * 整个应用退出，结束所有activity .</br>
	 *
	 * @param killProgress
	 *            是否同时结束进程
	 */
	public void exit(boolean killProgress) {
		System.out.println("activitys:" + activitys);
		for (Activity activity : activitys) {
			// Activities that are already finishing are skipped, not finished again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		if (killProgress) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
