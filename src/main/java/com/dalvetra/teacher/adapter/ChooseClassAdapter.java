/*
 * Feeds a list widget with the class array from the login result, one row per class showing only
 * the class name. getCount treats a null array as an empty list, and the row position doubles as
 * the item id.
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
 * 选择班级的列表，每行显示一个班级的名称
 */
public class ChooseClassAdapter extends BaseAdapter {
	private Context context;
	private LoginInfo.LoginResul.SchoolInfo.ClassInfo[] classInfo;

	public ChooseClassAdapter(Context context, LoginInfo.LoginResul.SchoolInfo.ClassInfo[] classInfo) {
		this.context = context;
		this.classInfo = classInfo;
	}

	@Override
	public int getCount() {
		return classInfo == null ? 0 : classInfo.length;
	}

	@Override
	public Object getItem(int position) {
		return classInfo[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list passes one, so only its name text is reset on
		// each bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.choose_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(classInfo[position].getClass_name());
		return convertView;
	}
}
