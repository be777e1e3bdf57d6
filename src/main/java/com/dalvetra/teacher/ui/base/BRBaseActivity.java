/*
 * Base activity that registers each screen with LSBApplication, records it as the current activity
 * on every resume, and sends clicks on the goBack title button to goBack().
 */
package com.dalvetra.teacher.ui.base;

import android.os.Bundle;
import android.view.View;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.drametro.libs.ui.BRLibsBaseActivity;

/**
 * 应用的Activity基类：登记到LSBApplication，记录当前界面，标题栏返回按钮交给返回监听或关闭界面
 */
public abstract class BRBaseActivity extends BRLibsBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LSBApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// Looked up after super.onCreate; screens whose layout has no goBack view get no listener.
		View goBack = findViewById(R.id.goBack);
		if (goBack != null) {
			goBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LSBApplication.getInstance().setCurrentActivity(this);
	}
}
