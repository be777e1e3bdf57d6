/*
 * Attendance statistics screen: it sets the title, shows the back button and adds a
 * CheckInQueryFragment into checkin_contait during init, and that fragment does the querying.
 */
package com.dalvetra.teacher.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.ui.fragment.CheckInQueryFragment;

public class CheckInQueryActivity extends BRBaseActivity{
   private TextView title;
   private ImageButton goBack;
   
   @Override
   protected int setView() {
	   return R.layout.checkin_activity;
   }
   @Override
   protected void findViews() {
   	   super.findViews();
   	   title = (TextView) findViewById(R.id.title);
       goBack = (ImageButton) findViewById(R.id.goBack);
       title.setText("考勤统计");
	   goBack.setVisibility(View.VISIBLE);
   }

   public void onClick(View v) {
   
   }
   @Override
   protected void init() {
   	   super.init();
   	   FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
   	   Fragment fragment = new CheckInQueryFragment();
   	   // add, not replace, so each init call puts another fragment instance into the container.
   	   ft.add(R.id.checkin_contait, fragment);
   	   ft.commitAllowingStateLoss();
   }
   

}
