/*
 * Activity whose onCreate only calls the superclass, so it sets no layout.
 */
package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.os.Bundle;

public class SendHomeWork extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
