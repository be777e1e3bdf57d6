/*
 * Detail screen that places a HomeDetailFragment into home_detail_content and handles the back
 * action. When going back, it reads the serializable "result" extra. If that is a Result, it
 * returns the message id and the fragment's current zan, share and comment counts as the activity
 * result, so the caller can refresh that item. Layout, view lookup and fragment setup are supplied
 * through the hooks of BRBaseActivity.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.MessageCommentResult;
import com.dalvetra.teacher.bean.MessageZanResult;
import com.dalvetra.teacher.bean.Result;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.ui.fragment.HomeDetailFragment;
import com.drametro.libs.i.GoBackListener;

/**
 * 详情
 */
public class HomeDetailActivity extends BRBaseActivity implements RadioGroup.OnCheckedChangeListener{
	Object objresult;
	private ImageButton goback;
	private TextView title;
	private String messageId;
	HomeDetailFragment home_detail_fragment = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected int setView() {
		return R.layout.home_detail;
	}
	@Override
	protected void findViews() {
		goback = (ImageButton) findViewById(R.id.goBack);
		goback.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("详情");
		setGoBackListener(new GoBackListener() {
			@Override
			public void goBack() {
				// The extra is read when going back, so its type decides whether counts are
				// returned.
				objresult = getIntent().getExtras().getSerializable(
						"result");
				if (objresult instanceof Result) {
					Result result = (Result) objresult;
					messageId = result.message_id;
					Intent intent = new Intent(HomeDetailActivity.this,MainActivity.class);
					intent.putExtra("messageId",messageId);
					if(home_detail_fragment != null){
						// Counts come from the fragment so changes made on this screen reach the
						// caller.
						intent.putExtra("zanNum",home_detail_fragment.getZanNum());
						intent.putExtra("shareNum",home_detail_fragment.getShareNum());
						intent.putExtra("commentNum",home_detail_fragment.getCommentNum());
					}
					// Only the Result branch sets a result; the other branches finish without one,
					// and the caller then receives the default RESULT_CANCELED.
					setResult(RESULT_OK,intent);
				} else if (objresult instanceof MessageCommentResult) {
					MessageCommentResult result = (MessageCommentResult) objresult;
					messageId = result.getContent_info().getContent_queue_id();
				} else if (objresult instanceof MessageZanResult) {
					MessageZanResult result = (MessageZanResult) objresult;
					if(result != null && result.getContent_info() != null){
						result.getContent_info().getContent_queue_id();
					}
				}
				finish();
			}
		});
	}
	@Override
	protected void initEvent() {
	}

	@Override
	protected void init() {
		// A new fragment is created on each init and replaces whatever is in the container.
		home_detail_fragment = new HomeDetailFragment();
		if(home_detail_fragment != null){
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if(ft != null){
				ft.replace(R.id.home_detail_content, home_detail_fragment);
				// commitAllowingStateLoss lets the transaction commit even if the activity state
				// has already been saved.
				ft.commitAllowingStateLoss();
			}
		}
	}

	@Override
	protected void loadData() {
	}

	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}
}
