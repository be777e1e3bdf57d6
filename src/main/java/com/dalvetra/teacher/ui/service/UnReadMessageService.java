package com.dalvetra.teacher.ui.service;

import android.content.Context;
import android.util.Log;

import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.bean.UnReadMessageEntity;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.MyHeader;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 获取未读的评论数和赞数；取到后通知观察者，notifyObservers的参数为UnReadMessageEntity
 */
public class UnReadMessageService extends Observable {
	private Context context;

	public UnReadMessageService(Context context) {
		this.context = context;
	}

	public void getUnReadMessage() {
		LoginInfo loginInfo = LSBApplication.getInstance().getLoginInfo();
		String userId = "";
		if (loginInfo != null && loginInfo.result != null) {
			userId = loginInfo.result.user_id;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("class_id", SharedPreferencesUtils.getString(context, "DEFAULT_CLASS_ID"));
		final String url = CommonUtils.getUrl("unread?", params, MyHeader.getHeader(context));
		final HttpUtils utils = HttpCommonUtils.getInstance();
		new Thread() {
			public void run() {
				utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						UnReadMessageEntity result;
						try {
							result = GsonUtils.parser(responseInfo.result, UnReadMessageEntity.class);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						if (result != null && "true".equals(result.getStatus())) {
							setChanged();
							notifyObservers(result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("UnReadMessageService", "" + msg);
					}
				});
			}
		}.start();
	}
}
