/*
 * Plain holder for one child's sign-in and sign-out record. It carries the student's id and name,
 * the device type used for each action, and the two times as strings.
 */
package com.dalvetra.teacher.bean;

/**
 * 宝贝签到
 */
public class SignEntity {

    private String studentId;
    private String studentName;//宝贝名字
    private String signInDeviceType;//签到类型
    private String signOutDeviceType;//签退类型

    private String signInTime;//签到时间
    private String signOutTime;//签退时间

    public String getSignInDeviceType() {
        return signInDeviceType;
    }

    public void setSignInDeviceType(String signInDeviceType) {
        this.signInDeviceType = signInDeviceType;
    }

    public String getSignOutDeviceType() {
        return signOutDeviceType;
    }

    public void setSignOutDeviceType(String signOutDeviceType) {
        this.signOutDeviceType = signOutDeviceType;
    }

    /**
     * Returns an empty string instead of null when no sign-in time was set, so callers can show or
     * compare it without a null check.
     */
    public String getSignInTime() {
        return signInTime==null ? "" : signInTime;
    }

    public void setSignInTime(String signInTime) {
        this.signInTime = signInTime;
    }

    /**
     * Follows the same null-to-empty rule as the sign-in time; the device type and name getters
     * apply no such rule.
     */
    public String getSignOutTime() {
        return signOutTime==null ? "" : signOutTime;
    }

    public void setSignOutTime(String signOutTime) {
        this.signOutTime = signOutTime;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
