/*
 * Shows one student's sign-in records for a month in a list. onActivityCreated reads date and
 * student_id from the host activity's Intent, and when student_id is present loadDatas requests
 * the signdetail endpoint through the shared xUtils HttpUtils. A reply whose status is true is
 * parsed with Gson into StudentSignInfo and passed to StudentSignDetailAdapter.
 */
package com.dalvetra.teacher.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.StudentSignDetailAdapter;
import com.dalvetra.teacher.bean.StudentSignInfo;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.LogUtil;
import com.dalvetra.teacher.utils.MyHeader;
import com.dalvetra.teacher.utils.PromptManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class StudentSignDetailFragment extends Fragment {

	@ViewInject(R.id.stu_detail_list)
	private ListView stu_list;
	private SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM");
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.student_signdetail_fragment, container, false);
		ViewUtils.inject(this, view);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// date goes unchanged into the month parameter and may be null; only a missing student_id
		// stops the request.
		String date = getActivity().getIntent().getStringExtra("date");
		String student_id = getActivity().getIntent().getStringExtra("student_id");
		
		if(student_id!=null){
			loadDatas(date,student_id);
		}
	}
	
	
	/**
	 * The Thread only builds the URL and calls send; the request runs through the shared HttpUtils
	 * instance and reports back through the callback.
	 */
	private void loadDatas(final String date,final String student_id) {	
		final HttpUtils httpUtils = HttpCommonUtils.getInstance();
			new Thread(){
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("student_id", student_id);
					params.put("month", date);
					String url = CommonUtils.getUrl("signdetail?", params,
							MyHeader.getHeader(getActivity()));
					LogUtil.info(StudentSignDetailFragment.class, url);
					httpUtils.send(
							HttpRequest.HttpMethod.GET,
							url,
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
								}

								@Override
								public void onFailure(HttpException exception,
										String message) {
									PromptManager.showContentFailed(getActivity());
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									LogUtil.info(StudentSignDetailFragment.class,responseInfo.result);
									// A null body is ignored and no message is shown.
									if(responseInfo.result!=null){
										StudentSignInfo signInfo = GsonUtils.parser(	
												responseInfo.result, StudentSignInfo.class);
										// status is a string; Boolean.parseBoolean accepts "true"
										// in any letter case, and any other value, including null,
										// shows error_msg instead.
										if(Boolean.parseBoolean(signInfo.status)){
											StudentSignDetailAdapter signdetailAdapter = new StudentSignDetailAdapter(
													getActivity(),signInfo.getResult());
											stu_list.setAdapter(signdetailAdapter);
										}else{
											PromptManager.showToast(getActivity(), signInfo.error_msg);
										}										
									}									
								}
							});

				};
			}.start();
	}
}
