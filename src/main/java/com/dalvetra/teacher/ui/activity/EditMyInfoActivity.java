/*
 * Shows the signed-in user's profile and opens ModifyPassword when the password row is tapped.
 * loadData reads the token from shared preferences and the user id from the application's
 * LoginInfo, requests selfinfo and fills the text views from the reply. The avatar is then
 * downloaded on a separate thread into the bitmap field, and a handler message puts it on the
 * round image view. A reply that is not a success but carries error_num -1 shows the server
 * message and calls ExitTool.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.bean.SelfInfo;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.CircularImage;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class EditMyInfoActivity extends BRBaseActivity {
	private TextView title;
	private ImageButton goback;
	private Activity mContext;
	private RelativeLayout passwordLayout;
	private TextView userName;// 姓名
	private TextView birthPlace;
	private TextView sex;
	private TextView birthday;
	private CircularImage headerIcon;
	private TextView phoneNum;// 电话号码
	private Bitmap bitmap;
	private TextView showusercount;
	@Override
	protected int setView() {
		// mContext is set here, so it is ready for the click handler and the HTTP callbacks that
		// use it as their Context.
		mContext = this;
		return R.layout.edit_my_info;
	}

	@Override
	protected void findViews() {
		super.findViews();
		goback = (ImageButton) findViewById(R.id.goBack);
		goback.setVisibility(View.VISIBLE);
		goback.setOnClickListener(this);
		add_micro_button = (Button) findViewById(R.id.add_micro_button);
		title = (TextView)findViewById(R.id.title);
		title.setText("我的资料");
		userName = (TextView)findViewById(R.id.userName);
		sex = (TextView)findViewById(R.id.sex);
		
		birthday = (TextView)findViewById(R.id.birthday);
		birthPlace = (TextView)findViewById(R.id.birthPlace);
		phoneNum = (TextView)findViewById(R.id.phoneNum);
		headerIcon = (CircularImage)findViewById(R.id.head_icon);
		passwordLayout = (RelativeLayout)findViewById(R.id.modify_password_layout);
		passwordLayout.setOnClickListener(this);
		showusercount = (TextView)findViewById(R.id.showusercount);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_password_layout:
			Intent intent = new Intent(mContext,ModifyPassword.class);
			startActivity(intent, -1);
			break;
		case R.id.goBack:
			EditMyInfoActivity.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		final HttpUtils utils = HttpCommonUtils.getInstance();
		String token = SharedPreferencesUtils.getString(getApplicationContext(), "token");
		LoginInfo info = ((LSBApplication)getApplication()).getLoginInfo();
		// The URL is assembled by string concatenation. student_id comes from info.result.user_id,
		// so the application must already hold a login result when this runs.
		final String selfInfo = ConstantValue.BaseURL+"selfinfo?token="+token+"&student_id="+info.result.user_id;
		new Thread(){
			public void run() {
				utils.send(HttpRequest.HttpMethod.GET, selfInfo, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final SelfInfo selfInfo = GsonUtils.parser(responseInfo.result, SelfInfo.class);
						// Only the exact string true counts as success. Anything else goes to the
						// error_num check below.
						if ("true".equals(selfInfo.getStatus())) {
							userName.setText(selfInfo.getResult().getStudent_name());
							sex.setText(selfInfo.getResult().getStudent_sex());
							birthday.setText(selfInfo.getResult().getBirthday());
							birthPlace.setText(selfInfo.getResult().getBirthplace());
							SelfInfo.SelfInfoResult.StudentTel[] studentTel = selfInfo.getResult().getStudent_tel();
							// Only the first phone entry is shown, in both the account line and
							// the phone field. With no entries, both keep their layout text.
							if(studentTel!=null&&studentTel.length>0){
								showusercount.setText(selfInfo.getResult().getStudent_tel()[0].getTel());
								phoneNum.setText(selfInfo.getResult().getStudent_tel()[0].getTel());
							}
							// The avatar is fetched on its own thread because openStream blocks.
							// The decoded image waits in the bitmap field until the handler reads
							// it.
							new Thread() {
								@Override
								public void run() {
									String headerUrl = selfInfo.getResult().getStudent_header();
									try {
										URL url1 = new URL(headerUrl);
										try {
											InputStream is = url1.openStream();
											bitmap = BitmapFactory
													.decodeStream(is);
											// 291 is the code handleMessage matches, so the image
											// view is updated on the handler's thread rather than
											// on this download thread.
											handler.sendEmptyMessage(291);
											is.close();

										} catch (IOException e) {
											e.printStackTrace();
										}
									} catch (MalformedURLException e) {
										e.printStackTrace();
									}
								}
							}.start();
						} else {
							try {
								JSONObject json = new JSONObject(responseInfo.result);
								// getInt throws JSONException when error_num is absent or not a
								// number, and that case is only logged. Error values other than -1
								// show nothing.
								int errorNum = json.getInt("error_num");
								if (errorNum == -1) {
									PromptManager.showToast(mContext,selfInfo.getError_msg());
									new ExitTool().exit(mContext);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failure text from the HTTP library is shown directly as a toast.
						PromptManager.showToast(mContext,msg);
					}
				});
			}
		}.start();
	}
	/**
	 * Created with the no-argument constructor while the activity is built, so handleMessage runs
	 * on the looper of the thread that builds the activity, the main thread that may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				headerIcon.setImageBitmap(bitmap);
			}
		}
	};
	private Button add_micro_button;
}
