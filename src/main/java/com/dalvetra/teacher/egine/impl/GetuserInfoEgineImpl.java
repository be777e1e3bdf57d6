/*
 * Fetches a user's home data for one class by building a request URL that carries the session
 * token, posting it and parsing the JSON reply into a UserInfo.
 */
package com.dalvetra.teacher.egine.impl;

import com.dalvetra.teacher.bean.UserInfo;
import com.dalvetra.teacher.egine.GetUserInfo;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpClientUtil;

public class GetuserInfoEgineImpl implements GetUserInfo {

    @Override
    public UserInfo getUserInfo( String userid, String classid) {
        HttpClientUtil httpUtil = new HttpClientUtil();

        // ConstantValue.userInfo and its result must already be set before this runs, because the
        // token is read from them.
        String urlStr = ConstantValue.BaseURL
                + "home?"
                + "user_id=" + userid + "&class_id=" + classid
                + "&token=" + ConstantValue.userInfo.result.token;
        // 向服务器发送网络请求
        String result = httpUtil.sendPost(urlStr, null, null);
        // This stays null when parsing throws, so a bad or empty reply reaches the caller as null
        // rather than as an exception.
        UserInfo userInfo = null;
        try {
            // 解析数据
            userInfo = GsonUtils.parser(result, UserInfo.class);
        } catch (Exception e) {

        }
        return userInfo;
    }
}
