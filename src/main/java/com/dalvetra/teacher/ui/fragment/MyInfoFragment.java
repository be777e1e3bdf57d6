/*
 * Shows the logged-in teacher's name and mobile number, read from LSBApplication's login info when
 * the fragment starts.
 */
package com.dalvetra.teacher.ui.fragment;

import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.ui.base.TPBaseFragment;

/**
 * "我的"：登录老师的姓名和手机号
 */
public class MyInfoFragment extends TPBaseFragment {

	private TextView userName;
	private TextView tellphone;

	@Override
	public int setView() {
		return R.layout.my_information;
	}

	@Override
	public void findViews() {
		super.findViews();
		userName = (TextView) findViewById(R.id.user_name);
		tellphone = (TextView) findViewById(R.id.tellphone);
	}

	@Override
	public void init() {
		super.init();
		LoginInfo loginInfo = ((LSBApplication) getActivity().getApplication()).getLoginInfo();
		// Without login info or its result both fields keep the text from the layout.
		if (loginInfo != null && loginInfo.result != null) {
			userName.setText(loginInfo.result.user_name);
			tellphone.setText(loginInfo.result.user_login_mobile);
		}
	}
}
