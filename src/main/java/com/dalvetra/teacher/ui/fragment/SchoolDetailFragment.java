/*
 * Lists the school names from the logged-in teacher's login info in a ListView through a plain
 * ArrayAdapter.
 */
package com.dalvetra.teacher.ui.fragment;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.ui.base.TPBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校详情：列出登录老师所在的学校
 */
public class SchoolDetailFragment extends TPBaseFragment {

	private ListView schoolList;

	@Override
	public int setView() {
		return R.layout.school_fragment;
	}

	@Override
	public void findViews() {
		super.findViews();
		schoolList = (ListView) findViewById(R.id.school_listview);
	}

	@Override
	public void init() {
		super.init();
		List<String> names = new ArrayList<String>();
		LoginInfo loginInfo = ((LSBApplication) getActivity().getApplication()).getLoginInfo();
		// Missing login info, result or school list leaves names empty, so the list still gets an
		// adapter and shows no rows.
		if (loginInfo != null && loginInfo.result != null && loginInfo.result.school_info != null) {
			for (LoginInfo.LoginResul.SchoolInfo school : loginInfo.result.school_info) {
				names.add(school.getSchool_name());
			}
		}
		// Each row inflates myinfo_lisview_item and puts the name into its school_name text view.
		schoolList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.myinfo_lisview_item,
				R.id.school_name, names));
	}
}
