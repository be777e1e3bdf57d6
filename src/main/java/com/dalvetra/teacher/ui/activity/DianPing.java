package com.dalvetra.teacher.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity with no layout or behaviour beyond the default onCreate.
 */
public class DianPing extends Activity {

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

}
