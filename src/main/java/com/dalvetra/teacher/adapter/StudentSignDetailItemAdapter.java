/*
 * Lists one student's check-in and check-out pairs for a day, one SignIn per row. Rows cache their
 * two text views in a ViewHolder stored as the view tag, so recycled rows skip the lookups, and a
 * missing time shows as "--".
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.SignIn;

import java.util.List;

/**
 * 学生某一天的签到/离园时间，每行一对
 */
public class StudentSignDetailItemAdapter extends BaseAdapter {
	private Context context;
	private List<SignIn> list;

	public StudentSignDetailItemAdapter(Context context, List<SignIn> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			view = View.inflate(context, R.layout.stu_sign_detail_item, null);
			holder = new ViewHolder();
			holder.checkIn = (TextView) view.findViewById(R.id.stu_sign_checkin);
			holder.checkOut = (TextView) view.findViewById(R.id.stu_sign_checkout);
			// The holder must be tagged here; the else branch reads it back and assumes every
			// recycled row carries one.
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		SignIn sign = list.get(position);
		// Both times are set on every bind, null included, so a reused row never keeps an older
		// value.
		holder.checkIn.setText(sign.getCheckInTime() == null ? "--" : sign.getCheckInTime());
		holder.checkOut.setText(sign.getCheckOutTime() == null ? "--" : sign.getCheckOutTime());
		return view;
	}

	class ViewHolder {
		TextView checkIn;
		TextView checkOut;
	}
}
