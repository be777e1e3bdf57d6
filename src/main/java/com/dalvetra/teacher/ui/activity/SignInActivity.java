/*
 * Hosts SignInFragment under the same header bar that SignActivity uses. findViews sets the title,
 * shows the back and history buttons, and places a new fragment into frag_primary in one committed
 * transaction. Tapping the history button opens CheckInQueryActivity; every other click, including
 * back, reaches the default case here.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.ui.fragment.SignInFragment;

public class SignInActivity extends BRBaseActivity {

	private TextView title;
	private ImageButton goBack;
	private Button query;


	@Override
	protected int setView() {
		return R.layout.activity_sign_in;
	}


	@Override
	protected void findViews() {
		super.findViews();

		title = (TextView) findViewById(R.id.title);
		title.setText("签到");
		goBack = (ImageButton) findViewById(R.id.goBack);
		query = (Button) findViewById(R.id.add_micro_button);
		query.setVisibility(View.VISIBLE);
		query.setText("");
		query.setBackgroundDrawable(getResources().getDrawable(R.drawable.sign_query_his));
		query.setOnClickListener(this);
		goBack.setVisibility(View.VISIBLE);
		goBack.setOnClickListener(this);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace swaps out anything already in frag_primary instead of stacking a second fragment
		// on top.
		replacePrimaryFragment(ft);
		ft.commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_micro_button:
			Intent intent = new Intent(this, CheckInQueryActivity.class);
			// Opens the attendance history screen, the same target as SignActivity's history
			// button.
			startActivity(intent, -1);
			break;
		default:
			break;
		}
	}

	/**
	 * 代码中添加fragment
	 */
	private void replacePrimaryFragment(FragmentTransaction ft) {
		Fragment fragment = new SignInFragment();
		ft.replace(R.id.frag_primary, fragment);
	}
}
