/*
 * Screen for changing the logged-in user's password. The confirm button runs checkBeforeCommit,
 * and only if the three fields pass does commit send the old and new passwords, each passed
 * through CommonUtils.addMD5, to the setpassword endpoint with the stored token and user id. On
 * success the user is sent to LoginAct and this screen closes. An error_num of -1 triggers
 * ExitTool; other errors show the server's message.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.BaseInfo;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.MyEdittext;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassword extends BRBaseActivity{

	private ImageButton goBack;
	private Button ok;
	private TextView title;
	private MyEdittext mPassword,newPassWord,sureNewPassWord;
	private Activity mContext;
	
	@Override
	protected int setView() {
		// Kept for the HTTP callbacks, where this refers to the anonymous callback rather than the
		// activity.
		mContext = this;
		return R.layout.modify_password;
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		goBack = (ImageButton) findViewById(R.id.goBack);
		goBack.setVisibility(View.VISIBLE);
		goBack.setOnClickListener(this);
		// The shared title-bar button add_micro_button is reused here as the confirm button.
		ok = (Button) findViewById(R.id.add_micro_button);
		ok.setText("确定");
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		
		mPassword = (MyEdittext) findViewById(R.id.mPassword);
		newPassWord = (MyEdittext) findViewById(R.id.modify_newPassword);
		sureNewPassWord = (MyEdittext) findViewById(R.id.modify_sureNewPassword);
		
	}
	
	@Override
	protected void init() {
		super.init();
		title.setText("修改密码");
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			this.finish();
			break;
		case R.id.add_micro_button:
			// commit only runs after every check passes.
			if(checkBeforeCommit())
				commit();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 提交之前的校验
	 */
	public boolean checkBeforeCommit(){
		String oldPassword = mPassword.getText().toString();
		String newPassword = newPassWord.getText().toString();
		String sureNewPassword = sureNewPassWord.getText().toString();

		// Whitespace-only input counts as empty.
		if(oldPassword==null||"".equals(oldPassword.trim())){
			PromptManager.showToast(this, "原密码不能为空");
			return false;
		}

		if(newPassword==null||"".equals(newPassword.trim())){
			PromptManager.showToast(this, "新密码不能为空");
			return false;
		}
		if(sureNewPassword==null||"".equals(sureNewPassword.trim())){
			PromptManager.showToast(this, "确认新密码不能为空");
			return false;
		}else if(!newPassword.equals(sureNewPassword)){
			PromptManager.showToast(this, "新密码和确认新密码不一致");
			return false;
		}

		return true;

	}
	
	public void commit(){
	final String oldPassword = mPassword.getText().toString();
	final String newPassword = newPassWord.getText().toString();
	final HttpUtils httpUtils = HttpCommonUtils.getInstance();
	String token = SharedPreferencesUtils.getString(getApplicationContext(),
			"token");
	LoginInfo info =((LSBApplication) getApplication()).getLoginInfo();
	// Requires a stored login. A null LoginInfo would throw here before any request is sent. Token
	// and user id go in the query string, and the passwords go in the POST body.
	final String url = ConstantValue.BaseURL + "setpassword?token="+token+"&user_id="+info.result.user_id;
	final RequestParams params = new RequestParams();
	params.addBodyParameter("old_password", CommonUtils.addMD5(oldPassword));
	params.addBodyParameter("new_password", CommonUtils.addMD5(newPassword));
	new Thread() {
		public void run() {
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
					
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The status field decides the outcome; anything other than "true" goes to the
					// error branch.
					BaseInfo base=GsonUtils.parser(responseInfo.result, BaseInfo.class);
					if ("true".equals(base.getStatus())) {
						PromptManager.showToast(mContext, "修改密码成功");
						// After a change the user must sign in again, so this screen hands off to
						// LoginAct and finishes.
						Intent intent=new Intent(ModifyPassword.this,LoginAct.class);
						startActivity(intent);
						finish();
					} else{
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// -1 calls ExitTool; the error toast below is still shown either way.
							if(json.getInt("error_num")==-1){
								new ExitTool().exit(mContext);
							}
							PromptManager.showToast(mContext, base.getError_msg());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// The failure message from xUtils is shown to the user unchanged.
					PromptManager.showToast(mContext, msg);
				}
			});
		};
	}.start();
}
	
}
