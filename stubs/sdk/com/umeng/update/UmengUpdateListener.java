/*
 * Stand-in for Umeng's UmengUpdateListener: receives the result of an update check
 * (SettingFragment reads 0 = update available, 1 = no update, 3 = time out).
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
