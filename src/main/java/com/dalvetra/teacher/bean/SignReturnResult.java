/*
 * Sign-in reply extending the shared base reply, adding only the recorded sign time.
 */
package com.dalvetra.teacher.bean;

public class SignReturnResult extends BaseInfo {

    private static final long serialVersionUID = 1L;

    public SignReturn result;

    public class SignReturn {
        public String sign_time;
    }



}
