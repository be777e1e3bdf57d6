/*
 * Stand-in for Umeng's WXCallbackActivity: the WeChat share result entry. There is no WeChat
 * here, so it is a plain Activity (the app's WXEntryActivity extends it).
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
