/*
 * Loads one student's profile from the selfinfo endpoint, using the "user_id" extra, and fills in
 * name, sex, birthday, birthplace, the first phone number and the avatar. loadData shows a
 * progress dialog and starts the request on a new thread; both callbacks close the dialog. On
 * success the name is saved in userNameText and message 291 is sent to the handler, which puts it
 * in the title. A status other than "true" with error_num -1 calls ExitTool.exit.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.SelfInfo;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.CircularImage;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowUserInfoActivity extends BRBaseActivity {

	private ImageButton goback;
	private TextView title;
	/**
	 * Set in setView so the network callbacks and the progress dialog have this activity as their
	 * context.
	 */
	private Activity mContext;
	private CircularImage headerIcon;

	private Bitmap bitmap;

	private TextView userName, sex, birthday, birthPlace, phoneNum;
	/**
	 * Written by the success callback and read by the handler when it sets the title; it stays ""
	 * until a successful load.
	 */
	private String userNameText = "";

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.goBack:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected int setView() {
		mContext = this;
		return R.layout.show_user_info;
	}

	@Override
	protected void findViews() {
		super.findViews();
		goback = (ImageButton) findViewById(R.id.goBack);
		goback.setVisibility(View.VISIBLE);
		goback.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);

		userName = (TextView) findViewById(R.id.userName);
		sex = (TextView) findViewById(R.id.sex);
		birthday = (TextView) findViewById(R.id.birthday);
		birthPlace = (TextView) findViewById(R.id.birthPlace);
		phoneNum = (TextView) findViewById(R.id.phoneNum);
		headerIcon = (CircularImage) findViewById(R.id.head_icon);

	}

	@Override
	protected void loadData() {

		super.loadData();
		PromptManager.showProgressDialog(mContext, getResources().getString(R.string.load_info));
		HttpUtils utils = HttpCommonUtils.getInstance();
		String token = SharedPreferencesUtils.getString(getApplicationContext(), "token");
		LSBApplication app = (LSBApplication) getApplication();
		app.getLoginInfo();
		String user_id = getIntent().getStringExtra("user_id");
		// The student id from the extra goes in as student_id, next to the stored token.
		final String selfInfo = ConstantValue.BaseURL + "selfinfo?token=" + token + "&student_id="
				+ user_id;
		new Thread() {
			public void run() {
				// 下面就是执行HttpRequest的url 、HttpMethod 、 params 、
				// RequestCallBack

				utils.send(HttpRequest.HttpMethod.GET, selfInfo, new RequestCallBack<String>() {

					// 加载进度
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						PromptManager.closeProgressDialog();
						SelfInfo selfInfo = GsonUtils.parser(responseInfo.result, SelfInfo.class);
						if ("true".equals(selfInfo.getStatus())) {
							userNameText = selfInfo.getResult().getStudent_name();
							userName.setText(userNameText);
							sex.setText(selfInfo.getResult().getStudent_sex());
							birthday.setText(selfInfo.getResult().getBirthday());
							birthPlace.setText(selfInfo.getResult().getBirthplace());
							// Shows only the first phone entry. With none, the field keeps its
							// layout text.
							if (selfInfo.getResult().getStudent_tel() != null && selfInfo.getResult().getStudent_tel().length > 0) {
								phoneNum.setText(selfInfo.getResult().getStudent_tel()[0].getTel());
							}
							// A new BitmapUtils loads the header image into headerIcon; any
							// exception from display is swallowed, so a bad avatar does not stop
							// the title update.
							BitmapUtils bitmapUtils = new BitmapUtils(mContext);
							try {
								bitmapUtils.display(headerIcon, selfInfo.getResult().getStudent_header());
							} catch (Exception e) {

							}

							// The handler reacts only to this same what value.
							handler.sendEmptyMessage(291);
						} else {
							// "error_num": -1,表示登录失败
							JSONObject mjsonObject;
							try {
								mjsonObject = new JSONObject(responseInfo.result);
								int error_num = mjsonObject.getInt("error_num");
								if (error_num == -1) {
									// 退回到登录界面
									ExitTool exitTool = new ExitTool();
									exitTool.exit(mContext);
									// The error message comes from the already parsed SelfInfo,
									// not from the JSONObject.
									PromptManager.showToast(mContext, selfInfo.getError_msg());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The dialog is closed before the failure prompt, so the two do not
						// overlap.
						PromptManager.closeProgressDialog();
						PromptManager.showContentFailed(mContext);
					}
				});
			}
		}.start();
	}

	/**
	 * 刷新页面
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 291) {
				title.setText(userNameText);
			}

		}
	};

}
