/*
 * Hosts a chat conversation. The title names the contact passed in under "contact", and init
 * places a ChatItemAcitivityFragment into chat_item_containt, where the conversation itself runs.
 * Going back finishes this screen and records MainActivity.activity as the application's current
 * activity.
 */
package com.dalvetra.teacher.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.NewContactInfo;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.ui.fragment.ChatItemAcitivityFragment;
import com.drametro.libs.i.GoBackListener;

public class ChatItemActivity extends BRBaseActivity{
	private ImageButton goback;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected int setView() {
		return R.layout.chat_item_activity;
	}
	@Override
	protected void findViews() {
		goback = (ImageButton) findViewById(R.id.goBack);
		goback.setVisibility(View.VISIBLE);
		goback.setOnClickListener(this);
		
		title = (TextView) findViewById(R.id.title);
		// The intent must carry a contact, because its name is used in the title without a null
		// check.
		NewContactInfo.ContactResult.ContactClassInfo.Contact contact = (NewContactInfo.ContactResult.ContactClassInfo.Contact) getIntent().getExtras().getSerializable("contact");
		title.setText("与"+contact.getContact_name()+"的对话");
		setHideSoftInput(false);
		
		// Besides finishing, going back tells the application that MainActivity is current again.
		setGoBackListener(new GoBackListener() {
			
			@Override
			public void goBack() {
				ChatItemActivity.this.finish();
				LSBApplication.getInstance().setCurrentActivity(
						MainActivity.activity);
			}
		});
	}
	
	@Override
	protected void init() {
		ChatItemAcitivityFragment mChatItemAcitivityFragment = new ChatItemAcitivityFragment();
		if (null != mChatItemAcitivityFragment) {

			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (null != ft) {
				// replace leaves only this fragment in the container; commitAllowingStateLoss lets
				// the commit run even after the activity state has been saved.
				ft.replace(R.id.chat_item_containt, mChatItemAcitivityFragment);
				ft.commitAllowingStateLoss();
			}
		}
	}
	@Override
	public void onClick(View v) {
	}

}
