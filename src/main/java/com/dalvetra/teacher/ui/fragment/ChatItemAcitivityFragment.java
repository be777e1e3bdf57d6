/*
 * Shows a one-to-one chat with the contact passed in the hosting activity's intent, loading stored
 * history from the local message database into a static list that the list adapter renders. A
 * typed text, or a voice clip recorded while the middle button is held, becomes a new entry: it is
 * stored locally under a random UUID, added to the list and posted to the chat server from a
 * background thread. The server reply then updates the stored row and the entry's status, and the
 * adapter is told to redraw. onActivityCreated must run before any send, because it sets the
 * contact, user id and adapter that the send path reads.
 */
package com.dalvetra.teacher.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.ChatMsgViewAdapter;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.ChatMsgEntity;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.bean.NewContactInfo;
import com.dalvetra.teacher.bean.SendResultEntity;
import com.dalvetra.teacher.database.entity.MessageInfo;
import com.dalvetra.teacher.database.service.MessageInfoService;
import com.dalvetra.teacher.ui.activity.ShowUserInfoActivity;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.NetworkUtil;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.drametro.libs.widget.MMListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.entity.FileUploadEntity;
import com.lidroid.xutils.http.client.entity.InputStreamUploadEntity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields are shared by every instance and readable from other classes, and each
 * onActivityCreated overwrites them with this chat's list, adapter and contact.
 */
public class ChatItemAcitivityFragment extends Fragment {

