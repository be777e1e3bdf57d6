/*
 * Lets the user edit an outline taken from a knowledge item passed in the intent, then send it to
 * a chosen audience with a know_send POST. init reads the item, prefills the text and picks a
 * default audience from the user role, and it relies on the views found in findViews.
 * onActivityResult replaces that audience with what SelectStudentActivity returns. sendData passes
 * paramType and paramId, with the ids, to CommonUtils.getUrl and posts the text as the message
 * body. The title-bar back button and the Back key both ask before discarding text, and hasLocked
 * is shared by the click handler and the request callbacks.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.ContactItemEntity;
import com.dalvetra.teacher.bean.KnowledgeInfo;
import com.dalvetra.teacher.bean.NetResult;
import com.dalvetra.teacher.bean.SelectStudentEntity;
import com.dalvetra.teacher.common.MessageBox;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.CommonUtils;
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

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SummaryContentActivity extends BRBaseActivity {

	private String classId;
	private String schoolId;
	private ImageButton goBack;
	private RelativeLayout chooseClassDiv;
	private Button add_micro_button;
	private String messageId;
	private TextView title;
	private EditText content;
	private List<SelectStudentEntity> selectStudentList;
	private List<ContactItemEntity> contactItemList;

	/**
	 * Audience code sent as range: 1 for the whole school, 2 for the whole class, and 3 for a list
	 * of individual students from the picker.
	 */
	private int paramType;
	/**
	 * Sent as student_id. It is empty for the role defaults and for an individual pick is rebuilt
	 * as comma-joined ids; after a common pick it holds that entry's id.
	 */
	private String paramId = "";
	private String paramName = "";
	private TextView toname;
	private String userRole;
	/**
	 * Knowledge item from the "knowinfo" extra. Its id becomes message_id and its outline is the
	 * starting text.
	 */
	private KnowledgeInfo.KnowledgeResult.Knowledge_Info info;
	// Blocks repeated sends while a request is in progress
	private boolean hasLocked = false;
	@Override
	protected int setView() {
		return R.layout.summary_content_activity;
	}

	@Override
	protected void findViews() {
		super.findViews();
		goBack = (ImageButton) findViewById(R.id.goBack);
		goBack.setVisibility(View.VISIBLE);
		goBack.setOnClickListener(this);
		add_micro_button = (Button) findViewById(R.id.add_micro_button);
		add_micro_button.setVisibility(View.VISIBLE);
		add_micro_button.setOnClickListener(this);
		add_micro_button.setText("发送");
		title = (TextView) findViewById(R.id.title);
		title.setText("概要内容");
		toname = (TextView) findViewById(R.id.sum_tv_select);
		chooseClassDiv = (RelativeLayout) findViewById(R.id.chooseClassDiv);
		chooseClassDiv.setOnClickListener(this);
	 	content = (EditText) findViewById(R.id.sum_content);
	 	
	}

	@Override
	protected void init() {
		super.init();
		// The extras must exist and hold "knowinfo"; otherwise this line or the next throws.
		info = (KnowledgeInfo.KnowledgeResult.Knowledge_Info) getIntent().getExtras().getSerializable("knowinfo");
		
		messageId = info.getId();
		content.setText(info.getOutline());
		userRole = LSBApplication.getInstance().getLoginInfo().result.user_role;
		schoolId = SharedPreferencesUtils.getString(this, "DEFAULT_SCHOOL_ID");
		classId = SharedPreferencesUtils.getString(this, "DEFAULT_CLASS_ID");
        // Role "Y" defaults to range 1 with the school label. Any other role, including null,
        // defaults to range 2 with the class label.
        if ("Y".equals(userRole)) {
        	toname.setText("全校");
        	paramId = "";
        	paramType = 1;
		}else {
			toname.setText("全班");
			paramId = "";
        	paramType = 2;
		}
        
        
        // Registered through setGoBackListener and uses the same check as onKeyDown. With
        // non-blank text a confirm dialog decides, and cancelling keeps the screen open; with
        // blank text the activity finishes at once.
        GoBackListener listener = new GoBackListener() {
			@Override
			public void goBack() {
				String contentText = content.getText().toString().trim();
				if (!"".equals(contentText)){
					MessageBox.showConfirmDialog(SummaryContentActivity.this, "",
							"确定要放弃发送吗？", new MessageBox.ConfirmDialogListener() {

								@Override
								public void onOK(DialogInterface dialog, int which) {
									finish();
								}

								@Override
								public void onCancel(DialogInterface dialog,
										int which) {

								}
							});
				}else{
					finish();
				}
				
			}
		};
		setGoBackListener(listener);
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is always consumed by returning true, so the default handling never runs for it.
		// The activity finishes only through the branches below.
		case KeyEvent.KEYCODE_BACK:
			String contentText = content.getText().toString().trim();
			if (!"".equals(contentText)){
				MessageBox.showConfirmDialog(SummaryContentActivity.this, "",
						"确定要放弃发送吗？", new MessageBox.ConfirmDialogListener() {

							@Override
							public void onOK(DialogInterface dialog, int which) {
								finish();
							}

							@Override
							public void onCancel(DialogInterface dialog,
									int which) {

							}
						});
			}else{
				finish();
			}
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;

		switch (v.getId()) {
		case R.id.chooseClassDiv:
			// Hands the current selections to the picker as param1 and param2, which are null
			// before the first pick, and names the caller under "class".
			intent = new Intent(SummaryContentActivity.this,
					SelectStudentActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("param1", (Serializable) selectStudentList);
			bundle.putSerializable("param2", (Serializable) contactItemList);
			bundle.putString("class", "SummaryContentActivity");
			intent.putExtras(bundle);
			// Request code 1 is the one onActivityResult handles.
			startActivityForResult(intent, 1, -1);
			break;
		case R.id.add_micro_button:
			if (!hasLocked) {
				sendData();
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 1 with request code 1 is acted on. Any other result leaves the audience
		// unchanged.
		if (resultCode == 1) {
			switch (requestCode) {
			case 1:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Serializable commonData = bundle.getSerializable("common");
					Serializable studentData = bundle.getSerializable("student");
					// Each list is replaced only when the result carries it, so a missing key
					// keeps the previous selection.
					if (commonData != null) {
						selectStudentList = (List<SelectStudentEntity>) commonData;
					}
					if (studentData != null) {
						contactItemList = (List<ContactItemEntity>) studentData;
					}
				}
				// Uses only the first common entry: type 0 gives range 1 and type 1 gives range 2.
				// Any other type still takes the new id but keeps the old range and label.
				if (selectStudentList != null) {
					if (selectStudentList.size()>0) {
						paramId = selectStudentList.get(0).getId();
						int typeId = selectStudentList.get(0).getType();
						if (typeId == 0) {
							paramName = "全校";
							paramType = 1;
						}else if(typeId == 1) {
							paramName = "全班";
							paramType = 2;
						}
						toname.setText(paramName);
					}	
				}
				// This runs after the common list, so when both lists are non-empty the individual
				// students win and range becomes 3.
				if (contactItemList != null) {
					if (contactItemList.size()>0) {
						paramId = "";
						paramName = "";
						paramType = 3;
						// Joins ids and names with commas and no trailing comma; for example, ids
						// a, b and c give "a,b,c".
						for (int i = 0; i < contactItemList.size(); i++) {
							paramId += contactItemList.get(i).getId();
							paramName += contactItemList.get(i).getName();
							if (i != contactItemList.size()-1) {
								paramId += ",";
								paramName += ",";
							}
						}
						toname.setText(paramName);
					}	
				}
				
			}
		}

	}


	private void sendData() {
		// The lock is taken before validation and released on each early exit and in both
		// callbacks.
		hasLocked = true;
		final String contentText = content.getText().toString().trim();
		if (contentText == null || "".equals(contentText)) {
			PromptManager.showToast(this, "不能发送空白消息");
			hasLocked = false;
		}else {
			// Length counts the UTF-16 chars of the trimmed text, so 180 is accepted and 181 is
			// refused.
			if (contentText.length() > 180) {
				PromptManager.showToast(this, "概要内容不能超过180个字");
				hasLocked = false;
			}else {
				// The progress dialog is closed in both the failure and success callbacks.
				PromptManager.showProgressDialog(SummaryContentActivity.this, getResources().getString(R.string.upload_info));
				String userId = LSBApplication.getInstance().getLoginInfo().result.user_id;
				Map<String, String> map = new HashMap<String, String>();
				map.put("class_id", classId);
				map.put("user_id",userId);
				map.put("school_id", schoolId);
				// range and student_id carry the audience chosen in init or onActivityResult, and
				// message_id ties the send to the knowledge item.
				map.put("range",String.valueOf(paramType));
				map.put("student_id", paramId);
				map.put("message_id", messageId);
				final HttpUtils utils = HttpCommonUtils.getInstance();
				final String url = CommonUtils.getUrl("know_send?", map, MyHeader.getHeader(getApplicationContext()));
				
				new Thread(){
					public void run() {
						RequestParams params = new RequestParams(); 
						// The outline itself goes in the POST body, not in the URL built above.
						params.addBodyParameter("message", contentText);
						utils.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								PromptManager.closeProgressDialog();
								PromptManager.showContentFailed(SummaryContentActivity.this);
								hasLocked = false;
							}
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								PromptManager.closeProgressDialog();
								NetResult netResult = GsonUtils.parser(arg0.result, NetResult.class);
								
								if (netResult != null){
									// status is a string read with Boolean.parseBoolean, so only
									// "true", in any letter case, counts as success. A null parse
									// result releases the lock with no message.
									boolean status = Boolean.parseBoolean(netResult.status);
									if (status) {
										// On success MainActivity is started, the USER_ACTION
										// broadcast is sent, and this screen finishes.
										Intent intent = new Intent(SummaryContentActivity.this, MainActivity.class);
										startActivity(intent);
										Intent intnet = new  Intent("com.hmkcode.android.USER_ACTION");
										SummaryContentActivity.this.sendBroadcast(intnet);
										finish();
									}else{
										// On a false status the server's error_msg is shown and
										// the screen stays open for another try.
										PromptManager.showToast(SummaryContentActivity.this, netResult.error_msg);
									}
								}
								hasLocked = false;
							}
						});
					}
				}.start();
			}
		}
		
		
	}
}
