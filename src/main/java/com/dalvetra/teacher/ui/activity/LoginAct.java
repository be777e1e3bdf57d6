/*
 * Shows the login screen, prefilled with the saved phone number and password, and checks that
 * neither is empty. It posts the username and an MD5 of the password, with the device token and
 * push ids in the URL. When the status is "true" it stores the token, credentials and default
 * class and school details in preferences and the application object, then starts MainActivity and
 * the background photo-upload service. The activity registers with DCApplication on create and
 * unregisters on destroy. Back asks whether to quit the whole app instead of just closing the
 * screen.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetra.teacher.BasicActivity;
import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.common.MessageBox;
import com.dalvetra.teacher.ui.service.BaiduPushMessageReceiver;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.drametro.libs.application.DCApplication;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class LoginAct extends BasicActivity implements View.OnClickListener {
	
	private Activity mContext;
	private EditText username, password;
	private Button login;
	private TextView forget;
	private ImageView usericon;
	/**
	 * Holds the last trimmed username and is refreshed on both the login and the forgot-password
	 * clicks.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mContext = LoginAct.this;
		init_ctrl();
		// Registering lets DCApplication.exit close this activity with the rest; onDestroy removes
		// it again.
		DCApplication.instance().addActivity(this);
	}
	
	@Override
	public void init_ctrl() {
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		// These keys are written only by the success branch of the login callback below.
		username.setText(SharedPreferencesUtils.getString(LoginAct.this, "USER_LOGIN_PHONENUM"));
		password.setText(SharedPreferencesUtils.getString(LoginAct.this, "PASSWORD"));
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		forget = (TextView) findViewById(R.id.forget);
		forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forget.setOnClickListener(this);
		usericon = (ImageView) findViewById(R.id.user_icon);
		usericon.setImageResource(R.drawable.logo_teacher);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DCApplication.instance().removeActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// OK stops the message and both photo-upload services, calls DCApplication.exit(true),
			// then calls restartPackage on this package.
			MessageBox.showConfirmDialog(this, "", "确认要退出博苑家老师版吗？", new MessageBox.ConfirmDialogListener() {
				@Override
				public void onOK(DialogInterface dialog, int which) {
					LoginAct.this.stopService(new Intent(LoginAct.this, MessageService.class));
					Intent startServiceIntent = new Intent(LoginAct.this, PhotoUploadBackgroundService.class);
					stopService(startServiceIntent);
					LoginAct.this.stopService(new Intent(LoginAct.this, PhotoUploadService.class));
					DCApplication.instance().exit(true);
					ActivityManager activityMgr= (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					Log.e("pageName", "" + getPackageName());
					activityMgr.restartPackage(getPackageName());
				}

				@Override
				public void onCancel(DialogInterface dialog, int which) {
					
				}
			});
			return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
	}
	
	/**
	 * Returns true only when both values are non-empty; the username is checked first, so at most
	 * one toast appears.
	 */
	private boolean comfir(String username, String pw) {
		boolean valid = false;
		if (TextUtils.isEmpty(username)) {
			PromptManager.showToast(mContext, "用户名不能为空！");
		} else if (TextUtils.isEmpty(pw)) {
			PromptManager.showToast(mContext, "密码不能为空！");
		} else {
			valid = true;
		}
		return valid;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			name = username.getText().toString().trim();
			final String pw = password.getText().toString().trim();
			boolean valid = comfir(name, pw);
			if (valid) {
				final HttpUtils utils = HttpCommonUtils.getInstance();
				// The device token and the Baidu push ids saved under BaiduPushMessageReceiver's
				// keys travel in the query string. The credentials go in the body, with the
				// password sent as CommonUtils.addMD5 of the trimmed text.
				final String loginURL = ConstantValue.BaseURL + "login?" + "device_token=" + CommonUtils.getdeviceToken(mContext)
						+ "&baidu_push_user_id=" + SharedPreferencesUtils.getString(mContext, BaiduPushMessageReceiver.PushUserId)
						+ "&baidu_push_channel_id=" + SharedPreferencesUtils.getString(mContext, BaiduPushMessageReceiver.PushChannelId);
				final RequestParams params = new RequestParams();
				params.addBodyParameter("username", name);
				params.addBodyParameter("password", CommonUtils.addMD5(pw));
				// Final copies let the callback save exactly the submitted values, even if the
				// fields change while the request is pending.
				final String userName = name;
				PromptManager.showProgressDialog(mContext, "登录中，请稍候……");
				new Thread() {
					@Override
					public void run() {
						utils.send(HttpRequest.HttpMethod.POST, loginURL, params, new RequestCallBack<String>() {

							@Override
							public void onLoading(long total, long current, boolean isUploading) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								PromptManager.closeProgressDialog();
								if (responseInfo.result!= null) {
								try {
									LoginInfo info = GsonUtils.parser(responseInfo.result, LoginInfo.class);
									((LSBApplication)mContext.getApplication()).setLoginInfo(info);
									// This is an exact, case-sensitive comparison with "true",
									// unlike the parseBoolean check in LeaveHomeWordActivity.
									if ("true".equals(info.status)) {
										ConstantValue.userInfo = info;
										SharedPreferencesUtils.saveString(LoginAct.this.getApplicationContext(), "token",
												info.result.token);
										SharedPreferencesUtils.saveString(LoginAct.this.getApplicationContext(), "USER_LOGIN_PHONENUM", userName);
										SharedPreferencesUtils.saveString(LoginAct.this.getApplicationContext(), "PASSWORD", pw);
										SharedPreferencesUtils.saveBoolean(LoginAct.this.getApplicationContext(), "HAS_LOGIN_SUCCEED", true);
										// DEFAULT_CLASS_ID and the token saved above are what
										// LeaveHomeWordActivity reads when posting homework.
										SharedPreferencesUtils.saveString(LoginAct.this.getApplicationContext(), "DEFAULT_CLASS_ID", info.result.default_info.default_class_id);
										SharedPreferencesUtils.saveString(LoginAct.this.getApplicationContext(), "DEFAULT_SCHOOL_ID", info.result.default_info.default_school_id);
										SharedPreferencesUtils.saveString(LoginAct.this.getApplicationContext(), "DEFAULT_CLASS_NAME", info.result.default_info.default_class_name);
										SharedPreferencesUtils.saveString(LoginAct.this.getApplicationContext(), "DEFAULT_SCHOOL_NAME", info.result.default_info.default_school_name);
										SharedPreferencesUtils.saveString(LoginAct.this.getApplicationContext(), "HEADMASTER_ID", info.result.default_info.headmaster_id);
										SharedPreferencesUtils.saveString(LoginAct.this.getApplicationContext(), "USER_NAME", info.result.user_name);
										// This activity is not finished here, so it stays on the
										// back stack beneath MainActivity.
										Intent intent = new Intent(mContext, MainActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("info", info);
										intent.putExtras(bundle);
										startActivity(intent);
                                        Intent startServiceIntent = new Intent(LoginAct.this, PhotoUploadBackgroundService.class);
                                        startService(startServiceIntent);
									} else {
										PromptManager.showToast(mContext, info.error_msg);
									}
								} catch (Exception e) {
									Log.e("loginerror", "" + e.getMessage());
									PromptManager.closeProgressDialog();
									PromptManager.showContentFailed(mContext);
									e.printStackTrace();
								    SharedPreferencesUtils.saveBoolean(LoginAct.this.getApplicationContext(), "HAS_LOGIN_SUCCEED", false);
								}
								}else {
									// A null response body shows the generic failure prompt.
									PromptManager.showContentFailed(mContext);
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// Network failure closes the progress dialog and shows the failure
								// prompt; nothing is saved.
								PromptManager.closeProgressDialog();
								PromptManager.showContentFailed(mContext);
							}
						});
					}
				}.start();
			}
			break;
		case R.id.forget:
			// The trimmed username is passed to FindPassword under the "username" extra, even when
			// it is empty.
			name = username.getText().toString().trim();
			Intent intent = new Intent(mContext, FindPassword.class);
			intent.putExtra("username", name);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
