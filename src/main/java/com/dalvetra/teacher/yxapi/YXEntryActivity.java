package com.dalvetra.teacher.yxapi;

import com.umeng.socialize.yixin.controller.activity.YXCallbackActivity;

/**
 * 易信分享的结果反馈
 */
public class YXEntryActivity extends YXCallbackActivity{
}
