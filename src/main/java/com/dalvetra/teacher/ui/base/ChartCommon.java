/*
 * Fetches chat messages newer than the latest one stored locally and reports the parsed result
 * through a HandleMessageListener, while also acting as an Observable holder for the chat unread
 * count. getMessage reads the newest timestamp from MessageInfoService, builds a POST URL with the
 * user id, token and that timestamp, and sends it on a new thread. A successful reply is handed to
 * onMessageSuccess together with this object, which gives the listener access to
 * setChartMessageCount. setChartMessageCount then pushes the new count to every registered
 * observer.
 */
package com.dalvetra.teacher.ui.base;

import android.content.Context;
import android.util.Log;

import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.ChartEntity;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.database.service.MessageInfoService;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Observable;

public class ChartCommon extends Observable{
	/**聊天界面的未读消息数量*/
	public int chartMessageCount;
	
	public int getChartMessageCount() {
		return chartMessageCount;
	}
	/**
	 * setChanged must come before notifyObservers, because java.util.Observable skips notification
	 * unless the changed flag is set. Observers receive the new count as the update argument.
	 */
	public void setChartMessageCount(int chartMessageCount) {
		this.chartMessageCount = chartMessageCount;
		//通知观察者，此对象已经改变
		setChanged();
		//通知所有的观察者，此对象已经改变
		notifyObservers(chartMessageCount);
	}
	
	/**
	 * The listener gets onMessageSuccess when the status is "true". It gets onMessageFailed on a
	 * parse exception, a non-true status or an HTTP failure. Neither method is called when parsing
	 * yields null, and the listener may itself be null.
	 */
	public void getMessage(final Context context,final HandleMessageListener listener){
		MessageInfoService infoService = new MessageInfoService(context);
		//获取本地数据库信息表中最新时间戳
		long timestamp = infoService.getMaxTimestamp();
		//获取最新时间戳之后的新信息列表
		final HttpUtils utils = new HttpUtils();
		// Without login info, user_id stays empty, so the path becomes chat/list//?token=… and the
		// request is still sent.
		String token = SharedPreferencesUtils.getString(context.getApplicationContext(), "token");
		LoginInfo loginInfo = LSBApplication.getInstance().getLoginInfo();
		String user_id = "";
		if(loginInfo != null && loginInfo.result != null){
			user_id = loginInfo.result.user_id;
		}
		// Example: user u1 with an empty local table gives a path ending in
		// chat/list/u1/?token=...&timestamp=0.
		final String chartListUrl = ConstantValue.ChartBaseUrl + "chat/list/" + user_id + "/?token=" + token + "&timestamp=" + timestamp;
		new Thread(){
			public void run() {
				utils.send(HttpRequest.HttpMethod.POST,chartListUrl, new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,boolean isUploading) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 解析数据
						Log.d("DataFromServer:",""+responseInfo.result);
						ChartEntity chartInfo;
						try {
							chartInfo = GsonUtils.parser(responseInfo.result, ChartEntity.class);
							// A null parse result returns quietly, with no prompt and no listener
							// call.
							if(chartInfo == null)
								return;
						} catch (Exception e) {
							e.printStackTrace();
							PromptManager.showContentFailed(context);
							if(listener != null){
								listener.onMessageFailed();
							}
							return;
						}
						
						// 接口状态
						if ("true".equals(chartInfo.getStatus())) {
							Log.e("***********", "接收聊天信息");
							if(listener != null){
								listener.onMessageSuccess(chartInfo,ChartCommon.this);
							}
						} else {
							PromptManager.showToast(context,chartInfo.getError_msg());
							if(listener != null){
								listener.onMessageFailed();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptManager.showContentFailed(context);
						if(listener != null){
							listener.onMessageFailed();
						}
					}
				} );
			}
		}.start();
	}
	
	public interface HandleMessageListener{
		/**当各种操作成功时调用*/
		public void onMessageSuccess(ChartEntity chartInfo,ChartCommon chartCommon);
		/**当各种操作失败时调用*/
		public void onMessageFailed();
	}
}
