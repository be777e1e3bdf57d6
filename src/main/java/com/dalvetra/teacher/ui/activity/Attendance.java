/*
 * Empty activity that only forwards onCreate to its superclass, setting no layout.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.os.Bundle;

public class Attendance extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
