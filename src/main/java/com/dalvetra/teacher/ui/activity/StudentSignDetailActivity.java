/*
 * Sets up a screen that titles its bar, shows the back button with this activity as its click
 * handler, and fills the stu_containt container with a new StudentSignDetailFragment, which
 * supplies the content. The views are looked up in findViews, and the fragment is attached in
 * init.
 */
package com.dalvetra.teacher.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.ui.fragment.StudentSignDetailFragment;

public class StudentSignDetailActivity extends BRBaseActivity {
		//返回
		private ImageButton goBack;
		private TextView title;

		@Override
		protected int setView() {
			return R.layout.student_signdetail_activity;
		}

		@Override
		protected void findViews() {
			super.findViews();
			title = (TextView) findViewById(R.id.title);
			title.setText("考勤明细");
			goBack = (ImageButton) findViewById(R.id.goBack);
			goBack.setVisibility(View.VISIBLE);
			goBack.setOnClickListener(this);
		}

		@Override
		protected void init() {
			super.init();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment showCheckFragment = new StudentSignDetailFragment();
			// Using replace rather than add removes any fragment already in the container first.
			// commitAllowingStateLoss lets the commit go through even after the activity's state
			// has been saved, though the transaction may then be lost on restore.
			ft.replace(R.id.stu_containt, showCheckFragment);
			ft.commitAllowingStateLoss();
		}

		@Override
		public void onClick(View v) {
			
		}
}