	@ViewInject(R.id.chat_item_listview)
	public static MMListView listView;
	@ViewInject(R.id.et_sendmessage)
	private EditText mEditTextContent;
	@ViewInject(value = R.id.et_sendmessage)
	private EditText ed_text;
	@ViewInject(R.id.bt_mi_voice)
	private Button mid_bt;
	@ViewInject(R.id.voice)
	private Button letf_bt;
	@ViewInject(value = R.id.voiceanim)
	private ImageView voiceAnim;
	/**
	 * Upper bound on the trimmed text length, so a 501-character message gets the too-long prompt
	 * and is not sent.
	 */
	private final int MAX_LENGTH = 500;
	@ViewInject(R.id.up_cancle)
	private ImageView up_cancle;
	@ViewInject(R.id.btn_send)
	private Button send;
	private Context context;
	public static String headUrl;
	private AnimationDrawable ad;
	public static ChatMsgViewAdapter madapter;
	/**
	 * convertData with isInit true swaps in a new list object, so any adapter built on the
	 * previous list no longer sees changes; this is why onRefresh builds a fresh adapter.
	 */
	public static List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private com.dalvetra.teacher.bean.NewContactInfo.ContactResult.ContactClassInfo.Contact contact;
	public static String contactId;
	public static String contactName;
	private String userId;
	/**
	 * Absolute path of the latest recording; recorde() sets it, send() copies it into a voice
	 * entry's text, and sendMessage uploads the file at that path.
	 */
	public static String FileName = "";
	MediaRecorder mRecorder;
	/**
	 * An avatar tap opens the user info screen for the message's sender; a resend tap posts the
	 * same entity again without a new database row, and its message id lets the reply update the
	 * original row.
	 */
	private ChatMsgViewAdapter.HandleClickImageListener clickImageListener = new ChatMsgViewAdapter.HandleClickImageListener() {
		@Override
		public void clickImage(ChatMsgEntity chatMsgEntity) {
			Intent intent = new Intent(context, ShowUserInfoActivity.class);
			intent.putExtra("user_id", chatMsgEntity.getUserId());
			intent.putExtra("GO_BACK", -1);
			startActivity(intent);
		}

		@Override
		public void clickResendImage(ChatMsgEntity chatMsgEntity) {
			sendMessage(chatMsgEntity);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.chatitemactivity_fragment,
				container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		// The hosting activity's intent must carry a serialized contact under "contact"; without
		// extras this line throws.
		contact = (com.dalvetra.teacher.bean.NewContactInfo.ContactResult.ContactClassInfo.Contact) getActivity()
				.getIntent().getExtras().getSerializable("contact");

		LoginInfo loginInfos = LSBApplication.getInstance().getLoginInfo();
		userId = loginInfos.result.user_id;
		initData();

		// The adapter is built after initData so that it wraps the list initData just created.
		madapter = new ChatMsgViewAdapter(getActivity(), mDataArrays, clickImageListener);
		listView.setAdapter(madapter);
		listView.setListViewListener(new MMListView.ICWListViewListener() {
			@Override
			public void onRefresh() {
				MessageInfoService msService = new MessageInfoService(
						getActivity());
				// Reloads the whole history with ten more rows than are shown, e.g. 20 shown leads
				// to a query for 30, and rebuilds the list from scratch rather than adding to it.
				List<MessageInfo> historyMessageList = msService
						.getHistoryMessage(contact.getContact_id(), userId,
								mDataArrays.size() + 10);

				convertData(historyMessageList, true);
				// convertData replaced the list object, so the old adapter would still point at
				// the previous list.
				madapter = new ChatMsgViewAdapter(getActivity(), mDataArrays, clickImageListener);
				listView.setAdapter(madapter);
				madapter.notifyDataSetChanged();
				listView.setSelection(0);
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {

			}
		});
		// Scrolls to the newest entry, e.g. position 19 when 20 messages were loaded.
		if (mDataArrays != null && mDataArrays.size() > 0) {
			listView.setSelection(mDataArrays.size() - 1);
		}

		contactId = contact.contact_id;
		contactName = contact.contact_name;
		headUrl = contact.face_url;

	}

	/**
	 * Loads up to 20 stored messages between the logged-in user and the contact and converts them
	 * into a new list.
	 */
	public void initData() {
		MessageInfoService msService = new MessageInfoService(getActivity());
		List<MessageInfo> historyMessageList = msService.getHistoryMessage(
				contact.getContact_id(), userId, 20);
		convertData(historyMessageList, true);
	}

	/**
	 * Turns database rows into list entries; isInit true starts a new list, false appends to the
	 * current one. A null or empty result leaves the list empty or unchanged.
	 */
	private void convertData(List<MessageInfo> historyMessageList,
			boolean isInit) {
		if (isInit) {
			mDataArrays = new ArrayList<ChatMsgEntity>();
		}
		if (historyMessageList != null && historyMessageList.size() > 0) {
			for (int i = 0; i < historyMessageList.size(); i++) {
				MessageInfo messageInfo = historyMessageList.get(i);
				ChatMsgEntity chatMsgInfo = new ChatMsgEntity();
				// Stored times are in seconds and are multiplied into milliseconds, e.g.
				// 1500000000 becomes 1500000000000.
				chatMsgInfo.setDate(CommonUtils.getSpecialDate(messageInfo
						.getCreateTime() * 1000L));
				// A row counts as incoming when its creator is the contact; every other row is
				// shown under the logged-in user's name.
				boolean isComMsg = messageInfo.getCreateUserId().equals(
						contact.contact_id)?true:false;
				chatMsgInfo.setMsgType(isComMsg);
				chatMsgInfo.setUserId(messageInfo.getCreateUserId());
				if (isComMsg) {
					chatMsgInfo.setName(contact.getContact_name());
				} else {
					String userName = LSBApplication.getInstance()
							.getLoginInfo().result.user_name;
					chatMsgInfo.setName(userName);
				}
				chatMsgInfo.setText(messageInfo.getContent());
				chatMsgInfo.setType(messageInfo.getType());
				chatMsgInfo.setVoiceVisiable(true);
				chatMsgInfo.setStatus(messageInfo.getStatus());
				chatMsgInfo.setMessageId(messageInfo.getMessageId());
				chatMsgInfo.setIsDownLoad(0);
				mDataArrays.add(chatMsgInfo);
			}
		}

	}

	@OnClick(R.id.btn_send)
	public void sendMsg(View v) {
		send(v);
	}

	/**
	 * Branches on the view passed in: the send button takes the text path, and any other view,
	 * such as the voice button passed by midTouch, takes the voice path.
	 */
	private void send(View v) {
		if (v.getId() == R.id.btn_send) {
			String contString = mEditTextContent.getText().toString().trim();
			Log.e("chat", "****"+contString+"****");
			// Length is measured after trimming, so "  hi  " counts as 2 and an all-space entry
			// gets the empty-input prompt.
			if (contString.length() > 0 && contString.length() <= MAX_LENGTH) {
				ChatMsgEntity entity = new ChatMsgEntity();
				long currentTime = new Date().getTime();
				entity.setDate(CommonUtils.getSpecialDate(currentTime));
				entity.setMsgType(false);
				entity.setText(contString);
				entity.setType("100");
				entity.setUserId(userId);
				entity.setPlaystate(0);
				boolean isConnect = NetworkUtil
						.isNetworkConnected(getActivity());
				// Status is 3 when a network is present and -1 otherwise; the message is still
				// stored and posted in both cases.
				int status = isConnect?3:-1;
				Log.e("status", status+"");
				entity.setStatus(status);
				MessageInfoService msService = new MessageInfoService(
						getActivity());

				// One UUID serves as both the entity's message id and the database row id, so the
				// send callback can find the row again.
				UUID uuId = UUID.randomUUID();
				entity.setMessageId(uuId.toString());
				// The row's time is stored in seconds, matching the seconds-to-milliseconds
				// conversion in convertData.
				msService.insertSingleMessage(uuId.toString(),
						contact.contact_id, "100",
						contString, status, currentTime / 1000);
				sendMessage(entity);
				mEditTextContent.setText("");
				mDataArrays.add(entity);
				madapter.notifyDataSetChanged();
				listView.setSelection(mDataArrays.size() - 1);
				Log.e("send", "send");
			} else if (contString.length() == 0) {
				PromptManager.showToast(context, "请输入内容");
			} else {
				PromptManager.showToast(context, "发送内容过长");
			}
			
			
			
		} else {
			// Voice path: the entry's text is the recording's file path, and no length check
			// applies.
			ChatMsgEntity entity = new ChatMsgEntity();
			long currentTime = new Date().getTime();
			entity.setDate(CommonUtils.getSpecialDate(currentTime));
			entity.setMsgType(false);
			entity.setType("110");
			entity.setText(FileName);
			entity.setUserId(userId);
			boolean isConnect = NetworkUtil
					.isNetworkConnected(getActivity());
			int status = isConnect?3:-1;
			entity.setStatus(status);
			MessageInfoService msService = new MessageInfoService(
					getActivity());
			UUID uuId = UUID.randomUUID();
			msService.insertSingleMessage(uuId.toString(),
					contact.contact_id, "110",
					FileName, status, currentTime / 1000);
			entity.setMessageId(uuId.toString());
			mDataArrays.add(entity);
			madapter.notifyDataSetChanged();
			listView.setSelection(listView.getCount() - 1);
			sendMessage(entity);
			mEditTextContent.setText("");
		}

	}

	/**
	 * Posts one message on a background thread. Sender, recipient, token and type go in the query
	 * string and the content goes in the request body; the reply updates the stored row and the
	 * entity's status, then redraws the list.
	 */
	private void sendMessage(final ChatMsgEntity entity) {
		final HttpUtils utils = new HttpUtils();
		String token = SharedPreferencesUtils.getString(getActivity()
				.getApplicationContext(), "token");
		LoginInfo loginInfo = ((LSBApplication) getActivity().getApplication())
				.getLoginInfo();
		// This local userId is read from the application's login info and stays blank when none is
		// present.
		String userId = "";
		if(loginInfo != null){
			userId = loginInfo.result.user_id;
		}
		final String sendUrl = ConstantValue.ChartBaseUrl + "chat/new/";
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userId);
		params.addQueryStringParameter("to_user_id", contact.getContact_id());
		params.addQueryStringParameter("token", token);
		params.addQueryStringParameter("type",entity.getType());
		Log.e("sendUrl", sendUrl + "");
		HttpEntity bodyEntity = null;
		// Type "100" sends the text's bytes in the platform default charset as the body; any other
		// type uploads the file named by the text as application/octet-stream.
		if ("100".equals(entity.getType())) {
			InputStream ins = new ByteArrayInputStream(entity.getText()
					.getBytes());
			bodyEntity = new InputStreamUploadEntity(ins,
					entity.getText().getBytes().length);
			params.setBodyEntity(bodyEntity);
		} else {
			Log.e("content", entity.getText()+"");
			bodyEntity = new FileUploadEntity(new File(entity.getText()),
					"application/octet-stream");
			params.setBodyEntity(bodyEntity);
		}
		// Captured so the callbacks can update the database row that was inserted under this id.
		final String fUuId = entity.getMessageId();
		new Thread() {
			public void run() {
				utils.send(HttpRequest.HttpMethod.POST, sendUrl, params,
						new RequestCallBack<String>() {

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									SendResultEntity sendResultInfo = GsonUtils
											.parser(responseInfo.result,
													SendResultEntity.class);
									Log.e("sendResult:", responseInfo.result + "");
									// Only a parsed reply with status "true" counts as sent; a
									// null parse, any other status or a thrown exception all mark
									// the row and entity as -1, and error_num -1 logs the user out.
									if (sendResultInfo != null) {
										if ("true"
												.equals(sendResultInfo.status)) {
											MessageInfoService msService = new MessageInfoService(
													context);
											msService
													.updateAfterSuccessSendMessage(
															fUuId,
															sendResultInfo.result.msg_id,
															sendResultInfo.result.timestamp);
											entity.setStatus(3);
											madapter.notifyDataSetChanged();
										} else {
											MessageInfoService msService = new MessageInfoService(
													context);
											msService
													.updateAfterErrorSendMessage(fUuId);
											entity.setStatus(-1);
											madapter.notifyDataSetChanged();
											// A failed reply carrying error_num -1 logs the user
											// out through ExitTool and shows the server's
											// error_msg; a reply that is not such JSON is only
											// logged, since the row is already marked failed.
											try {
												JSONObject obj = new JSONObject(responseInfo.result);
												if(obj.getInt("error_num") == -1){
													new ExitTool()
													.exit(getActivity());
													PromptManager.showToast(getActivity(), obj.getString("error_msg"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									} else {

										MessageInfoService msService = new MessageInfoService(
												context);
										msService
												.updateAfterErrorSendMessage(fUuId);
										entity.setStatus(-1);
										madapter.notifyDataSetChanged();

									}
								} catch (Exception e) {
									e.printStackTrace();
									MessageInfoService msService = new MessageInfoService(
											context);
									msService
											.updateAfterErrorSendMessage(fUuId);
									entity.setStatus(-1);
									madapter.notifyDataSetChanged();
								}
							}

							// A transport failure takes the same path as a rejected reply: the row
							// and the entity are marked -1.
							@Override
							public void onFailure(HttpException error,
									String msg) {
								Log.e("sendResult:", "error" + error.getMessage());
								MessageInfoService msService = new MessageInfoService(
										context);
								msService.updateAfterErrorSendMessage(fUuId);
								entity.setStatus(-1);
								madapter.notifyDataSetChanged();
							}
						});
			}
		}.start();
	}

	private String getDate() {
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH));
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH) + 1);
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":"
				+ mins);

