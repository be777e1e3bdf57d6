/*
 * Resets a forgotten password in two steps: first a GET to "getcode" requests a verification code
 * for the phone number, then a POST to "forgetPassword" sends the username, the code and an MD5
 * hash of the new password. After the code request succeeds, a background timer thread counts down
 * from 60. It posts each remaining second to a main-thread Handler, which shows it on the code
 * button. The fields count and threadFlag are shared by that thread, the click handler and the
 * request callbacks. A count of 60 means no countdown is running, and a new code request is sent
 * only then.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.NetResult;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.MyEdittext;
import com.dalvetra.teacher.utils.PromptManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class FindPassword extends Activity implements View.OnClickListener{
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.forget_phone_num)
	private MyEdittext ed_phone;
	@ViewInject(R.id.forget_yanzhengma)
	private MyEdittext ed_getconfir;
	@ViewInject(R.id.forget_newpassword)
	private MyEdittext ed_newpw;
	@ViewInject(R.id.forget_surepassword)
	private MyEdittext ed_sure_pw;
	@ViewInject(R.id.forget_but_getYanzhengma)
	private Button bt_getcode; // 获取验证码
	@ViewInject(R.id.forget_top_ensure)
	private TextView tv_modify;
	/**
	 * Keeps the timer loop running; it is cleared when the countdown reaches zero or when the
	 * server rejects a code request.
	 */
	private boolean threadFlag = true; // 验证码  计时器标志位
	/**
	 * Seconds left in the countdown, decremented by the timer thread; the value 60 doubles as the
	 * idle marker checked in onClick.
	 */
	private int count = 60; // 验证码  计时器  倒数数字
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword);
		// Injection must happen before initView, which dereferences the injected views to attach
		// listeners.
		ViewUtils.inject(this);
		initView();
	}
	/**
	 * Created during construction on the main thread, so messages posted from the timer thread
	 * update the button on the UI thread: what 0 carries the remaining seconds in obj, and what 1
	 * restores the label.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				bt_getcode.setText(msg.obj + "");
				break;
			case 1:
				bt_getcode.setText("获取");	
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * count is decremented before each one-second sleep, so starting from 60 the button shows 59
	 * after about one second. After 60 iterations count hits 0, the loop ends and the label is
	 * restored.
	 */
	private void initTimer(){
		threadFlag = true;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (threadFlag) {
					try {
						count--;
						Thread.sleep(1000);
						if (count == 0) {
							threadFlag = false;
							// Resetting to 60 before the final message lets the next click pass
							// the count == 60 check.
							count = 60;
							Message msg = Message.obtain(handler, 1);
							msg.sendToTarget();
						} else {
							Message msg = Message.obtain(handler, 0, count);
							msg.sendToTarget();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});

		thread.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.forget_top_ensure: // 确认 修改密码
			sendData();
			break;
		case R.id.forget_but_getYanzhengma: // 获取验证码
			// Requests a code only when no countdown is running and no earlier request is still
			// waiting for a reply.
			if(count == 60 && bt_getcode.isEnabled()){
				String phone_num = ed_phone.getText().toString().trim();
				if(TextUtils.isEmpty(phone_num)){
					PromptManager.showToast(FindPassword.this, "请输入手机号！");
					return;
				}
				bt_getcode.setEnabled(false); // 等待服务器回复时不再重复请求
				getConfirCode(phone_num);
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * Prefills the phone field with the "username" extra from the starting intent.
	 */
	private void initView() {
		back.setOnClickListener(this);
		tv_modify.setOnClickListener(this);
		bt_getcode.setOnClickListener(this);
		ed_phone.setText(getIntent().getStringExtra("username"));
	}

	//获取验证码
	private void getConfirCode(final String phone_num){
		final HttpUtils httpUtils = HttpCommonUtils.getInstance();
		// An expiry of 0 keeps the GET response from being cached, so every request reaches the
		// server.
		httpUtils.configCurrentHttpCacheExpiry(0);
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("username", phone_num);
		Thread t = new Thread(){
			@Override
			public void run() {
				httpUtils.send(HttpRequest.HttpMethod.GET, ConstantValue.BaseURL+"getcode?",
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								Log.e("abc",responseInfo.result+"----------------result");
								PromptManager.closeProgressDialog();
								bt_getcode.setEnabled(true);
								// If result is null, the callback does nothing more, so the button
								// stays enabled and no timer starts.
								if(responseInfo.result!=null){
									NetResult result = GsonUtils.parser(responseInfo.result, NetResult.class);
									// Boolean.parseBoolean is true only for the string "true" in
									// any case; any other status, or null, counts as rejection.
									if(Boolean.parseBoolean(result.status)){
										initTimer(); //设置计时器
									}else {
										// Stops any running countdown and restores the idle value.
										// The toast is chosen by length: a number shorter than 11
										// characters is called invalid, otherwise unregistered.
										threadFlag = false;
										count = 60;
										if (phone_num.length() < 11) {
											PromptManager.showToast(getApplicationContext(),"请输入正确的手机号！");
										} else {
											PromptManager.showToast(FindPassword.this,"您的手机未注册！");
										}
									}
								}	
							}

							/**
							 * 失败方法实现
							 */
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								PromptManager.closeProgressDialog();
								// Re-enables the button that onClick disabled, so the user can
								// retry after a network failure.
								bt_getcode.setEnabled(true);
								PromptManager.showContentFailed(FindPassword.this);
							}

							/**
							 * 开始连接方法实现
							 */
							@Override
							public void onStart() {
								super.onStart();
							}

						});
			}
		};
		t.start();
	}
	//上传修改密码的信息
	private void sendData() {
		final String phone_num = ed_phone.getText().toString().trim();
		String confirCode = ed_getconfir.getText().toString().trim();
		String new_pw = ed_newpw.getText().toString().trim();
		String sure_pw = ed_sure_pw.getText().toString().trim();
		
		Map<String,String> confir = new HashMap<String,String>();
		confir.put("手机号码", phone_num);
		confir.put("验证码", confirCode);
		confir.put("新密码", new_pw);
		confir.put("确认新密码", sure_pw);
		if(TextUtils.isEmpty(confirCode)){
			PromptManager.showToast(FindPassword.this, "请输入验证码！");
			return;
		}
		if(!CommonUtils.comfirm(getApplicationContext(), confir)){
			return;
		}
		if(!new_pw.equals(sure_pw)){
			PromptManager.showToast(FindPassword.this, "两次输入的密码不一致！");
			return;
		}
		final HttpUtils httpUtils = HttpCommonUtils.getInstance();
		final RequestParams params =new RequestParams();
		params.addBodyParameter("username", phone_num);
		params.addBodyParameter("captcha", confirCode);
		// Only the hashed new password is sent; the confirmation is compared locally and never
		// sent.
		params.addBodyParameter("new_password", CommonUtils.addMD5(new_pw));
		Thread t = new Thread(){
			public void run() {
				httpUtils.send(HttpRequest.HttpMethod.POST, ConstantValue.BaseURL+"forgetPassword?",
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								if(responseInfo.result!=null){
									NetResult result = GsonUtils.parser(responseInfo.result, NetResult.class);
									// On success the screen closes. Any other status shows the
									// wrong-code message whatever error_msg contains; error_msg is
									// only logged.
									if(Boolean.parseBoolean(result.status)){
										PromptManager.showToast(FindPassword.this, "修改成功");
										finish();
									}else {
										//返回错误信息  校验码有误
										Log.e("abc", "onSuccess-------------" + result.error_msg);
										PromptManager.showToast(FindPassword.this, "输入的验证码有误，请重新输入！");
									}
								}
							}

							/**
							 * 失败方法实现
							 */
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								PromptManager.showContentFailed(FindPassword.this);
							}

							/**
							 * 开始连接方法实现
							 */
							@Override
							public void onStart() {
								super.onStart();
							}
						});
			}
		};
		t.start();
	}
}
