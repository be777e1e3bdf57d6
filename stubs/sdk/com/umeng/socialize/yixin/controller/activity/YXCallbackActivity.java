/*
 * Stand-in for Umeng's YXCallbackActivity: the Yixin share result entry. There is no Yixin
 * here, so it is a plain Activity (the app's YXEntryActivity extends it).
 */
package com.umeng.socialize.yixin.controller.activity;

import android.app.Activity;

public class YXCallbackActivity extends Activity {
}
