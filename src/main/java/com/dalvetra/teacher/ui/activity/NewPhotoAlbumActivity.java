/*
 * Lets a user name, describe and create a photo album. findViews binds the two text fields and the
 * pair of buttons that choose between browse 1 and 2, init preselects the first, and onClick
 * routes clicks to openAll, openSome or commit. commit validates the fields, then posts to BaseURL
 * + "newablum" with user, class, token and browse as query parameters and the name and description
 * as body parameters. The response callback finishes the activity when status is "true" and
 * otherwise shows the server's error_msg.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.BaseInfo;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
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

public class NewPhotoAlbumActivity extends BRBaseActivity {

	private MyEdittext albumName;
	private MyEdittext albumDes;
	private Activity mContext;
	private TextView title;

	private Button add_micro_button;
	private ImageButton goback;

	private Button openAll;
	private Button openSome;

	/**
	 * Sent as the browse query parameter: 1 while openAll is selected, 2 while openSome is, and 1
	 * after init.
	 */
	private int browse;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.open_all:
			openAll();
			break;

		case R.id.open_some:
			openSome();
			break;
		case R.id.add_micro_button:
			commit();
			break;
		}

	}

	/**
	 * Toggles rather than only selects: from a null or "close" tag it marks openAll and sets
	 * browse to 1, but a second click on an already open openAll hands the check to openSome and
	 * sets browse to 2. Both buttons' tags and backgrounds change together, so exactly one is
	 * "open" after each call.
	 */
	public void openAll() {
		Log.e("openAll", "openAll");
		if (openAll.getTag() == null || "close".equals(openAll.getTag())) {
			openAll.setBackgroundResource(R.drawable.checkmark);
			openSome.setBackgroundResource(R.drawable.checked_hui);
			browse = 1;
			openAll.setTag("open");
			openSome.setTag("close");
		} else {
			openAll.setTag("close");
			openSome.setTag("open");
			openAll.setBackgroundResource(R.drawable.checked_hui);
			openSome.setBackgroundResource(R.drawable.checkmark);

			browse = 2;
		}

	}

	/**
	 * Mirror of openAll with the roles swapped: a click on a closed openSome selects it with
	 * browse 2, and a click on an open one gives the check back to openAll with browse 1.
	 */
	public void openSome() {

		if (openSome.getTag() == null || "close".equals(openSome.getTag())) {
			openSome.setBackgroundResource(R.drawable.checkmark);
			openAll.setBackgroundResource(R.drawable.checked_hui);
			openSome.setTag("open");
			openAll.setTag("close");
			browse = 2;
		} else {
			openSome.setTag("close");
			openAll.setTag("open");
			openSome.setBackgroundResource(R.drawable.checked_hui);
			openAll.setBackgroundResource(R.drawable.checkmark);

			browse = 1;
		}

	}

	@Override
	protected int setView() {
		// mContext is set only here, and every toast in validation and in the request callbacks
		// uses it.
		mContext = this;
		return R.layout.new_photo_album;
	}

	/**
	 * Checks trimmed text and stops at the first problem with one toast: empty name, name over 30,
	 * empty description, description over 40. For example a name of "  trip  " trims to 4
	 * characters and passes; it returns true only when all four checks pass.
	 */
	private boolean checkBeforeCommit() {

		boolean result = false;
		String name = albumName.getText().toString();
		String des = albumDes.getText().toString();

		if (name == null || name.trim().equals("")) {
			PromptManager.showToast(mContext, "请输入相册名称");

		} else if (name.trim().length() > 30) {

			PromptManager.showToast(mContext, "相册名称不能超过30个字");
		} else if (des == null || des.trim().equals("")) {
			PromptManager.showToast(mContext, "请输入相册描述");

		} else if (des.trim().length() > 40) {

			PromptManager.showToast(mContext, "相册描述不能超过40个字");
		} else {
			result = true;
		}
		return result;
	}

	public void commit() {

		if (checkBeforeCommit()) {
			final HttpUtils utils = HttpCommonUtils.getInstance();
			String token = SharedPreferencesUtils.getString(
					getApplicationContext(), "token");
			LSBApplication lsb = (LSBApplication) getApplication();
			LoginInfo loginInfo = lsb.getLoginInfo();
			// Stays empty unless login info, its result and default_info are all present; the
			// empty string is still sent as user_id.
			String uId = "";
			if (loginInfo != null && loginInfo.result != null
					&& loginInfo.result.default_info != null) {
				uId = loginInfo.result.user_id;
			}
			String cId = SharedPreferencesUtils.getString(this,
					"DEFAULT_CLASS_ID");
			final String selfInfo = ConstantValue.BaseURL + "newablum";
			Log.e("selfInfo", "" + selfInfo);
			final RequestParams params = new RequestParams();
			params.addQueryStringParameter("user_id", uId);
			params.addQueryStringParameter("class_id", cId);

			params.addQueryStringParameter("token", token);

			params.addBodyParameter("album_name", albumName.getText().toString());

			params.addBodyParameter("album_desc", albumDes.getText().toString());
			params.addQueryStringParameter("browse", browse + "");
			// The request is sent from a fresh thread; URL and params are final so the anonymous
			// thread can read them.
			new Thread() {
				@Override
				public void run() {

					utils.send(HttpRequest.HttpMethod.POST, selfInfo, params,
							new RequestCallBack<String>() {

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									PromptManager.showToast(mContext, msg);
								}

								@Override
								public void onSuccess(ResponseInfo<String> result) {

									BaseInfo info = GsonUtils
											.parser(result.result,
													BaseInfo.class);
									Log.e("result", result.result);

									if ("true".equals(info.getStatus())) {

										PromptManager.showToast(mContext,
												"新建相册成功");
										finish();
									} else {
										try {
											JSONObject fromJson = new JSONObject(
													result.result);
											// getInt throws JSONException when error_num is
											// missing or not a number, which skips the check
											// below.
											int errorNum = fromJson
													.getInt("error_num");

											// error_num -1 runs ExitTool.exit before showing the
											// server's error_msg. Every other refusal shows it
											// too, below.
											if (errorNum == -1) {
												ExitTool exit = new ExitTool();
												exit.exit(mContext);

												PromptManager.showToast(
														mContext,
														info.getError_msg());
												return;
											}

										} catch (JSONException e) {
											// After a parse failure the code still falls through
											// to the error_msg toast.
											e.printStackTrace();
										}
										PromptManager.showToast(mContext,
												info.getError_msg());
									}
								}

							});
				}
			}.start();
		}

	}

	@Override
	protected void findViews() {
		// Binds the views that init, initEvent and onClick use, so it must run before them.
		super.findViews();
		goback = (ImageButton) findViewById(R.id.goBack);
		goback.setVisibility(View.VISIBLE);
		goback.setOnClickListener(this);
		add_micro_button = (Button) findViewById(R.id.add_micro_button);
		add_micro_button.setVisibility(View.VISIBLE);
		add_micro_button.setText("新建");
		add_micro_button.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("新建相册");

		albumName = (MyEdittext) findViewById(R.id.albumName);
		albumDes = (MyEdittext) findViewById(R.id.albumDes);

		openAll = (Button) findViewById(R.id.open_all);
		openSome = (Button) findViewById(R.id.open_some);

	}

	@Override
	protected void init() {
		// Default state: openAll checked, browse 1, and tags set so the first click on either
		// button takes the toggle paths above.
		openAll.setBackgroundResource(R.drawable.checkmark);
		openSome.setBackgroundResource(R.drawable.checked_hui);
		browse = 1;
		openAll.setTag("open");
		openSome.setTag("close");
		albumName.setMAX_LENGTH(40);
		albumDes.setMAX_LENGTH(500);
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		openAll.setOnClickListener(this);
		openSome.setOnClickListener(this);
	}

}
