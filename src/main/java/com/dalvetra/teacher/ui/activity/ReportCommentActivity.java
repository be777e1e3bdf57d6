/*
 * Composes a short written comment from a teacher and posts it to the server for the whole school,
 * the whole class or a chosen set of students. init picks a default recipient from the login role
 * and stored preferences, and onActivityResult replaces it with the picks from two child screens:
 * a preset-text picker (request 1) and a recipient selector (request 2). These paths share
 * paramId, paramName, paramType and the two selection lists. A click on the send button runs
 * sendData, which checks the text and posts it from a new thread. The hasLock flag keeps a second
 * send from starting while one is pending.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.dalvetra.teacher.bean.NetResult;
import com.dalvetra.teacher.bean.SelectStudentEntity;
import com.dalvetra.teacher.common.MessageBox;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.LogUtil;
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
import java.util.List;

public class ReportCommentActivity extends BRBaseActivity {
	private ImageButton goback;
	private Button add_micro_button;
	private TextView title;
	private RelativeLayout selectTitle;// 选择点评标题
	private RelativeLayout classChooseDiv;// 选择班级
	private EditText ed_content;
	private TextView toname;

	/**
	 * Group selections returned by the recipient selector. They are sent back to the selector on
	 * the next open so it can show the earlier choice.
	 */
	private List<SelectStudentEntity> selectStudentList;
	/**
	 * Individual students returned by the recipient selector. When non-empty, their ids replace
	 * any group target in paramId.
	 */
	private List<ContactItemEntity> contactItemList;
	private String userRole;
	private String paramId = ""; // 班级ID,全班或个人的
	private String paramName = ""; // 名称,全班或个人的
	/**
	 * Recipient kind: 1 for the whole school, 2 for the whole class, 3 for individual students. It
	 * is set by init and by onActivityResult.
	 */
	private int paramType;

	/**
	 * Set when a send starts and cleared on every path that ends it (validation failure, HTTP
	 * failure, parse failure, or a handled response), so repeated taps post only once.
	 */
	private boolean hasLock = false;

	@Override
	protected int setView() {
		return R.layout.report_comment_activity;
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
		title.setText("点评");

		selectTitle = (RelativeLayout) findViewById(R.id.ed_select_title);
		selectTitle.setOnClickListener(this);
		classChooseDiv = (RelativeLayout) findViewById(R.id.classChooseDiv);
		classChooseDiv.setOnClickListener(this);
		toname = (TextView) findViewById(R.id.tv_select);
		ed_content = (EditText) findViewById(R.id.report_ed_content);

		// Same discard check as onKeyDown, used for the on-screen back button.
		GoBackListener listener = new GoBackListener() {

			@Override
			public void goBack() {
				// The text is trimmed, so whitespace-only input counts as empty and the screen
				// closes without asking.
				if (!("".equals(ed_content.getText().toString().trim())) ) {
					MessageBox.showConfirmDialog(ReportCommentActivity.this, "",
							"确定要放弃发送吗？", new MessageBox.ConfirmDialogListener() {
								@Override
								public void onOK(DialogInterface dialog,
										int which) {
									finish();
								}

								@Override
								public void onCancel(DialogInterface dialog,
										int which) {
								}
							});
				} else {

					finish();
				}
			}
		};
		setGoBackListener(listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so the base class never closes the screen
		// before the user answers the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!("".equals(ed_content.getText().toString().trim()))) {
				MessageBox.showConfirmDialog(ReportCommentActivity.this, "",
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
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String content;
		// Request code 1 comes from the preset-text picker and 2 from the recipient selector,
		// matching the codes used in onClick.
		switch (requestCode) {
		case 1:
			if (data != null) {
				content = data.getStringExtra("content");
				Log.e("content", "" + content);

				EditText ed_con = (EditText) findViewById(R.id.report_ed_content);
				// An empty or missing result leaves whatever the user already typed.
				if (!TextUtils.isEmpty(content)) {
					ed_con.setText(content);
				}
			}

			break;
		case 2:
			// Only result code 1 from the selector is applied; any other code keeps the previous
			// recipient.
			if (resultCode == 1) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Serializable param1 = bundle.getSerializable("common");
					Serializable param2 = bundle.getSerializable("student");
					// A missing extra keeps the earlier list, so a selection made on a previous
					// visit still counts.
					if (param1 != null)
						selectStudentList = (List<SelectStudentEntity>) param1;
					if (param2 != null)
						contactItemList = (List<ContactItemEntity>) param2;
				}

				if (selectStudentList != null && selectStudentList.size() > 0) { // 全校或者全班
					paramId = selectStudentList.get(0).getId();

					// Type 0 maps to the whole school and type 1 to the whole class. Any other
					// type still updates paramId but keeps the old name and kind.
					int type = selectStudentList.get(0).getType();

					if (type == 0) { // 全校
						paramName = "全校";
						paramType = 1;
					} else if (type == 1) { // 全班
						paramName = "全班";
						paramType = 2;
					}
					toname.setText(paramName);
				}
				// This check runs after the group branch, so individual picks win when both lists
				// are non-empty.
				if (null != contactItemList && contactItemList.size() > 0) {// 个人
					paramId = "";
					paramName = "";
					paramType = 3;
					for (int i = 0; i < contactItemList.size(); i++) {
						paramId += contactItemList.get(i).getId();
						paramName += contactItemList.get(i).getName();
						// Commas go between entries only, not after the last. For example, ids "a"
						// and "b" become "a,b", with names joined the same way.
						if (i != contactItemList.size() - 1) {
							paramId += ",";
							paramName += ",";
						}
					}
					toname.setText(paramName);
				}

			}

			break;
		}
	}

	@Override
	protected void init() {
		// This writes to toname, so the views must already have been found before it runs.
		userRole = LSBApplication.getInstance().getLoginInfo().result.user_role;
		String schoolId = SharedPreferencesUtils.getString(this,
				"DEFAULT_SCHOOL_ID");
		String classId = SharedPreferencesUtils.getString(this,
				"DEFAULT_CLASS_ID");
		// Role "Y" defaults to the whole school and everyone else to the whole class; paramId
		// holds that school's or class's id.
		if ("Y".equals(userRole)) {
			toname.setText("全校");
			paramId = schoolId;
			paramType = 1;

		} else {

			toname.setText("全班");
			paramId = classId;
			paramType = 2;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ed_select_title:
			Intent intent = new Intent(ReportCommentActivity.this,
					CommonCommentActivity.class);
			// Request code 1 routes the returned text to the first case of onActivityResult.
			startActivityForResult(intent, 1, -1);

			break;
		case R.id.classChooseDiv:

			Intent selectIntent = new Intent(ReportCommentActivity.this,
					SelectStudentActivity.class);
			Bundle bundle = new Bundle();
			// The current selections are passed to the selector under "param1" and "param2". The
			// result is read back under "common" and "student".
			bundle.putSerializable("param1", (Serializable) selectStudentList);
			bundle.putSerializable("param2", (Serializable) contactItemList);
			bundle.putString(
					"class", "ReportCommentActivity");
			selectIntent.putExtras(bundle);
			startActivityForResult(selectIntent, 2, -1);

			break;
		case R.id.add_micro_button:

			// A tap while a send is in progress is ignored.
			if (!hasLock) {
				hasLock = true;
				sendData();
			}
			break;
		}

	}

	/**
	 * The text is checked on the UI thread, and the URL is built there too. The request parameters
	 * are then filled and sent from a new thread. The callback shows the outcome and releases the
	 * lock.
	 */
	private void sendData() {
		final EditText ed_con = (EditText) findViewById(R.id.report_ed_content);
		final String content = ed_con.getText().toString().trim();

		if (null != content && !"".equals(content)) {
			// The length is checked after trimming, so 301 characters are rejected. The lock is
			// cleared so the user can shorten the text and try again.
			if (content.length() > 300) {
				PromptManager.showToast(ReportCommentActivity.this,
						"点评内容不能超过300个字");
				hasLock = false;
				return;
			}
			PromptManager.showProgressDialog(ReportCommentActivity.this,
					getResources().getString(R.string.upload_info));
			final HttpUtils utils = HttpCommonUtils.getInstance();
			final String url = CommonUtils.getUrl("postVluation?", null,
					MyHeader.getHeader(getApplicationContext()));
			LogUtil.info(PraiseActivity.class, url);
			Thread thread = new Thread() {

				@Override
				public void run() {
					RequestParams params = new RequestParams();

					// The class id is read from preferences at send time. student_id carries
					// paramId: the default school's or class's id, or the chosen students' ids.
					String userId = LSBApplication.getInstance().getLoginInfo().result.user_id;
					String classId = SharedPreferencesUtils.getString(
							ReportCommentActivity.this, "DEFAULT_CLASS_ID");
					params.addBodyParameter("user_id", userId);
					params.addBodyParameter("class_id", classId);
					params.addBodyParameter("vluation_content", content);
					params.addBodyParameter("student_id", paramId);

					utils.send(HttpRequest.HttpMethod.POST, url, params,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									super.onStart();
									PromptManager.showProgressDialog(
											ReportCommentActivity.this, "正在提交");
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									PromptManager
											.showContentFailed(ReportCommentActivity.this);

									// On failure the lock is released so the user can press send
									// again.
									hasLock = false;

									PromptManager.closeProgressDialog();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									PromptManager.closeProgressDialog();
									LogUtil.info(ReportCommentActivity.class,
											responseInfo.result);
									NetResult result;
									try {
										result = GsonUtils.parser(
												responseInfo.result,
												NetResult.class);
									} catch (Exception e) {
										// A response that cannot be parsed is shown as a failure.
										// The method returns early, so the lock is released here
										// rather than at the end.
										PromptManager
												.showContentFailed(ReportCommentActivity.this);

										hasLock = false;

										return;
									}
									if (result != null) {
										// Boolean.parseBoolean returns true only for "true",
										// ignoring case; any other status, or null, counts as a
										// failure.
										boolean status = Boolean
												.parseBoolean(result.status);
										if (status) {
											// On success the main screen opens, a broadcast goes
											// out, the shared ConstantValue.lists is cleared, and
											// this screen finishes.
											Intent intent = new Intent(
													ReportCommentActivity.this,
													MainActivity.class);
											startActivity(intent);
											Intent intnet = new Intent(
													"com.hmkcode.android.USER_ACTION");
											sendBroadcast(intnet);

											ConstantValue.lists.clear();
											finish();
										} else {
											PromptManager
													.showToast(
															ReportCommentActivity.this,
															result.error_msg);
											// The server's error code is parsed as an int; -1
											// makes ExitTool exit from this screen after the
											// message is shown.
											int errorNum = Integer
													.parseInt(result.error_num);
											if (errorNum == -1) {
												new ExitTool()
														.exit(ReportCommentActivity.this);
											}
										}
									}

									// Reached for both a null result and a handled one, so the
									// lock never stays set after a response.
									hasLock = false;

								}
							});
				}

			};
			thread.start();

		} else {
			// Empty or whitespace-only text sends nothing and releases the lock.
			PromptManager.showToast(ReportCommentActivity.this, "请输入点评内容");
			hasLock = false;
		}
	}
}
