/*
 * Stand-in for Umeng's UmengUpdateAgent. There is no update server here: every check answers
 * "no update" (status 1, as SettingFragment reads it) to the listener set at that time, later
 * than the call (posted to the main looper), since SettingFragment sets its listener after
 * calling forceUpdate.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void update(Context context) {
		// Here update gives the same answer as forceUpdate. Umeng's update checks only on Wi-Fi by
		// default and skips ignored versions, while forceUpdate checks regardless of either.
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * Only called for an available update, which the stand-in never reports; nothing to show.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	private static void check() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}
}
