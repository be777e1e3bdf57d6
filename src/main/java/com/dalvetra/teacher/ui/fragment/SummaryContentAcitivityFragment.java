/*
 * Shows summary text passed in the host Intent as sumContent inside an editable field. The layout
 * and the summary_finish click are bound through xUtils injection in onCreateView.
 */
package com.dalvetra.teacher.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvetra.teacher.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SummaryContentAcitivityFragment extends Fragment {

	@ViewInject(R.id.sum_content)
	private EditText con;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.summary_content_activity_fragment, container, false);
        ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String content = getActivity().getIntent()
				.getStringExtra("sumContent");		
		// TextUtils.isEmpty covers both null and an empty string, and in either case the field
		// keeps the text from its layout.
		if(!TextUtils.isEmpty(content)){
			con.setText(content);
		}		
	}
	
	@OnClick(R.id.summary_finish)
	public void select(View v) {
		
	}
	
	
}
