/*
 * Lets a teacher write a homework title and body, checks them, and posts them to the "postContent"
 * endpoint. The class id, user id and token go in the URL query, and the content and title go in
 * the POST body. On success it opens MainActivity, sends a broadcast and closes this screen. The
 * hasLock flag blocks repeated sends and is cleared on every path that ends a request. Both the
 * on-screen back arrow and the hardware back key ask for confirmation before discarding typed
 * text.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.NetResult;
import com.dalvetra.teacher.common.MessageBox;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.MyHeader;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.drametro.libs.i.GoBackListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveHomeWordActivity extends BRBaseActivity {

    private ImageButton goback;
	private EditText edTitle, edContent;
	private Button add_micro_button;
	private TextView title;

	/**
	 * Built once in findViews from the current date. It is shown only as the hint, so an untouched
	 * title field reads as empty, and sendData then sends this value instead.
	 */
	private String defaultTitle;
	// 防止重复点击发送
	private boolean hasLock = false;

	@Override
	protected int setView() {
		return R.layout.leave_homeword_activity;
	}

	@Override
    protected void findViews() {
        super.findViews();
		goback = (ImageButton) findViewById(R.id.goBack);
		goback.setVisibility(View.VISIBLE);
		add_micro_button = (Button) findViewById(R.id.add_micro_button);
		add_micro_button.setVisibility(View.VISIBLE);
		add_micro_button.setOnClickListener(this);
		add_micro_button.setText("发送");

		title = (TextView) findViewById(R.id.title);
		title.setText("留作业");

		edTitle = (EditText) findViewById(R.id.ed_title);
		edContent = (EditText) findViewById(R.id.leave_ed_content);

		defaultTitle = CommonUtils.getChineseDate() + "的作业";
		edTitle.setHint(defaultTitle);

	    // Finishes at once when both fields are blank after trimming; otherwise asks for
	    // confirmation, and cancelling keeps the screen open.
	    GoBackListener listener = new GoBackListener(){
			@Override
			public void goBack() {
				if("".equals(edTitle.getText().toString().trim()) && "".equals(edContent.getText().toString().trim())){
					finish();
				}else{
					MessageBox.showConfirmDialog(LeaveHomeWordActivity.this, "", "确定要放弃发送吗？", new MessageBox.ConfirmDialogListener() {
						@Override
						public void onOK(DialogInterface dialog, int which) {
							finish();
						}
						
						@Override
						public void onCancel(DialogInterface dialog, int which) {
							
						}
					});
				}
			}
	    };
	    setGoBackListener(listener);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Uses the same discard rule as the back-arrow listener; returning true consumes the key
		// so the base class does not also close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if("".equals(edTitle.getText().toString().trim()) && "".equals(edContent.getText().toString().trim())){
				finish();
			}else{
				MessageBox.showConfirmDialog(LeaveHomeWordActivity.this, "", "确定要放弃发送吗？", new MessageBox.ConfirmDialogListener() {
					@Override
					public void onOK(DialogInterface dialog, int which) {
						finish();
					}
					
					@Override
					public void onCancel(DialogInterface dialog, int which) {
						
					}
				});
			}
			return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
	}

	@Override
	protected void init() {
		super.init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_micro_button:
			// The flag is set before sendData, so a second tap while a request is pending is
			// ignored. sendData clears it on each validation failure and in each callback, and the
			// catch below clears it when sendData throws before sending, for example when login
			// info is missing.
			if(!hasLock){
				hasLock = true;
				try {
					sendData();
				} catch (Exception e) {
					e.printStackTrace();
					MobclickAgent.reportError(getApplicationContext(), e.getLocalizedMessage());
					PromptManager.closeProgressDialog();
					hasLock = false;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order (title over 30 chars, empty content, content over 140 chars), and the
	 * first failure shows a toast and releases the lock. A blank title becomes defaultTitle and is
	 * still length-checked, and a 141-character body is rejected.
	 */
	private void sendData() {

		String title = edTitle.getText().toString().trim();
		final String content = edContent.getText().toString().trim();
		if(title == null || "".equals(title)) {
			title = defaultTitle;
		} 
		if(title != null && title.length() > 30) {
			PromptManager.showToast(LeaveHomeWordActivity.this, "作业名称不能超过30个字");
			hasLock = false;
		} else if(content == null || "".equals(content)) {
			PromptManager.showToast(LeaveHomeWordActivity.this, "作业正文不能为空");
			hasLock = false;
		} else if(content.length() > 140) {
			PromptManager.showToast(LeaveHomeWordActivity.this, "作业正文不能超过140个字");
			hasLock = false;
		} else {
			PromptManager.showProgressDialog(LeaveHomeWordActivity.this, getResources().getString(R.string.upload_info));
			
			final String fTitle = title;
			String userId = LSBApplication.getInstance().getLoginInfo().result.user_id;
			// Class id and token are read from the preferences that LoginAct writes after a
			// successful login.
			String classId = SharedPreferencesUtils.getString(LeaveHomeWordActivity.this, "DEFAULT_CLASS_ID");
			String token = SharedPreferencesUtils.getString(LeaveHomeWordActivity.this, "token");
			Map<String, String> params = new HashMap<String, String>();
			params.put("class_id", classId);
			params.put("user_id", userId);
			params.put("token", token);
			final HttpUtils utils = HttpCommonUtils.getInstance();
			final String url = CommonUtils.getUrl("postContent?", params, MyHeader.getHeader(LeaveHomeWordActivity.this));
			new Thread() {
				@Override
				public void run() {
					final RequestParams params = new RequestParams();
					params.addBodyParameter("content", content);
					params.addBodyParameter("title", fTitle);
					utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(HttpException error, String msg) {

								// A network failure shows an error, re-enables sending and closes
								// the progress dialog.
								PromptManager.showContentFailed(LeaveHomeWordActivity.this);
								hasLock = false;
							PromptManager.closeProgressDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							PromptManager.closeProgressDialog();
							Log.e("LeaveHomeWordActivity", "" + responseInfo.result);
							NetResult result = null;
							try {
								result = GsonUtils.parser(responseInfo.result, NetResult.class);
							}catch (Exception e) {
								e.printStackTrace();
								PromptManager.showContentFailed(LeaveHomeWordActivity.this);
							}
							// result stays null when parsing threw; then only the lock is released
							// at the end.
							if (result!= null) {
								// parseBoolean counts only "true", in any case, as success; any
								// other or missing status goes to the error branch.
								boolean b = Boolean.parseBoolean(result.status);
								if (b) {
									Intent intent = new Intent(LeaveHomeWordActivity.this, MainActivity.class);
									startActivity(intent);
									Intent intnet = new Intent("com.hmkcode.android.USER_ACTION");
									sendBroadcast(intnet);
									// Finishing after starting MainActivity keeps back navigation
									// from returning to this sent form.
									finish();


								} else {
								try {
									JSONObject jsonObject = new JSONObject(responseInfo.result);
									// error_num is read from the raw JSON. Only -1 shows error_msg
									// and exits through ExitTool, other values show nothing, and a
									// missing key throws JSONException, which is only logged.
									int num = jsonObject.getInt("error_num");
									if (num == -1) {
										PromptManager.showToast(LeaveHomeWordActivity.this, result.error_msg);
										ExitTool exitTool = new ExitTool();
										exitTool.exit(LeaveHomeWordActivity.this);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							}
							// Runs after both the success and server-error branches, so the send
							// button works again.
							hasLock = false;// 请求完成后重新开放发送按钮

						}
					});
				}
			}.start();
		}
	}

}
