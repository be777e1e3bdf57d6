/*
 * Screen that sets its title, shows the back button and fills the frag_primary container with a
 * new UserPhotosFragment, all during findViews.
 */
package com.dalvetra.teacher.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.ui.fragment.UserPhotosFragment;

public class ChoosePhotos extends BRBaseActivity {

	private TextView title;
	private ImageButton goBack;

	@Override
	protected int setView() {
		return R.layout.activity_choose_photos;
	}

	@Override
	protected void findViews() {
		super.findViews();
		title = (TextView)findViewById(R.id.title);
		title.setText("传照片");
		goBack = (ImageButton)findViewById(R.id.goBack);
		goBack.setVisibility(View.VISIBLE);
		goBack.setOnClickListener(this);
		// The transaction is begun here, filled by replacePrimaryFragment and committed at once.
		// Replace drops any fragment the container already holds.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		replacePrimaryFragment(ft);
		ft.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only adds the replace step to the caller's transaction. Nothing takes effect until the
	 * caller commits it.
	 */
	private void replacePrimaryFragment(FragmentTransaction ft) {
		Fragment fragment = new UserPhotosFragment();
		ft.replace(R.id.frag_primary, fragment);
	}

	/**
	 * This empty override does not call the base implementation, so clicks on views registered
	 * with this activity, such as the back button, trigger nothing here.
	 */
	@Override
	public void onClick(View v) {
	}
}
