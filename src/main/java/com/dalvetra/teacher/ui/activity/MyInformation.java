/*
 * Hosts MyInfoFragment under a title bar with the title 我的 and a visible back button. The fragment
 * is placed into myinfo_containt during init, after findViews has set up the title bar.
 */
package com.dalvetra.teacher.ui.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.ui.fragment.MyInfoFragment;

public class MyInformation extends BRBaseActivity {

    private ImageButton goback;
	private TextView title;

	@Override
	protected int setView() {
		return R.layout.my_information_activity;
	}

    @Override
    public void preCreate() {
        super.preCreate();
    }

    @Override
	protected void findViews() {
		super.findViews();

        goback = (ImageButton) findViewById(R.id.goBack);
        goback.setVisibility(View.VISIBLE);
        goback.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("我的");
    }

	@Override
	protected void init() {
		super.init();

		MyInfoFragment fragment = new MyInfoFragment();
		if (fragment != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (ft != null) {
				// replace rather than add leaves a single fragment if init runs again.
				// commitAllowingStateLoss lets the commit proceed even after the activity's state
				// has been saved.
				ft.replace(R.id.myinfo_containt, fragment);
				ft.commitAllowingStateLoss();
			}
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();

	}

	@Override
	public void onClick(View arg0) {
	}
}
