/*
 * Activity that only shows the send_notice layout, with no listeners or data of its own.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalvetra.teacher.R;

public class SendNotice extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_notice);

	}
}