		return sbBuffer.toString();
	}

	/**
	 * Switches between text mode and voice mode, using the send button's visibility to tell which
	 * mode is on.
	 */
	@OnClick(R.id.voice)
	public void left_bt(View v) {
		if (send.getVisibility() == View.VISIBLE) {
			ed_text.setVisibility(View.INVISIBLE);
			send.setVisibility(View.GONE);
			letf_bt.setBackgroundResource(R.drawable.chat_edit_bg);
			mid_bt.setVisibility(View.VISIBLE);
		} else {
			send.setVisibility(View.VISIBLE);
			ed_text.setVisibility(View.VISIBLE);
			letf_bt.setBackgroundResource(R.drawable.yuyin);
			mid_bt.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A long press starts the level animation and the recorder; returning false leaves the long
	 * press unconsumed.
	 */
	@OnLongClick(R.id.bt_mi_voice)
	public boolean recorde(View view) {
		// 开始录音
		PromptManager.showToast(getActivity(), "开始录音……");
		voiceAnim.setVisibility(View.VISIBLE);
		ad = (AnimationDrawable) voiceAnim
				.getDrawable();
		// 启动动画去播放
		ad.start();

		mid_bt.setBackgroundResource(R.drawable.voice_press_bg);
		mid_bt.setText("松开结束");
		recorde();
		return false;
	}

	/**
	 * Press start and release timestamps in milliseconds, used by midTouch to measure how long the
	 * voice button was held.
	 */
	long time1 = 0;
	long time2 = 0;

	
	/**
	 * Times each press on the voice button; returning false lets the button's own handling, and so
	 * the long-press recording start, still run.
	 */
	@OnTouch(R.id.bt_mi_voice)
	public boolean midTouch(View v,MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the press start is stored here; the hold time is measured on release.
			time1 = System.currentTimeMillis();
			event.getX();
			break;
		case MotionEvent.ACTION_UP:
			time2 = System.currentTimeMillis();
			Log.e("time1", time1+"");
			Log.e("time2", time2+"");
			// Hold time examples: 800 ms is too short, 5000 ms is sent, 61000 ms is too long.
			Log.e("dfdfd", (time2-time1)+"");
			
			
			// Only a press held from 1 to 60 seconds sends; shorter or longer presses stop the
			// recorder and show a prompt only.
			if(time2-time1<1000){
				stopRecord();
				
				up_cancle.setBackgroundResource(R.drawable.chat_voice_time);
				up_cancle.setVisibility(View.VISIBLE);
				AlphaAnimation animation = new AlphaAnimation(1, 0);
				animation.setDuration(500);
				AlphaAnimation animation2 = new AlphaAnimation(0, 1);
				animation.setDuration(500);
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(animation2);
				set.addAnimation(animation);
				set.start();
				Toast.makeText(context, "录音时间过短", Toast.LENGTH_LONG).show();
			}else if(time2-time1>60000){
				stopRecord();
				Toast.makeText(context, "录音时间过长", Toast.LENGTH_LONG).show();
			}else{
				stopRecord();
				// Passing the voice button, not the send button, makes send() take the voice path
				// with the file just recorded.
				send(v);
			}
			// Every outcome ends by hiding the indicator, stopping the animation and restoring the
			// button's idle look.
			up_cancle.setVisibility(View.INVISIBLE);
			
			mid_bt.setBackgroundResource(R.drawable.login_edit_normal);
			voiceAnim.setVisibility(View.GONE);
			// 停止动画播放
			if (ad != null) {
				ad.stop();
			}
			mid_bt.setText("按住说话");
			break;
		default:
			break;
		}
			
		return false;

	}
	
	



	/**
	 * Starts a narrowband AMR recording into a file named after the current time, e.g.
	 * 20240101_031500.amr, at the external storage root. FileName is set even when storage is not
	 * mounted, in which case no output file is given to the recorder.
	 */
	private void recorde() {
		try {
			String name = DateFormat.format(
					"yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
					+ ".amr";
			FileName = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + name;
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			// 如果sdcard存在就保存到sd卡中
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				mRecorder.setOutputFile(FileName);
			} else {
				PromptManager.showToast(getActivity(), "SD卡不存在！");
			}

			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// An IOException from prepare is ignored, and a failing start then falls through to
			// the outer catch, which only prints the stack trace.
			try {
				mRecorder.prepare();
			} catch (IOException e1) {
			}
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops and releases the current recorder and clears the reference, so a second call does
	 * nothing.
	 */
	private void stopRecord() {
		if (mRecorder != null) {
			// stop() throws when the recorder never started or got no data yet; it is released anyway.
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			
		}
		mRecorder = null;
	}

}
