/*
 * Feeds a list widget with the school array from the login result, one row per school showing only
 * the school name, using the same row layout as the class chooser. A null array counts as empty,
 * and the position serves as the item id.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.LoginInfo;

/**
 * 选择幼儿园的列表，每行显示一个幼儿园的名称
 */
public class ChooseSchoolAdapter extends BaseAdapter {
	private Context context;
	private LoginInfo.LoginResul.SchoolInfo[] schoolInfo;

	public ChooseSchoolAdapter(Context context, LoginInfo.LoginResul.SchoolInfo[] schoolInfo) {
		this.context = context;
		this.schoolInfo = schoolInfo;
	}

	@Override
	public int getCount() {
		return schoolInfo == null ? 0 : schoolInfo.length;
	}

	@Override
	public Object getItem(int position) {
		return schoolInfo[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is kept as it is; only its name text is overwritten.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.choose_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(schoolInfo[position].getSchool_name());
		return convertView;
	}
}
