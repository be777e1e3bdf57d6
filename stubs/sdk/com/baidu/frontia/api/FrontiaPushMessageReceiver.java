/*
 * Stand-in for Baidu Frontia's FrontiaPushMessageReceiver: the base of the app's push receiver.
 * It decodes the bind result that the PushManager stand-in broadcasts and hands it to onBind,
 * the one callback the app's receiver implements.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only bind results reach a callback in this stub. The real receiver also passes messages,
		// notification clicks, unbinds and tag results to their own callbacks.
		if (PushManager.ACTION_RECEIVE.equals(intent.getAction())
				&& PushManager.METHOD_BIND.equals(intent.getStringExtra(PushManager.EXTRA_METHOD))) {
			onBind(context, intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, 0),
					intent.getStringExtra(PushManager.EXTRA_APP_ID),
					intent.getStringExtra(PushManager.EXTRA_USER_ID),
					intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID),
					intent.getStringExtra(PushManager.EXTRA_REQUEST_ID));
		}
	}

	/**
	 * errorCode 0 means bound; userId and channelId are then the ids this device is reached by.
	 */
	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);
}
