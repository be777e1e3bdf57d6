package com.dalvetra.teacher.ui.service;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;

/**
 * 百度推送的接收器：绑定成功后保存 user id 和 channel id，登录时（LoginAct）把它们发给服务器。
 */
public class BaiduPushMessageReceiver extends FrontiaPushMessageReceiver {

	/** SharedPreferences key of the push user id. */
	public static final String PushUserId = "PushUserId";
	/** SharedPreferences key of the push channel id. */
	public static final String PushChannelId = "PushChannelId";

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		// 0 = bound; on any other code the ids from an earlier bind stay.
		if (errorCode == 0) {
			SharedPreferencesUtils.saveString(context, PushUserId, userId);
			SharedPreferencesUtils.saveString(context, PushChannelId, channelId);
		}
	}
}
