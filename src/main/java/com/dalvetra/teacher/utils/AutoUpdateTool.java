/*
 * Starts the imported update agent's check for a newer app version.
 */
package com.dalvetra.teacher.utils;

import android.content.Context;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class AutoUpdateTool {

	private FeedbackAgent agent;

	public void init_umeng(Context mContext) {
		com.umeng.update.UmengUpdateAgent.update(mContext);
	}
}
