/*
 * Shows one class's attendance for a chosen day and lets the teacher record a sign-in or sign-out
 * for any student row. init takes today's date from calendar and calls loadDatas, and each date
 * confirmed in the picker replaces calendar and reloads the list for that day. loadDatas fetches
 * the class records, and generateData turns each student's records into SignEntity rows for
 * SignListAdapter. The adapter's callbacks call sign, which writes the returned time into that
 * same entity and refreshes the list. The hasCheckIn and hasCheckOut flags are shared between the
 * click handlers and the sign callbacks, so only one request of each kind runs at a time.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.SignListAdapter;
import com.dalvetra.teacher.adapter.SignListAdapter.SignListAdapterListener;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.ClassListSignResult;
import com.dalvetra.teacher.bean.ClassListSignResult.ClassListResult;
import com.dalvetra.teacher.bean.ClassListSignResult.ClassListResult.Sign;
import com.dalvetra.teacher.bean.SignEntity;
import com.dalvetra.teacher.bean.SignReturnResult;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.ui.base.DialogClickListener;
import com.dalvetra.teacher.ui.fragment.SignInFragment;
import com.dalvetra.teacher.ui.widget.DateTimePicker;
import com.dalvetra.teacher.ui.widget.DateTimePicker.DateTimePickerListener;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.LogUtil;
import com.dalvetra.teacher.utils.MyHeader;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignActivity extends BRBaseActivity {

	/**
	 * Date the picker opens on. It is created in setView, so setView must have run before init
	 * reads today's year, month and day from it, and it is replaced by the picker's Calendar after
	 * each confirmed choice.
	 */
	private Calendar calendar;

	
	private TextView title;
	private ImageButton goBack;
	private ListView signList;
	private Button query;
	private TextView queryDate;
	/**
	 * Day-only pattern used for the date label, for the date sent by both requests and for the
	 * today check in the sign handlers. Because the label holds text in this same format,
	 * comparing it with today's formatted date tells a same-day sign from a late one.
	 */
	private SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * 滚轮日期
	 */
	int myear;
	/**
	 * Zero-based, as Calendar.MONTH returns it, so March is stored as 2.
	 */
	int mmonth;
	int mday;

	@Override
	protected int setView() {
		// Created before the layout id is returned so that init can read today's date from it.
		calendar = Calendar.getInstance();
		return R.layout.sign;
	}

	@Override
	protected void findViews() {
		super.findViews();

		title = (TextView) findViewById(R.id.title);
		title.setText("签到");
		goBack = (ImageButton) findViewById(R.id.goBack);
		query = (Button) findViewById(R.id.add_micro_button);
		query.setVisibility(View.VISIBLE);
		// The text is cleared so only the history drawable set next shows on the shared header
		// button.
		query.setText("");
		query.setBackgroundDrawable(getResources().getDrawable(R.drawable.sign_query_his));
		query.setOnClickListener(this);
		goBack.setVisibility(View.VISIBLE);
		goBack.setOnClickListener(this);
		signList = (ListView) findViewById(R.id.sign_list);
		queryDate = (TextView) findViewById(R.id.query_date);
		// The label starts at today, so a sign made before any date is picked goes out with
		// today's date and needs no confirm dialog.
		queryDate.setText(formats.format(new Date()));
		queryDate.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		myear = calendar.get(Calendar.YEAR);
		mmonth = calendar.get(Calendar.MONTH);
		mday = calendar.get(Calendar.DAY_OF_MONTH);
		// Passing first=true makes loadDatas ignore the empty date and send today's formatted date
		// instead.
		loadDatas(true, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_date:
			// The picker opens on calendar, which holds the last confirmed date.
			DateTimePicker timePicker = new DateTimePicker(this, dateTimePickerListener, calendar);
			timePicker.showDateTimePicker();
			break;
		case R.id.add_micro_button:
			Intent intent = new Intent(this, CheckInQueryActivity.class);
			startActivity(intent, -1);
			break;
		default:
			break;
		}
	}

	/**
	 * Recreated by generateData on every successful load. sign only calls notifyDataSetChanged on
	 * it, because sign edits entities this adapter already holds.
	 */
	private SignListAdapter adapter = null;
	
	/***
	 * 选择日期监听
	 */
	
	public DateTimePickerListener dateTimePickerListener = new DateTimePickerListener() {
		
		@Override
		public void onSureClick(Calendar calendar) {
			// Keeps the picked Calendar so the next picker opens on the same day.
			SignActivity.this.calendar = calendar;
			myear = calendar.get(Calendar.YEAR);
			mmonth = calendar.get(Calendar.MONTH);
			mday = calendar.get(Calendar.DAY_OF_MONTH);
			queryDate.setText(formats.format(calendar.getTime()));
			// Passes first=false so the label text, in yyyy-MM-dd form, is sent as the date.
			loadDatas(false, queryDate.getText().toString());
		}
		
		@Override
		public void onCancelClick() {
		}
	};
	
	/**
	 * True while a sign-in request is pending. It is set before sign and cleared in both
	 * callbacks, so taps made during a request are dropped.
	 */
	boolean hasCheckIn = false;
	
	/**
	 * Same guard for sign-out requests, cleared by the sign callbacks when sign_type is not "1".
	 */
	boolean hasCheckOut = false;
	
	private SignListAdapterListener signListAdapterListener = new SignListAdapterListener() {
		
		@Override
		public void onClickSignOut(final SignEntity entity) {
			String ed_date = queryDate.getText().toString().trim();
			String now_date = formats.format(new Date());
			// Equal strings mean the shown day is today, so the sign goes out at once. Any other
			// day asks for confirmation first and sets the flag only inside check, so a dismissed
			// dialog leaves the flag false.
			if (ed_date.equals(now_date)) {
				if (!hasCheckOut) {
					hasCheckOut = true;
					// "2" is the sign_type for sign-out, the same value getSignOutData keeps.
					sign("2", entity);
				}
			}else {
				if (!hasCheckOut) {
					CommonUtils.showDialog(SignActivity.this, "您确认要补签考勤记录吗？", new DialogClickListener() {
						
						@Override
						public void check() {
							hasCheckOut = true;
							sign("2", entity);
						}
					});
				}
			}
		}
		
		@Override
		public void onClickSignIn(final SignEntity entity) {
			String ed_date = queryDate.getText().toString().trim();
			String now_date = formats.format(new Date());
			if (ed_date.equals(now_date)) {
				if (!hasCheckIn) {
					hasCheckIn = true;
					// "1" is the sign_type for sign-in, the value getSignInData keeps.
					sign("1", entity);
				}
			}else {
				if (!hasCheckIn) {
					CommonUtils.showDialog(SignActivity.this, "您确认要补签考勤记录吗？", new DialogClickListener() {
						
						@Override
						public void check() {
							hasCheckIn = true;
							sign("1", entity);
						}
					});
				}
			}
		}
	};
	
	/**
	 * A null result or a null result array still builds an adapter over an empty list, so rows
	 * left from an earlier date are cleared.
	 */
	private void generateData(ClassListSignResult result) {
		List<SignEntity> list = new ArrayList<SignEntity>();
		if (result != null && result.result != null) {
			ClassListResult[] studentList = result.result;
			for (int i = 0; i < studentList.length; i++) {
				generatePartData(list, studentList[i]);
			}
		}
		adapter = new SignListAdapter(this, list, signListAdapterListener);
		signList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Pairs a student's sign-ins and sign-outs by position into rows. For example, with two
	 * sign-ins and one sign-out, Math.max gives 2 rows: row 0 holds both first records and row 1
	 * holds only the second sign-in. A student with no records still gets one row with just the id
	 * and name, so that student can be signed.
	 */
	private void generatePartData(List<SignEntity> list, ClassListResult everyStudentRecord) {
		Sign[] signList = everyStudentRecord.getAttend_list();
		if(signList == null || (signList != null && signList.length < 1)){
			SignEntity entity = new SignEntity();
			entity.setStudentId(everyStudentRecord.getStudent_id());
			entity.setStudentName(everyStudentRecord.getStudent_name());
			list.add(entity);
		}else {
			// Records whose type is neither "1" nor "2" pass neither filter. If every record is of
			// that kind, both lists are empty, the loop does not run and the student gets no row.
			List<Sign> signIns = getSignInData(signList);
			List<Sign> signOuts = getSignOutData(signList);
			for (int i = 0; i < Math.max(signIns.size(), signOuts.size()); i++) {
				SignEntity entity = new SignEntity();
				entity.setStudentId(everyStudentRecord.getStudent_id());
				entity.setStudentName(everyStudentRecord.getStudent_name());
				if (signIns.size() > i) {
					Sign signIn = signIns.get(i);
					entity.setSignInTime(signIn.getSign_time());
					entity.setSignInDeviceType(signIn.getDevice_type());
				}
				if (signOuts.size() > i) {
					entity.setSignOutTime(signOuts.get(i).getSign_time());
					entity.setSignOutDeviceType(signOuts.get(i).getDevice_type());
				}
				list.add(entity);
			}
		}
	}

	/**
	 * Keeps records whose sign_type is "1", in array order; that order decides which sign-out each
	 * one is paired with.
	 */
	private List<Sign> getSignInData(Sign[] signList) {
		List<Sign> list = new ArrayList<Sign>();
		for (int i = 0; i < signList.length; i++) {
			Sign sign = signList[i];
			if ("1".equals(sign.getSign_type())) {
				list.add(sign);
			}
		}
		return list;
	}

	/**
	 * Keeps records whose sign_type is "2", in array order, to be paired by position with the
	 * sign-ins.
	 */
	private List<Sign> getSignOutData(Sign[] signList) {
		List<Sign> list = new ArrayList<Sign>();
		for (int i = 0; i < signList.length; i++) {
			Sign sign = signList[i];
			if ("2".equals(sign.getSign_type())) {
				list.add(sign);
			}
		}
		return list;
	}

	/**
	 * Sends one GET to the sign endpoint with the student, school, user, token and the day shown
	 * in the label. On success, the server's sign_time and device type "4" are written into
	 * fEntity in place and the adapter is refreshed. The in-flight flag for fSignType is reset in
	 * onFailure and at the end of every onSuccess path.
	 */
	private void sign(final String  fSignType ,final SignEntity fEntity) {
		final HttpUtils utils = HttpCommonUtils.getInstance();
		String schoolId = SharedPreferencesUtils.getString(this, "DEFAULT_SCHOOL_ID");
		// Requires the login info that SplashActivity sets on the application; its result must be
		// non-null here.
		String userId = LSBApplication.getInstance().getLoginInfo().result.user_id;
		String token = SharedPreferencesUtils.getString(this, "token");
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("sign_type", fSignType);
		params.addQueryStringParameter("student_id", fEntity.getStudentId());
		params.addQueryStringParameter("school_id", schoolId);
		params.addQueryStringParameter("user_id", userId);
		// The date comes from the label, not from today, so a confirmed late sign is stored for
		// the day being viewed.
		params.addQueryStringParameter("date", queryDate.getText().toString());
		params.addQueryStringParameter("token", token);
		final String LongConnUrl = ConstantValue.BaseURL+"sign";
		new Thread(){
			public void run() {
				utils.send(HttpRequest.HttpMethod.GET, LongConnUrl, params, new RequestCallBack<String>(){
					
					@Override
					public void onFailure(HttpException ex, String msg) {
						PromptManager.showContentFailed(SignActivity.this);
						if ("1".equals(fSignType)) {
							hasCheckIn = false;
						}else {
							hasCheckOut = false;
						}
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if(info.result!=null){
							SignReturnResult result=null;
							try {
								result = GsonUtils.parser(info.result,SignReturnResult.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(result!=null){
								// getStatus is a string, and Boolean.parseBoolean returns false
								// for anything other than "true" in any letter case.
								boolean status=Boolean.parseBoolean(result.getStatus());
								if(status){
									if ("1".equals(fSignType)) {
										fEntity.setSignInTime(result.result.sign_time);
										fEntity.setSignInDeviceType("4");
									}else if ("2".equals(fSignType)) {
										fEntity.setSignOutTime(result.result.sign_time);
										fEntity.setSignOutDeviceType("4");
									}
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}else{
									// Only error code -1 leads to ExitTool and a toast. Other
									// codes, and codes that parseInt rejects, end at the catch
									// with nothing shown.
									try {
										//-1(Token无效 请重新登录)
										if(Integer.parseInt(result.getError_num())==-1){
											new ExitTool().exit(SignActivity.this);
											PromptManager.showToast(SignActivity.this,result.getError_msg());
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}else{
							PromptManager.showContentFailed(SignActivity.this);
						}
						// Every onSuccess path reaches this point, including a parse failure and a
						// null body, so the flag is always released.
						if ("1".equals(fSignType)) {
							hasCheckIn = false;
							Log.e("hasCheckIn", "false");
						}else {
							hasCheckOut = false;
						}
					}
				});
			};
		}.start();
	}
	
	/**
	 * Fetches sign_list for the stored default class on one day: today when first is true,
	 * otherwise date. A true status rebuilds the rows through generateData, a false status shows
	 * error_msg as a toast, and a null body leaves the list unchanged.
	 */
	private void loadDatas(final boolean first, final String date) {
		final HttpUtils httpUtils = HttpCommonUtils.getInstance();
		// Cache expiry 0 sends a repeated request for the same day to the server instead of
		// answering it from a cached reply.
		httpUtils.configCurrentHttpCacheExpiry(0);
		new Thread() {
			@Override
			public void run() {
				String classId = SharedPreferencesUtils.getString(SignActivity.this, "DEFAULT_CLASS_ID");
				final Map<String, String> params = new HashMap<String, String>();
				params.put("class_id", classId);
				if (first) {
					params.put("date", formats.format(new Date()));
				}else {
					params.put("date", date);
				}
				// The query string is built by CommonUtils.getUrl from params together with the
				// values from MyHeader.getHeader.
				String url = CommonUtils.getUrl("sign_list?", params, MyHeader.getHeader(SignActivity.this));
				LogUtil.info(SignInFragment.class, url);
				httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.info(SignInFragment.class, responseInfo.result);
						if (responseInfo.result != null) {
							ClassListSignResult result = GsonUtils.parser(responseInfo.result, ClassListSignResult.class);
							boolean status = Boolean.parseBoolean(result.status);
							if (status) {
								generateData(result);
							} else {
								PromptManager.showToast(SignActivity.this, result.error_msg);
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptManager.showContentFailed(SignActivity.this);
					}
				});
			}
		}.start();
	}
}
