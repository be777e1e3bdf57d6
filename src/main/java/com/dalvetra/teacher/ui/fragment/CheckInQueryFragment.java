/*
 * Shows a class's monthly check-in records for a chosen month. The view starts on the current
 * month, and onActivityCreated loads that month at once. Tapping the date label opens a year-month
 * picker, and its confirm callback stores the new Calendar, reformats it and reloads. loadDatas
 * builds the sign_month GET request from the stored default class id and the month text, then
 * sends it on a new thread. If the response parses and its status is true, the list adapter is
 * replaced with one built from the result array and the current month text.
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
import com.dalvetra.teacher.adapter.CheckInQueryAdapter;
import com.dalvetra.teacher.bean.SignInQueryResult;
import com.dalvetra.teacher.ui.widget.DateTimePicker;
import com.dalvetra.teacher.ui.widget.DateYMPicker;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 考勤签到查询fragment
 * 
 */
public class CheckInQueryFragment extends Fragment {

	private static int START_YEAR = 1990, END_YEAR = 2100;

	private Calendar calendar;
	@ViewInject(R.id.query_sign_date)
	private TextView queryDateText;
	@ViewInject(R.id.query_signin_list)
	private ListView query_list;
	String dateStr;
	CheckInQueryAdapter adapter;
	
	/**
	 * 查询结果
	 */
	private SignInQueryResult.SignInfo_result[] signResultList;
	/**
	 * textviwe显示设置
	 */
	int textSize = 20;
	boolean first = true;
	/**
	 * Month-only format shared by the label, the request parameter and the adapter: a four-digit
	 * year, a dash, then a two-digit month.
	 */
	private SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Held so the picker opens on the month last confirmed; onSureClick replaces it.
		calendar = Calendar.getInstance();
		View view = inflater
				.inflate(R.layout.checkin_query_fragment, container, false);
		// Injection must run before queryDateText is used, because the annotated fields stay null
		// until the views are bound.
		ViewUtils.inject(this, view);
		
		// 获取当前日期
		queryDateText.setText(formats.format(calendar.getTime()));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		String currrentDate = formats.format(new Date());
		// Stored so the adapter built in the response handler gets the same month text that was
		// requested at start-up.
		dateStr = currrentDate;
		// 加载数据
		loadDatas( currrentDate);
	}

	@OnClick(R.id.query_sign_date)
	public void dateClick(View v) {
		// Passing the stored calendar makes the picker start from the previous selection instead
		// of today.
		DateYMPicker Picker = new DateYMPicker(getActivity(),
				dateTimePickerListener, calendar);
		Picker.showDateTimePicker();
	}

	/**
	 * 日期选择
	 */
	public DateTimePicker.DateTimePickerListener dateTimePickerListener = new DateTimePicker.DateTimePickerListener() {

		@Override
		public void onSureClick(Calendar c) {

			// The picked Calendar is kept for the next picker, and the label and dateStr both take
			// the same formatted month before the reload.
			calendar = c;
			dateStr = formats.format(c.getTime());
			queryDateText.setText(dateStr);
			// 加载数据
			loadDatas( dateStr);
		}

		@Override
		public void onCancelClick() {
			
		}
	};

	/**
	 * 加载签到人数统计
	 * @param checkdate 
	 * 
	 */
	private void loadDatas(String checkdate) {
		// 拼接url
		Map<String, String> params = new HashMap<String, String>();
		// The class id is read from shared preferences under DEFAULT_CLASS_ID, so every request is
		// scoped to that stored class, and the date parameter carries the month text.
		params.put("class_id",
				SharedPreferencesUtils.getString(getActivity(), "DEFAULT_CLASS_ID"));
		params.put("date", checkdate);
		
		// getUrl joins the endpoint, the parameters and the header values into one GET URL, and no
		// request body is sent.
		String url = CommonUtils.getUrl("sign_month?",
				params, MyHeader.getHeader(getActivity()));
		HttpUtils utils = HttpCommonUtils.getInstance();
		LogUtil.info(SignInFragment.class, url);

		new Thread() {
			public void run() {
				utils.send(HttpRequest.HttpMethod.GET, url,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								PromptManager.showContentFailed(getActivity());
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// A null body is dropped without any prompt, unlike a parse
								// failure below.
								if (responseInfo.result == null) {
									return;
								}
								SignInQueryResult signInResult = null;
								try {
									signInResult = GsonUtils
											.parser(responseInfo.result,
													SignInQueryResult.class);
								} catch (Exception e) {
									e.printStackTrace();
									PromptManager.showContentFailed(getActivity());
									return;
								}
								
								// 直接添加到界面上
								if (signInResult != null) {
									signResultList = signInResult.result;
									// Boolean.parseBoolean yields true only for the text true in
									// any letter case, so a missing status or any other value,
									// such as 1, takes the error branch and shows error_msg.
									boolean status = Boolean
											.parseBoolean(signInResult.status);
									if (status) {
										// A fresh adapter is built on each successful load, so the
										// previous month's rows are replaced rather than merged.
										adapter = new CheckInQueryAdapter(getActivity(), signResultList,dateStr);
										query_list.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									} else {
										PromptManager.showToast(getActivity(),
												signInResult.error_msg);
									}
								}
							}
						});
			}
		}.start();
	}

}
