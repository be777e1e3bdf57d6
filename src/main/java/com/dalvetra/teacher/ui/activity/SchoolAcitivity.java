/*
 * Shows a detail screen titled "详情" by putting a SchoolDetailFragment into the school_containt
 * frame when init runs. The back button gets this activity as its click listener, but this
 * activity's own onClick and radio-group callback are empty.
 */
package com.dalvetra.teacher.ui.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.ui.fragment.SchoolDetailFragment;

public class SchoolAcitivity extends BRBaseActivity implements RadioGroup.OnCheckedChangeListener{
	
	private TextView title;
	   private FrameLayout contait;
	   private ImageButton goback;
	 @Override
	protected int setView() {
		return R.layout.school_activity;
	}

	@Override
	protected void findViews() {
		goback=(ImageButton)findViewById(R.id.goBack);
		goback.setVisibility(View.VISIBLE);
		goback.setOnClickListener(this);
		 title=(TextView)findViewById(R.id.title);
		 title.setText("详情");
		 contait=(FrameLayout)findViewById(R.id.school_containt);
		 
	}

	@Override
	protected void init() {
		
		// The fragment replaces whatever school_containt holds; commitAllowingStateLoss lets the
		// commit go through even after the activity's state has been saved.
		SchoolDetailFragment school_detail_fragment = new SchoolDetailFragment();

		if (school_detail_fragment != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (ft != null) {
				ft.replace(R.id.school_containt,school_detail_fragment);
				ft.commitAllowingStateLoss();
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}
}
