/*
 * Shows a fading splash screen, then after three seconds either opens LoginAct or logs in again
 * with the phone number and password saved in SharedPreferences. onCreate starts push work, the
 * fade and analytics, and onStart reads HAS_LOGIN_SUCCEED and posts the delayed decision. A
 * successful login saves the token and the default class and school data that later screens read,
 * such as DEFAULT_CLASS_ID and DEFAULT_SCHOOL_ID, and then opens MainActivity. Failed logins clear
 * HAS_LOGIN_SUCCEED and open LoginAct.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.baidu.android.pushservice.PushManager;
import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.utils.BaiduUtils;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.DensityUtil;
import com.dalvetra.teacher.utils.DeviceInfoUtil;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页面
 * 
 */
public class SplashActivity extends Activity {
    

    private Context mContext;
    private LinearLayout layout;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Push work starts on every launch, before either branch, using the key that
        // BaiduUtils.getMetaValue returns for baidu_api_key.
        PushManager.startWork(getApplicationContext(), 0, BaiduUtils.getMetaValue(this, "baidu_api_key"));
        mContext = this;
        layout=(LinearLayout) findViewById(R.id.ll_splash);
        // Fades from 30% to full opacity over 3000 ms, the same length as the delay in onStart, so
        // the fade ends as the next screen is chosen.
        AlphaAnimation aa=new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(3000);
        layout.startAnimation(aa);
        DensityUtil.px2dip(this, 88.0f);
        DensityUtil.px2sp(this, 30.0f);
        String info=DeviceInfoUtil.getDeviceInfo(this);
        Log.d("deviceInfo",info+"");
        MobclickAgent.setDebugMode(true);
        // Analytics debug mode and crash capture are switched on at every start.
        MobclickAgent.setCatchUncaughtExceptions(true);
        
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// 判断用户是否进入引导页（是否安装第一次开启APP）
        SharedPreferencesUtils.getBoolean(mContext,"HAS_ENTER_GUIDE_PAGE").booleanValue();
        // 判断用户是否登录成功（是否登录过APP）
        final boolean hasLoginSucceed=SharedPreferencesUtils.getBoolean(mContext,"HAS_LOGIN_SUCCEED");
        // 程序入口启动等待
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 3000 ms later on the main thread. hasLoginSucceed was read before the wait,
                // so a change made during the delay is not seen.
                if(hasLoginSucceed){
                	// 有，则登录（自动） 并进入主界面
                    final String userName= SharedPreferencesUtils.getString(mContext,"USER_LOGIN_PHONENUM");
                    final String password=SharedPreferencesUtils.getString(mContext,"PASSWORD");
                    final HttpUtils utils = HttpCommonUtils.getInstance();
					// device_token is sent in the URL query. The POST body carries the stored
					// username and the stored password passed through CommonUtils.addMD5.
					final String LongConnUrl = ConstantValue.BaseURL+"login?device_token="+CommonUtils.getdeviceToken(SplashActivity.this);
					final RequestParams params = new RequestParams();
					params.addBodyParameter("username", userName);
					params.addBodyParameter("password", CommonUtils.addMD5(password));
					Log.i("loginURL", ConstantValue.BaseURL+"login");
					new Thread() {
						public void run() {
							utils.send(HttpRequest.HttpMethod.POST, LongConnUrl, params, new RequestCallBack<String>() {
								
							@Override
								public void onFailure(HttpException error, String msg) {
									// A network failure clears the login flag, so the next launch
									// skips auto-login and goes straight to LoginAct.
									SharedPreferencesUtils.saveBoolean(mContext, "HAS_LOGIN_SUCCEED", false);
									Intent intent = new Intent(mContext,LoginAct.class);
									startActivity(intent);
									finish();
								}
								
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									LoginInfo result=null;
									try {
										result = GsonUtils.parser(responseInfo.result,LoginInfo.class);
									} catch (Exception e) {
										e.printStackTrace();
										Intent intent = new Intent(mContext,LoginAct.class);
										startActivity(intent);
										finish();
										// The return keeps the null check below from starting
										// LoginAct a second time, since result is still null after
										// the exception.
										return;
									}
									if(result==null){
										Intent intent = new Intent(mContext,LoginAct.class);
										startActivity(intent);
										finish();
									}else{
										((LSBApplication)mContext.getApplicationContext()).setLoginInfo(result);
											// Only the exact string "true" counts here, unlike
											// SignActivity, which uses Boolean.parseBoolean and
											// ignores letter case.
											boolean status="true".equals(result.status);
											if(status){
												// ConstantValue.userInfo and the application's login
												// info both hold this result; SignActivity.sign
												// later reads user_id from the application copy.
												ConstantValue.userInfo=result;
												// Saved under "token", which SignActivity.sign sends
												// with each request.
												SharedPreferencesUtils.saveString(getApplicationContext(),"token", result.result.token);
												// 保存用户名（登录后）
												SharedPreferencesUtils.saveString(getApplicationContext(), "USER_LOGIN_PHONENUM", userName);
												// 保存用户名
												SharedPreferencesUtils.saveString(getApplicationContext(), "USER_NAME", userName);
												// 保存密码
												SharedPreferencesUtils.saveString(getApplicationContext(), "PASSWORD", password);
												// 保存登录状态
												SharedPreferencesUtils.saveBoolean(getApplicationContext(), "HAS_LOGIN_SUCCEED", true);
												// 保存默认班级ID
												SharedPreferencesUtils.saveString(getApplicationContext(), "DEFAULT_CLASS_ID", result.result.default_info.default_class_id);
												// 保存默认学校ID
												SharedPreferencesUtils.saveString(getApplicationContext(), "DEFAULT_SCHOOL_ID", result.result.default_info.default_school_id);									
												//保存默认班级名称
												SharedPreferencesUtils.saveString(getApplicationContext(), "DEFAULT_CLASS_NAME", result.result.default_info.default_class_name);
												//保存默认学校名称
												SharedPreferencesUtils.saveString(getApplicationContext(), "DEFAULT_SCHOOL_NAME", result.result.default_info.default_school_name);
												//保存校长ID
												SharedPreferencesUtils.saveString(getApplicationContext(), "HEADMASTER_ID", result.result.default_info.headmaster_id);
												// The whole LoginInfo is passed to MainActivity as
												// the Serializable extra "info".
												Intent intent = new Intent(mContext,MainActivity.class);
												Bundle bundle=new Bundle();
												bundle.putSerializable("info", result);
												intent.putExtras(bundle);
												startActivity(intent);
												finish();												
												// 启动照片上传后台服务
												Intent PhotoIntent = new Intent(SplashActivity.this,PhotoUploadBackgroundService.class);
												// finish only schedules the close, so this activity
												// can still start the photo upload service after it.
												startService(PhotoIntent);
											}else{
												// Error code -1 or -9999 leads to ExitTool and a
												// toast of error_msg, and HAS_LOGIN_SUCCEED is left
												// as it was. Any other numeric code clears the flag
												// and opens LoginAct. A non-numeric error_num makes
												// parseInt throw, and the catch only prints the
												// stack trace.
												try {
													if(Integer.parseInt(result.error_num)==-1 || Integer.parseInt(result.error_num)==-9999){//Token无效 请重新登录
														new ExitTool().exit(SplashActivity.this);
														PromptManager.showToast(SplashActivity.this, result.error_msg);
													}else{
														SharedPreferencesUtils.saveBoolean(mContext, "HAS_LOGIN_SUCCEED", false);
														Intent intent = new Intent(mContext,LoginAct.class);
														startActivity(intent);
														finish();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}	
									}
								}
							});
						};
					}.start();
                }else{
                	// 没有，则进入登录界面
                    Intent intent=new Intent();
                    // With no saved login, LoginAct opens, and finish keeps the splash off the
                    // back stack.
                    intent.setClass(mContext, LoginAct.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 3000);
    }
}
