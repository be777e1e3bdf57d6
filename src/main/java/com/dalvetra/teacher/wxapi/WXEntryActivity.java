package com.dalvetra.teacher.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信分享的结果反馈
 */
public class WXEntryActivity extends WXCallbackActivity {
}
