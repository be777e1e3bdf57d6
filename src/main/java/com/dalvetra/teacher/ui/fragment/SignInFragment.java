/*
 * Shows one class's attendance for a single day, starting from today; the arrows move the date one
 * day back or forward and reload. The date lives in calendar, is shown in signDate as yyyy-MM-dd,
 * and the same string goes to sign_list as the date parameter together with the stored
 * DEFAULT_CLASS_ID. A successful reply replaces the list adapter with a CustomCheckBoxAdapter
 * built for that date.
 */
package com.dalvetra.teacher.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.CustomCheckBoxAdapter;
import com.dalvetra.teacher.bean.ClassListSignResult;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.LogUtil;
import com.dalvetra.teacher.utils.MyHeader;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 班级某一天的考勤：每个学生一行，勾选签到、离园；左右箭头换到前一天、后一天
 */
public class SignInFragment extends Fragment {

	@ViewInject(R.id.sign_date)
	private TextView signDate;
	@ViewInject(R.id.signin_list)
	private ListView signinList;

	/**
	 * Created in onCreateView, so each new view starts again from today.
	 */
	private Calendar calendar;
	private SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		calendar = Calendar.getInstance();
		View view = inflater.inflate(R.layout.signin_fragment, container, false);
		// Must run before the lines below, since signDate and signinList stay null until ViewUtils
		// fills them and binds the OnClick methods.
		ViewUtils.inject(this, view);
		// Added before any adapter is set, and stays above every list loaded later.
		signinList.addHeaderView(inflater.inflate(
				R.layout.signin_list_item_header_view, signinList, false));
		signDate.setText(formats.format(calendar.getTime()));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads the date on display, which is today on first show.
		loadDatas(signDate.getText().toString());
	}

	@OnClick(R.id.sign_left_arrow)
	public void lastDayClick(View v) {
		changeDay(-1);
	}

	@OnClick(R.id.sign_right_arrow)
	public void nextDayClick(View v) {
		changeDay(1);
	}

	private void changeDay(int days) {
		// Calendar carries over month and year, so adding -1 on the first of a month gives the
		// last day of the previous month.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		String date = formats.format(calendar.getTime());
		signDate.setText(date);
		loadDatas(date);
	}

	/**
	 * 加载班级某一天的签到列表
	 */
	private void loadDatas(final String date) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("class_id",
				SharedPreferencesUtils.getString(getActivity(), "DEFAULT_CLASS_ID"));
		params.put("date", date);
		final String url = CommonUtils.getUrl("sign_list?", params,
				MyHeader.getHeader(getActivity()));
		final HttpUtils httpUtils = HttpCommonUtils.getInstance();
		// Expiry 0 turns off response caching on the shared HttpUtils instance, so each day's list
		// is fetched from the server.
		httpUtils.configCurrentHttpCacheExpiry(0);
		LogUtil.info(SignInFragment.class, url);
		new Thread() {
			public void run() {
				httpUtils.send(HttpRequest.HttpMethod.GET, url,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								PromptManager.showContentFailed(getActivity());
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (responseInfo.result == null) {
									return;
								}
								ClassListSignResult result = GsonUtils.parser(
										responseInfo.result, ClassListSignResult.class);
								// status is a string; only a case-insensitive "true" counts as
								// success, anything else shows error_msg.
								if (Boolean.parseBoolean(result.status)) {
									// A new adapter is built for each reply with the requested
									// date, so a reply for another day replaces the whole list.
									signinList.setAdapter(new CustomCheckBoxAdapter(
											getActivity(), result.result, date));
								} else {
									PromptManager.showToast(getActivity(), result.error_msg);
								}
							}
						});
			}
		}.start();
	}
}
