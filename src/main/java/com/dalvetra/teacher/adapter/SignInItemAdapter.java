/*
 * Shows one student's sign records for a date as rows of check-in and check-out cells, and sends a
 * sign request when a box is tapped. Each cell shows its recorded time as text or, when that time
 * is null, a CheckBox in its place. An empty record list still yields one row, showing only the
 * check-in box. A box tap reads the sign type from the box's tag and calls sign, which builds the
 * query on the calling thread, sends a GET from a new thread, and updates the tapped row's holder
 * from the parsed NetResult.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.ClassListSignResult;
import com.dalvetra.teacher.bean.NetResult;
import com.dalvetra.teacher.bean.SignIn;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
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
import java.util.Date;
import java.util.List;

public class SignInItemAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Records to display; each SignIn gives one row.
	 */
	List<SignIn> lists;
	int pos;
	/**
	 * Passed through unchanged as the "date" query parameter of every sign request.
	 */
	private String date;
	/**
	 * Hours in 24-hour form plus minutes, such as 08:05; used to stamp a successful sign with the
	 * device's current time.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	/**
	 * Supplies the student_id sent with each sign request.
	 */
	private ClassListSignResult.ClassListResult result;

	CheckBoxClickListener boxClickListener;

	public SignInItemAdapter(
			Context context,
			ClassListSignResult.ClassListResult mlist,
			List<SignIn> lists, String date) {

		this.context = context;
		this.lists = lists;
		this.result = mlist;
		this.date = date;

	}

	@Override
	public int getCount() {
		// An empty list still reports one row, so the check-in box can be shown for a student with
		// no records yet.
		return lists.size() == 0 ? 1 : lists.size();
	}

	@Override
	public Object getItem(int position) {

		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		pos = position;
		View view;
		final ViewHolder holder;
		if (convertView == null) {
			view = View.inflate(context, R.layout.signin_item_item, null);
			holder = new ViewHolder();
			holder.checkInTime = (TextView) view
					.findViewById(R.id.sign_item_tv_checkin);
			holder.checkOutTime = (TextView) view
					.findViewById(R.id.sign_item_tv_checkout);
			holder.checkInBox = (CheckBox) view
					.findViewById(R.id.sign_item_checkin);
			holder.checkOutBox = (CheckBox) view
					.findViewById(R.id.sign_item_checkout);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// The placeholder row offers only check-in; its two time labels keep whatever visibility
		// the inflated or recycled view already had.
		if (lists.size() == 0) {
			holder.checkInBox.setVisibility(View.VISIBLE);
			holder.checkOutBox.setVisibility(View.GONE);

		} else {
			// A null time means not yet signed and shows the box; any non-null value, including an
			// empty string, is shown as text.
			if (lists.get(position).getCheckInTime() != null) {
				holder.checkInBox.setVisibility(View.GONE);
				holder.checkInTime.setVisibility(View.VISIBLE);
				holder.checkInTime.setText(lists.get(position)
						.getCheckInTime());
			} else {
				holder.checkInBox.setVisibility(View.VISIBLE);
				holder.checkInTime.setVisibility(View.GONE);
			}
			if (lists.get(position).getCheckOutTime() != null) {
				holder.checkOutBox.setVisibility(View.GONE);
				holder.checkOutTime.setVisibility(View.VISIBLE);
				holder.checkOutTime.setText(lists.get(position)
						.getCheckOutTime());
			} else {
				holder.checkOutTime.setVisibility(View.GONE);
				holder.checkOutBox.setVisibility(View.VISIBLE);
			}

		}
		// Both listeners are set on every bind and capture this bind's holder, which sign updates
		// when the reply arrives.
		holder.checkInBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is cast to String, and sign later parses it as an int, so a non-numeric
				// tag throws NumberFormatException there.
				String signtype = (String) v.getTag();
				sign(signtype, date, result, holder);
			}
		});
		holder.checkOutBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String signtype = (String) v.getTag();
				sign(signtype, date, result, holder);
			}
		});

		return view;
	}

	/**
	 * Sends a GET to BaseURL + "sign?" + token with the sign type, student, default school,
	 * logged-in user and date as query parameters, then updates the tapped row's boxes from the reply.
	 */
	private void sign(final String signtype, final String date,
			final ClassListSignResult.ClassListResult mresult, final ViewHolder holder) {
		// The query parameters are read on the calling thread; the token and URL are built inside
		// the new thread.
		final HttpUtils utils = HttpCommonUtils.getInstance();
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("sign_type", signtype);
		params.addQueryStringParameter("student_id", mresult.student_id);
		// The school id comes from SharedPreferences under DEFAULT_SCHOOL_ID, and the user id
		// comes from ConstantValue.userInfo.
		params.addQueryStringParameter("school_id", SharedPreferencesUtils
				.getString(context, "DEFAULT_SCHOOL_ID"));
		params.addQueryStringParameter("user_id",
				ConstantValue.userInfo.result.user_id);
		params.addQueryStringParameter("date", date);
		new Thread() {
			public void run() {
				// The first header's value is appended after "?" as the raw query string, and the
				// RequestParams are added as further query parameters.
				String token = MyHeader.getHeader(context)[0].getValue();
				String url = ConstantValue.BaseURL + "sign" + "?" + token;
				utils.send(HttpRequest.HttpMethod.GET, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception,
									String msg) {
								// A transport failure only shows the message and leaves the row's
								// boxes unchanged.
								PromptManager.showToast(context, msg);

							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								// A null body does nothing and shows no toast.
								if (info.result != null) {
									NetResult result = GsonUtils.parser(
											info.result, NetResult.class);
									// status is a string; only "true", in any letter case, counts
									// as success.
									if (Boolean.parseBoolean(result.status)) {
										// Type 1 is check-in; any other number takes the check-out
										// path.
										if (Integer.parseInt(signtype) == 1) {
											holder.checkInBox
													.setVisibility(View.GONE);
											// After a successful check-in the check-out box is
											// shown, so the same row can then be signed out.
											holder.checkOutBox
													.setVisibility(View.VISIBLE);
											holder.checkInTime
													.setVisibility(View.VISIBLE);
											// The time shown is the device clock when the reply is
											// handled, formatted as HH:mm.
											holder.checkInTime
													.setText(format
															.format(new Date()));
											PromptManager.showToast(context,
													"签到成功！");
										} else {
											holder.checkOutBox
													.setVisibility(View.GONE);
											holder.checkOutTime
													.setVisibility(View.VISIBLE);
											holder.checkOutTime.setText(format
													.format(new Date()));
											PromptManager.showToast(context,
													"离园成功！");
										}

									} else {
										// On a refused sign the tapped box is made visible again
										// and the server's error_msg is shown.
										if (Integer.parseInt(signtype) == 1) {
											holder.checkInBox
													.setVisibility(View.VISIBLE);
										} else {
											holder.checkOutBox
													.setVisibility(View.VISIBLE);
										}
										PromptManager.showToast(context,
												result.error_msg);

									}
								}

							}
						});
			}

		}.start();
	}

	/**
	 * Holds the two time labels and two boxes of one row; it is stored as the row view's tag.
	 */
	class ViewHolder {
		private TextView checkInTime;
		private TextView checkOutTime;
		private CheckBox checkInBox;
		private CheckBox checkOutBox;
	}

	public interface CheckBoxClickListener {
		void onCheckBoxClickListner(View v, int pos, CheckBox checkbox,
				CheckBox checkbox2, TextView checktime, TextView checktime2);
	}

}
