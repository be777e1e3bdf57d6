/*
 * Declares the lookup that returns a UserInfo for a given user id and class id.
 */
package com.dalvetra.teacher.egine;

import com.dalvetra.teacher.bean.UserInfo;

public interface GetUserInfo {


    public UserInfo getUserInfo(String userid,String classid);

}
