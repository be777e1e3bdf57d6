/*
 * Stand-in for Baidu's push PushManager. There is no push service here: startWork binds locally,
 * as the service would, later than the call (posted to the main looper). The user id and channel
 * id come from a random UUID kept in the app's SharedPreferences, so they stay the same across
 * starts. The result goes to the app's push receiver (a FrontiaPushMessageReceiver declared in
 * the manifest for ACTION_RECEIVE) as a broadcast limited to the app's package.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

public class PushManager {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String EXTRA_METHOD = "method";
	public static final String METHOD_BIND = "bind";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";

	/** Bind error when no API key is given. */
	private static final int ERROR_NO_API_KEY = 1;

	private static final String PREFS = "baidu_pushservice";
	private static final String KEY_DEVICE_UUID = "device_uuid";

	/**
	 * loginType 0 means apiKey is the app's API key, the only way the app binds.
	 */
	public static void startWork(Context context, int loginType, final String apiKey) {
		// loginType is ignored in this stub, so apiKey is always taken as an API key. The real
		// PushManager also accepts other login types, such as an access token.
		final Context appContext = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				bind(appContext, apiKey);
			}
		});
	}

	private static void bind(Context context, String apiKey) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_METHOD, METHOD_BIND);
		intent.putExtra(EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		if (TextUtils.isEmpty(apiKey)) {
			intent.putExtra(EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
		} else {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String deviceUuid = prefs.getString(KEY_DEVICE_UUID, null);
			if (deviceUuid == null) {
				deviceUuid = UUID.randomUUID().toString();
				prefs.edit().putString(KEY_DEVICE_UUID, deviceUuid).commit();
			}
			UUID uuid = UUID.fromString(deviceUuid);
			intent.putExtra(EXTRA_ERROR_CODE, 0);
			// The app id here is made from the API key's hash. The real service returns the id it
			// registered the app under.
			intent.putExtra(EXTRA_APP_ID, Integer.toString(apiKey.hashCode() & Integer.MAX_VALUE));
			intent.putExtra(EXTRA_USER_ID, Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE));
			intent.putExtra(EXTRA_CHANNEL_ID, Long.toString(uuid.getLeastSignificantBits() & Long.MAX_VALUE));
		}
		context.sendBroadcast(intent);
	}
}
