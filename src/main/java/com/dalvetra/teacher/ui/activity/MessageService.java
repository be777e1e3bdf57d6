/*
 * Keeps a long-poll open against the server's device online-status endpoint and, when the server
 * reports new data, pulls chat messages or unread notices. buildConnection posts to the endpoint
 * on a worker thread with a one-day timeout. Every outcome schedules the next call through a
 * one-shot Timer, so the loop runs until onDestroy sets isDestroyed. Fetched chat batches go to
 * handlerMessageListener, which stores them through MessageInfoService and shows the ones from the
 * open conversation in ChatItemAcitivityFragment. It then marks those read, updates the message
 * count and refreshes the chat tab. chartCommon and unReadMessageService are static and shared
 * with other classes.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.ChartEntity;
import com.dalvetra.teacher.bean.ChatMsgEntity;
import com.dalvetra.teacher.bean.ConnectionStatusEntity;
import com.dalvetra.teacher.database.entity.MessageInfo;
import com.dalvetra.teacher.database.service.MessageInfoService;
import com.dalvetra.teacher.ui.base.ChartCommon;
import com.dalvetra.teacher.ui.fragment.ChatItemAcitivityFragment;
import com.dalvetra.teacher.ui.service.UnReadMessageService;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {
	/**
	 * 24*60*60*1000 = 86,400,000 ms, one day. It is passed to HttpUtils as its timeout so a POST
	 * the server holds open while waiting for new data is not cut short.
	 */
	private static final int CONNECTION_TIMEOUT = 24 * 60 * 60 * 1000;
	private Context context;
	private LSBApplication lsbApplication;
	private MessageInfoService infoService;
	public static ChartCommon chartCommon;
	public static UnReadMessageService unReadMessageService;
	/**
	 * A batch of exactly this size means more may be waiting, so onMessageSuccess fetches again.
	 */
	private final int MAX_COUNT = 500;
	/**
	 * Delay in ms before reconnecting after a failed request or an unparsable response.
	 */
	private final long delayTime = 1000;
	/** 服务停止后长连接不再重建 */
	private volatile boolean isDestroyed = false;
	
	

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound, so it offers no binder.
		return null;
	}

	public MessageService() {
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		lsbApplication=new LSBApplication();
		try {
            Log.e("MessageService", "service onCreate");
            context = getApplicationContext();
            infoService = new MessageInfoService(context);
            // The field is static, so a restarted service reuses the existing instance instead of
            // creating a new one.
            if (chartCommon == null)
                chartCommon = new ChartCommon();
            // One fetch at startup, before the poll begins, picks up messages that queued while
            // the service was not running.
            chartCommon.getMessage(context, handlerMessageListener);
            buildConnection();
            Log.e("MessageService", "MessageService");
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only stops future reconnects. A request already in flight still completes: onSuccess
		// checks the flag itself, and the retry scheduled by onFailure returns at the check in
		// buildConnection.
		isDestroyed = true;
	}

	/**
	 * Callback handed to ChartCommon.getMessage; it runs once per fetched batch.
	 */
	public ChartCommon.HandleMessageListener handlerMessageListener = new ChartCommon.HandleMessageListener() {

		@Override
		public void onMessageSuccess(ChartEntity t, ChartCommon chartCommon) {
			try {
				if (t != null && t.result != null) {
					if (t.result != null
							&& t.result.length > 0) {

						// The whole batch is stored first with status 0, so the read-marking calls
						// below update rows that already exist.
						infoService.insertMessage(convertData(t.result));

						Log.e("chat", "当前获取聊天数据");
						ChartEntity.ChartInfo[] infos = t.result;
						for (int i = 0; i < infos.length; i++) {
							// Only messages from the sender held in
							// ChatItemAcitivityFragment.contactId can be shown live.
							if (infos[i].createUserId.equals(ChatItemAcitivityFragment.contactId)) {
								Activity currentActivity = LSBApplication.getInstance().getCurrentActivity();
								// contactId can still hold a value after leaving the chat, so the
								// foreground activity is checked as well.
								if(currentActivity instanceof ChatItemActivity){
									Log.e("chat", "当前在聊天页面详情页面");
									infoService.updateSingleRecordStatusToHasRead(infos[i].id);
									ChatItemAcitivityFragment.mDataArrays.add(convertChartEntityToMsg(infos[i]));
									if(ChatItemAcitivityFragment.madapter != null){
										ChatItemAcitivityFragment.madapter.notifyDataSetChanged();
										// Scrolls to the last row so the new message is in view.
										ChatItemAcitivityFragment.listView.setSelection(ChatItemAcitivityFragment.mDataArrays.size() - 1);
									}
									
									// Marks every stored message from this sender as read, not
									// just the one above.
									infoService.updateStatusToHasRead(infos[i].createUserId);
								}
							}
							// Messages of type "110" are also copied into lsbApplication.dataList.
							// That is the instance created in onCreate, not
							// LSBApplication.getInstance().
							if(infos[i].type!=null&&infos[i].type.equals("110")){
								MessageInfo msgInfo= new MessageInfo();
								msgInfo.setContent(infos[i].content);
								msgInfo.setMessageId(infos[i].id);
								msgInfo.setCreateUserId(infos[i].createUserId);
								msgInfo.setToUserId(infos[i].toUserId);
								msgInfo.setIsDownLoad(infos[i].isDownLoad);
								lsbApplication.dataList.add(msgInfo);
								System.out.println("加入到dataList中--------------"+lsbApplication.dataList.size());
							}
						}
						// 打开的对话里收到的消息已设为已读，之后再通知未读数
						chartCommon.setChartMessageCount(t.result.length);
						
						Activity currentActivity = LSBApplication.getInstance().getCurrentActivity();
						// The chat list is refreshed only when the chat tab is selected and no
						// conversation screen is in front.
						if (MainActivity.id.equals(String.valueOf(R.id.chat))
								&&!(currentActivity instanceof ChatItemActivity)) {
							MainActivity mainActivity = (MainActivity) MainActivity.activity;
							if (mainActivity != null && mainActivity.chatFragment != null)
								mainActivity.chatFragment.refresh();
						}
						
					}
					// A full page triggers another fetch through this same listener, repeating
					// until a shorter batch arrives. For example, 500 and then 120 messages means
					// two fetches.
					if (t.result.length == MAX_COUNT) {
						chartCommon.getMessage(context, handlerMessageListener);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        public ChatMsgEntity convertChartEntityToMsg(
                ChartEntity.ChartInfo chartInfo) {
            ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
            boolean direct;
            // direct is true when the sender is the open contact, meaning the message was received
            // rather than sent.
            if(chartInfo.createUserId.equals(ChatItemAcitivityFragment.contactId)){
                direct= true;
            }else{
                direct= false;
            }
            chatMsgEntity.setComMeg(direct);
            // createTime is seconds held in a string. For example, "1500000000" × 1000 gives
            // 1500000000000 ms. A non-numeric value throws, and the outer catch then drops the
            // rest of the batch.
            chatMsgEntity.setDate(CommonUtils.getSpecialDate(Long.parseLong(chartInfo.createTime)*1000));
            chatMsgEntity.setHeadPath(ChatItemAcitivityFragment.headUrl);
            chatMsgEntity.setMsgType(direct);
            chatMsgEntity.setName(ChatItemAcitivityFragment.contactName);
            chatMsgEntity.setText(chartInfo.content);
            chatMsgEntity.setType(chartInfo.type);
            chatMsgEntity.setUserId(chartInfo.createUserId);
            return chatMsgEntity;
        }

        @Override
		public void onMessageFailed() {
		}

	};

	/**
	 * Maps server records to database rows, each unread (status 0) and tagged with the logged-in
	 * user's id. Parse errors propagate to the caller.
	 */
	public List<MessageInfo> convertData(ChartEntity.ChartInfo[] basicResult) {
		List<MessageInfo> messageList = new ArrayList<MessageInfo>();

		for (int i = 0; i < basicResult.length; i++) {
			MessageInfo message = new MessageInfo();
			message.setContent(basicResult[i].content);
			// Integer.parseInt throws on non-numeric text or on values above 2147483647.
			// onMessageSuccess catches this and skips the rest of the batch, including the insert.
			message.setCreateTime(Integer.parseInt(basicResult[i].createTime));
			message.setCreateUserId(basicResult[i].createUserId);
			message.setToUserId(basicResult[i].toUserId);
			message.setMessageId(basicResult[i].id);
			message.setStatus(0);
			message.setType(basicResult[i].type);
			message.setUserId(LSBApplication.getInstance().getLoginInfo().result.user_id);
			messageList.add(message);
		}
		return messageList;
	}

	public void buildConnection() {
		// This check is what ends the poll loop after onDestroy.
		if (isDestroyed) {
			return;
		}
		final HttpUtils utils = new HttpUtils(CONNECTION_TIMEOUT);
		String deviceId=CommonUtils.getdeviceToken(context);
		// The URL is keyed by the device token, so while none exists the method retries every
		// second.
		if(deviceId==null||"".equals(deviceId)){
			final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Cancelling after the single run ends the Timer's thread; each retry creates
                    // a fresh Timer.
                    timer.cancel();
                    buildConnection();
                }
            }, 1 * 1000);
            return;
		}
		
		final String LongConnUrl = ConstantValue.CommonBaseUrl
				+ "app/device/online/status/" + deviceId;
		Log.e("LongConnUrl", ""+LongConnUrl);
		new Thread() {
			public void run() {
				utils.send(HttpRequest.HttpMethod.POST, LongConnUrl,
						new RequestCallBack<String>() {

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (isDestroyed) {
									return;
								}
								ConnectionStatusEntity status = null;
								try {
									// An unparsable body skips all handling and reconnects after
									// delayTime.
									status = GsonUtils.parser(responseInfo.result, ConnectionStatusEntity.class);
								} catch (Exception e) {
									e.printStackTrace();
									
									final Timer timer = new Timer();
									timer.schedule(new TimerTask() {

										@Override
										public void run() {
											timer.cancel();
											buildConnection();
										}
									}, delayTime );
									return;
								}
								Log.e("onlineResult", responseInfo.result);
								// result.type is dispatched only when both status and newData are
								// "true"; other types fall through without action.
								if("true".equals(status.status)&&"true".equals(status.newData)){
									if("chatmsg".equals(status.result.type)){
										//可以拉取聊天数据
										if (chartCommon != null) {
											chartCommon.getMessage(context,
													handlerMessageListener);
										}
									}else if("youeryuan".equals(status.result.type)){
										//幼儿园数据不做处理
									}else if("message".equals(status.result.type)){
										if (unReadMessageService != null) {
											unReadMessageService.getUnReadMessage();
										}
									}
								}else{
									try {
										// In the error path an error_num of -1 calls ExitTool. A
										// body without that field throws JSONException, which is
										// only logged.
										JSONObject json = new JSONObject(responseInfo.result);
										if(json.getInt("error_num")==-1){
											new ExitTool().exit(context);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// After any parsed response the next poll opens 1 ms later, so the
								// server can always hold a request.
								final Timer timer = new Timer();
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										timer.cancel();
										buildConnection();
									}
								}, 1);
								
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Network or HTTP failure: wait delayTime (1 s) and reconnect.
								final Timer timer = new Timer();
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										timer.cancel();
										buildConnection();
									}
								}, delayTime );
							}
						});
			}
		}.start();
	}
}
