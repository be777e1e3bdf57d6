/*
 * Picker that lists either the user's schools or the classes of one school, taken from the cached
 * login info. The "flag" extra chooses which, and "schoolId" names the school for class mode. A
 * tapped row returns result code 1 with the name and ids and closes the screen. initEvent reads
 * flag, so it depends on init having set it first.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.ChooseClassAdapter;
import com.dalvetra.teacher.adapter.ChooseSchoolAdapter;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.ui.base.BRBaseActivity;

public class ChooseClass extends BRBaseActivity {

	private Context mContext;
	public ChooseClassInterface mChooseClass;
	private ImageButton goBack;
	private ListView choose_list;
	private ChooseClassAdapter chooseClassAdapter;
	private ChooseSchoolAdapter chooseSchoolAdapter;
	private String flag;
	private String schoolId;
	private TextView title;
	private LoginInfo.LoginResul.SchoolInfo.ClassInfo[] classInfo;
	private LoginInfo.LoginResul.SchoolInfo[] schoolInfo;

	@Override
	protected int setView() {
		return R.layout.choose;
	}

	@Override
	protected void findViews() {
		super.findViews();
		goBack = (ImageButton) findViewById(R.id.goBack);
		goBack.setVisibility(View.VISIBLE);
		goBack.setOnClickListener(this);
		choose_list = (ListView) findViewById(R.id.choose_list);
		title = (TextView) findViewById(R.id.title);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// Any flag other than "class" gets the school title, even a value that init gives no list
		// for.
		if (flag.equals("class")) {
			title.setText("班级");
		} else {
			title.setText("幼儿园");
		}
	}

	@Override
	protected void init() {
		super.init();
		mContext = this;
		// flag must be present, since equals is called on it directly. A value other than "school"
		// or "class" leaves the list without an adapter.
		flag = getIntent().getStringExtra("flag");
		schoolId = getIntent().getStringExtra("schoolId");
		LoginInfo loginInfo = ((LSBApplication) getApplication()).getLoginInfo();
		if (flag.equals("school")) {
			schoolInfo = loginInfo.result.school_info;
			chooseSchoolAdapter = new ChooseSchoolAdapter(mContext, schoolInfo);
			choose_list.setAdapter(chooseSchoolAdapter);
		} else if (flag.equals("class")) {
			// The class list comes from the school that matches the schoolId extra in the login
			// result.
			classInfo = loginInfo.result.getSchoolInfoById(schoolId).class_info;
			chooseClassAdapter = new ChooseClassAdapter(mContext, classInfo);
			choose_list.setAdapter(chooseClassAdapter);
		}
		choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				String name = "";
				if (flag.equals("school")) {
					name = schoolInfo[position].getSchool_name();
					String schoolId = schoolInfo[position].getSchool_id();
					b.putString("schoolId", schoolId);

				} else if (flag.equals("class")) {
					name = classInfo[position].getClass_name();
					b.putString("classId", classInfo[position].getClass_id());
					b.putString("headmasterId", classInfo[position].getHeadmaster_id());
				}
				b.putString("name", name);
				Log.e("abc", "name = " + name);
				i.putExtras(b);

				// The result code is 1, not RESULT_OK, so callers must check for 1.
				setResult(1, i);
				finish();

			}
		});

	}

	public void setmChooseClass(ChooseClassInterface listener) {
		mChooseClass = listener;
	}

	@Override
	protected void loadData() {
		super.loadData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			finish();
			break;

		}

	}

	public interface ChooseClassInterface {
		void choose(LoginInfo.LoginResul.SchoolInfo.ClassInfo classInfo);
	}

}
